/*
 * Keeps process-wide state for the app: a list of tracked activities, in-memory contact and
 * call-log lists, and a connectivity receiver. onCreate stores this object as the static instance
 * and mContext, starts the T9 service, registers the receiver for connectivity changes, gives the
 * three lists empty ArrayLists, and starts two more services when a stored authcode is present,
 * then sets up device info and Phone. Other code shares the lists through the getters and setters.
 * exit finishes the tracked activities, unregisters the receiver and ends the process.
 */
package com.renralia.cmcc.number.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.mapapi.SDKInitializer;
import com.renralia.cmcc.number.mms.receiver.NetworkStateReceiver;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.phone.bean.CallLogBean;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.service.T9Service;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {

    /**
     * Filled by addActivity and walked by exit; nothing in this class removes entries, so each
     * added activity stays referenced until exit.
     */
    private List<Activity> mList = new LinkedList<Activity>();
    private static SysApplication instance;
    /**
     * Holds the application context from onCreate; it is null before onCreate runs.
     */
    public static Context mContext;

    private List<ContactBean> contactBeanList;
    private List<CallLogBean> AllLogList;
    private List<CallLogBean> missedList;
    private NetworkStateReceiver netReceiver;

    /**
     * Normally returns the object onCreate stored; a new SysApplication is constructed here only
     * if onCreate has not run yet.
     */
    public synchronized static SysApplication getInstance() {
        if (null == instance) {
            instance = new SysApplication();
        }
        return instance;
    }

    // add Activity
    public void addActivity(Activity activity) {
        mList.add(activity);
    }


    public void exit() {

        // Tells Umeng analytics that the process is ending, before the activities are finished.
        MobclickAgent.onKillProcess(this);
        try {
            for (Activity activity : mList) {
                if (activity != null) {
                    activity.finish();
                }
            }

            // If this throws, for example because the receiver is not registered, the exception is
            // only printed.
            unregisterReceiver(netReceiver);


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the process ends even when finishing activities or
            // unregistering throws.
            System.exit(0);
        }
    }


    /**
     * onLowMemory 是低内存时调用，进行手动GC。
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    public List<ContactBean> getContactBeanList() {
        return contactBeanList;
    }

    public void setContactBeanList(List<ContactBean> contactBeanList) {
        this.contactBeanList = contactBeanList;
    }

    public List<CallLogBean> getAllLogList() {
        return AllLogList;
    }

    public void setAllLogList(List<CallLogBean> allLogList) {
        AllLogList = allLogList;
    }

    public List<CallLogBean> getMissedList() {
        return missedList;
    }

    public void setMissedList(List<CallLogBean> missedList) {
        this.missedList = missedList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance hands out this framework-created object instead of
        // building its own.
        instance = this;

        //初始化百度地图API
        SDKInitializer.initialize(this);


        mContext = this.getApplicationContext();

        //初始化T9键盘
        Intent intent = new Intent(SysApplication.this, T9Service.class);
        this.startService(intent);

        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        netReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Connectivity change broadcasts reach NetworkStateReceiver until exit unregisters it.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(netReceiver, filter);


        // The lists start empty rather than null, so the getters return non-null lists until a
        // setter stores null.
        AllLogList = new ArrayList<>();
        missedList = new ArrayList<>();
        contactBeanList = new ArrayList<>();

        String authcode = PreferenceUtils.getAuthcode(mContext);
        if (!Tools.isNull(authcode)) {
            //开启小号在线状态服务
            Intent service = new Intent("ViceHeartbeatService").setPackage(getPackageName());
            startService(service);

            //开启版本更新服务
            Intent updateService = new Intent("UpdateHeartbeatService").setPackage(getPackageName());
            startService(updateService);
        }

        Constant.initDeviceInfo(this);
        Phone.getInstance().init(getApplicationContext());

    }

    public void onDestory() {

    }


    private static boolean sIsDualCard = false;

    public static boolean isDualCard() {
        return sIsDualCard;
    }

    /**
     * Calls android.os.SystemProperties.get(key, null) by reflection; any failure, such as the
     * class or method not being found, is swallowed and gives null.
     */
    private static String getProperty(String key) {
        String result = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class<?>[]{
                    String.class, String.class});
            result = (String) method.invoke(clazz, key, null);
        } catch (Exception e) {
        }

        return result;
    }

}
