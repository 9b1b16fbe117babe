/*
 * Process-wide entry point for calls and SMS that holds one PlatformAdapter chosen by
 * PlatformAdapterFactory. init must run first: it hands the context to the factory, whose
 * preference reads need it, and then to the chosen adapter. Until init runs, platformAdapter is
 * null. updatePlatfromAdapter repeats the selection later, and sendMessage may replace the adapter
 * with UnknowAdapter.
 */
package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Context;

public class Phone {

    private static Phone instance = new Phone();
    private Context context;
    private PlatformAdapter platformAdapter;

    private Phone() {
    }

    public static Phone getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        PlatformAdapterFactory factory = PlatformAdapterFactory.getInstance();
        // The factory reads card-mode preferences through this context, so it is set before
        // getPlatformAdapter.
        factory.setContext(context);
        platformAdapter = factory.getPlatformAdapter();
        platformAdapter.setContext(context);
    }

    public PlatformAdapter getPlatformAdapter() {
        return platformAdapter;
    }

    /**
     * 拨打电话
     * @param number
     */
    public void callPhone(String number) {
        platformAdapter.call(number);
    }

    /**
     * 发送短信
     * @param phoneNumber
     * @param body
     */
    public boolean sendMessage(String phoneNumber, String body, PendingIntent mSendPI, PendingIntent mDeliverPI) {
        // On failure the adapter is replaced with UnknowAdapter for all later calls, and the send
        // is retried once; the retry's result is returned.
        boolean sucess = platformAdapter.sendMessage(phoneNumber, body, mSendPI, mDeliverPI);
        if (!sucess) {
            platformAdapter = new UnknowAdapter();
            platformAdapter.setContext(context);
            sucess = platformAdapter.sendMessage(phoneNumber, body, mSendPI, mDeliverPI);
        }
        return sucess;
    }

    /**
     * 更新手机平台适配类
     */
    public void updatePlatfromAdapter() {
        // Reuses the factory context set in init, so preference changes made since then take
        // effect here.
        platformAdapter = PlatformAdapterFactory.getInstance().getPlatformAdapter();
        platformAdapter.setContext(context);
    }
}
