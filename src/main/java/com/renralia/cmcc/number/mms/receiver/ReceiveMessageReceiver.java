/*
 * Turns an incoming SMS broadcast into one stored MessageBean. PDUs from the "pdus" extra are
 * decoded, their bodies joined, and the sender loses a leading +86. Senders that
 * Utils.isContainVice accepts are split into a secondary-number order digit and the real number;
 * others are saved with order 0. Both paths hand the bean to DBManager.saveSms through the
 * application-wide content resolver.
 */
package com.renralia.cmcc.number.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.util.Date;
import java.util.Iterator;
import java.util.Set;

public class ReceiveMessageReceiver extends BroadcastReceiver {
    private String TAG = "ReceiveMessageReceiver";
    private long timestampMillis = 0;
    /**
     * Extra keys getSubId tries, in priority order; the first one present decides the result.
     */
    private String[] subStrs = {"simslot", "slot", "subscription", "phone_id", "simId"};

    public ReceiveMessageReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String strRevice = "";
        String strMsg = "";
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            SmsMessage[] messages = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
            }
            StringBuilder messageBody = new StringBuilder();
            // A long SMS arrives as several PDUs: bodies are appended in PDU order, while sender
            // and timestamp keep the last part's values.
            for (SmsMessage message : messages) {
                strRevice = message.getDisplayOriginatingAddress();
                messageBody.append(message.getDisplayMessageBody());
                timestampMillis = message.getTimestampMillis();
            }
            strMsg = messageBody.toString();
            if (!Tools.isNull(strRevice) && !Tools.isNull(strMsg)) {
                if(strRevice.startsWith("+86")){
                    strRevice = strRevice.substring(3);
                }

                if (timestampMillis == 0) {
                    new Date();
                }

                if (Utils.isContainVice(strRevice)) {
                    // 该短信是副号码短信
                    String revicePhone = strRevice.substring(6);
                    int smsOrder = Integer.parseInt(strRevice.substring(5, 6));
                    // The stored date is this device's current time in milliseconds as a string,
                    // not the PDU timestamp.
                    MessageBean bean = new MessageBean(revicePhone, strMsg, new Date().getTime() + "", 1, smsOrder,
                            Constant.RECEIVE, Constant.SEND_FROM_HE);
                    DBManager.saveSms(bean, SysApplication.mContext.getContentResolver());

                } else {// 该短信是主号码短信
                    if(strRevice.startsWith("+86")){
                        strRevice = strRevice.substring(3);
                    }
                    MessageBean bean = new MessageBean(strRevice, strMsg, new Date().getTime() + "", 1, 0, Constant.RECEIVE, Constant.SEND_FROM_HE);
                    DBManager.saveSms(bean, SysApplication.mContext.getContentResolver());
                }
            }
        }
    }


    /**
     * Returns the int under the first subStrs key present in the extras, or -1 if none is; every
     * extra is also logged via getInt, which shows -1 for values that are not ints.
     */
    private int getSubId(Intent intent) {
        int subId = -1;
        for (String sub : subStrs) {
            if (intent.getExtras().containsKey(sub)) {
                subId = intent.getExtras().getInt(sub, -1);
                break;
            }
        }
        Set<String> set = intent.getExtras().keySet();
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            String key = it.next();
            Log.e(TAG, "key=" + key + "  value=" + intent.getExtras().getInt(key, -1));
        }

        return subId;
    }

}
