/*
 * Drives multi-SIM calls and SMS through subscription-based calls. Calls carry subId in a
 * "subscription" extra, and SMS go through a reflectively loaded MSimSmsManager.
 * getMultiCardPhoneStatus reports -1, the unknown value, so callers get no card count from this
 * adapter.
 */
package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.lang.reflect.Method;

public class QcomAdapter extends PlatformAdapter {

    @Override
    public int getMultiCardPhoneStatus() {
        return -1;
    }

    @Override
    public void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        callIntent.putExtra("subscription", subId);
        mContext.startActivity(callIntent);
    }

    @Override
    public boolean sendMessage(String number, String messagebody, PendingIntent mSendPI, PendingIntent mDeliverPI) {
        try {
            Class smsManagerClass = Class.forName("android.telephony.MSimSmsManager");

            Method getDefault = smsManagerClass.getDeclaredMethod("getDefault");
            // getDefault is invoked as a static method; its result is the instance used for
            // sending.
            Object smsManager = getDefault.invoke(smsManagerClass);

            // The lookup needs this exact public signature of three Strings, two PendingIntents
            // and two ints. If it is absent, NoSuchMethodException leads to the false return,
            // which Phone answers by retrying with UnknowAdapter.
            Method sendMethod = smsManager.getClass().getMethod("sendMultipartTextMessage",
                    String.class, String.class, String.class, PendingIntent.class,
                    PendingIntent.class, int.class, int.class);
            sendMethod.invoke(smsManager, number, null, messagebody, mSendPI, mDeliverPI, subId, 1);

        } catch (Exception e) {
            Log.i("sms", "qcom send sms error:" + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public String getSoltString() {
        return "subscription";
    }

}
