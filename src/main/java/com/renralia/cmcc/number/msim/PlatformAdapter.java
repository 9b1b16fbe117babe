package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Context;

/**
 * 平台适配基类
 */
public abstract class PlatformAdapter {
    // 单卡
    public static final int SINGLE_SIM = 0;
    // 双卡
    public static final int DOUBLE_SIM = 1;

    /**
     * This defaults to "" and changes only through setPlatformHare. Subclasses compare it by
     * prefix.
     */
    protected String platfromHare = "";
    /**
     * -1 until setSubId is called. Adapters pass it unchanged into call extras and SMS calls.
     */
    protected int subId = -1;
    protected Context mContext;

    public static final String SEND_ACTION = "smsmanager_send_action";
    public static final String DELIVERED_ACTION = "smsmanager_delivered_action";

    public PlatformAdapter() {
    }

    /**
     * 设置手机平台
     * @param platfromHare
     */
    public void setPlatformHare(String platfromHare) {
        this.platfromHare = platfromHare;
    }

    /**
     * 获取手机平台
     * @return
     */
    public String getPlatformHare() {
        return platfromHare;
    }

    /**
     * 设置子id
     * @param subId
     */
    public void setSubId(int subId) {
        this.subId = subId;
    }

    /**
     * 获取子id
     * @return
     */
    public int getSubId() {
        return subId;
    }

    /**
     * 设置上下文
     * @param context
     */
    public void setContext(Context context) {
        // Subclasses call mContext.startActivity directly, so this must be set before call().
        this.mContext = context;
    }

    /**
     * 获取sim卡
     *
     * @return SINGLE_SIM, DOUBLE_SIM or -1
     */
    public abstract int getMultiCardPhoneStatus();

    /**
     * 拨打电话
     * @param number 电话号码
     */
    public abstract void call(String number);

    /**
     * 发送短信
     * @param number 接收人的电话号码
     * @param messagebody 短信内容
     * @param mDeliverPI
     * @param mSendPI
     */
    public abstract boolean sendMessage(String number, String messagebody,
            PendingIntent mSendPI, PendingIntent mDeliverPI);

    /**
     * INTENT里面 传送SIM卡ID 的KEY
     * @return
     */
    public abstract String getSoltString();

}
