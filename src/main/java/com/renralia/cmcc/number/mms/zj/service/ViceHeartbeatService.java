/*
 * Polls the server for the user's sub-phone list once a stored auth code exists, and mirrors that
 * list into the local database. onStartCommand starts a thread running run(), which checks the
 * auth code and posts message 79. The handler then calls HttpResponseUtil.queryUserInfo with
 * itself, and the reply comes back as 8005 (result) or 8019 (request failed). The handler stores a
 * preference flag saying whether the list changed. Every reply re-arms a one-shot alarm broadcast
 * ten seconds later. A missing auth code posts nothing, so that start sets no alarm.
 */
package com.renralia.cmcc.number.mms.zj.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.net.HttpResponseUtil;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.util.List;

public class ViceHeartbeatService extends Service implements
Runnable {

	private Thread mThread;
	private Object lock = new Object();
	private Context mContext;
    /**
     * Action of the broadcast that the alarm fires after each reply.
     */
    private final String ALARM_WAKE_UP_ACTION = "com.renralia.cmcc.number_alarm_wake_up_action";
    /**
     * Delay in seconds before that alarm; multiplied by 1000 below to give 10000 ms.
     */
    private final  int INTERVAL_VALUE = 10;
	@Override
	public void run() {
		try {
			String authCode=PreferenceUtils.getAuthcode(mContext);
			if(!Tools.isNull(authCode)){
				Log.e("YD", "=========delayed");
				// The request code that the handler maps to the user-info query.
				mHandler.sendEmptyMessage(79);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			mContext = getApplicationContext();
		mThread=new Thread(this);
		mThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	public synchronized void stop() {
		if (mThread!=null) {
			Thread m=mThread;
			mThread=null;
			m.interrupt();
		}
	}
	
	public  void stopViceHerat() {
		Intent i = new Intent("ViceHeartbeatService").setPackage(getPackageName());
		stopService(i);
	}
	public  void startViceHerat() {
		Intent i = new Intent("ViceHeartbeatService").setPackage(getPackageName());
		startService(i);
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// load user info
			case 79:
				HttpResponseUtil.queryUserInfo(mHandler, mContext);
				break;
			
			// query succeeded
			case 8005:
				// The change flag is reset first, so only the two branches below can set it true.
				PreferenceUtils.saveViceChange(mContext, false);
				CmccCommonInfo co = (CmccCommonInfo) msg.obj;
				if (co.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
					
					List<CmccSubphoneInfo> dataList = co.getSubPhoneList();
					List<CmccSubphoneInfo> dbList = DBManager.getVicePhones(mContext);
					
					int dbsize = dbList.size();
					int datasize=dataList.size();
					
					Log.e("YD", "SUCESS");
					DBManager.updateOrCreateViceData(mContext.getContentResolver(), dataList);
					
					// Only the counts are compared: 2 local rows against 3 from the server sets
					// the flag, but the same count with different numbers leaves it false.
					if (dbsize != datasize) {
						Log.e("YD", "SUCESS_CHANGE");
						PreferenceUtils.saveViceChange(mContext, true);
					}
				}else if(co.getId() == CmccCommonInfo.ERRCODE_NO_SUBPHONE){
					//清空子号码列表
					DBManager.deleteViceData(mContext.getContentResolver());
					// The flag is set even when the table was already empty.
					PreferenceUtils.saveViceChange(mContext, true);
				}else {
					Log.e("YD", "fail");
					// Other error codes leave the stored list untouched and show the server's
					// message.
					Utils.showToast(mContext, co.getMsg());
				}
				updateAlarmTime();
				break;
				
			// request failed
			case 8019:
				PreferenceUtils.saveViceChange(mContext, false);
				Log.e("YD", "CMCC_CODE_FAIL");
				// A failed request still re-arms the alarm, so the query runs again about ten
				// seconds later.
				updateAlarmTime();
				break;
			
			}
		
			
		};
	};
	/**
	 * Rebuilds the same broadcast PendingIntent each time (request code 0, same action and
	 * package), so cancel removes any earlier pending alarm before one one-shot RTC alarm is set;
	 * RTC does not wake a sleeping device.
	 */
	private void updateAlarmTime() {
	    AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
	    Intent alarmIntent = new Intent(ALARM_WAKE_UP_ACTION).setPackage(getPackageName());  
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 
	            PendingIntent.FLAG_UPDATE_CURRENT);
	    alarmManager.cancel(pendingIntent);
	    long triggerAtTime = System.currentTimeMillis() + INTERVAL_VALUE * 1000;
	    alarmManager.set(AlarmManager.RTC, triggerAtTime, pendingIntent);
	}

}
