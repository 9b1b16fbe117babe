/*
 * Dials and texts through the platform's default call intent and SmsManager, reporting a single
 * card to callers of getMultiCardPhoneStatus.
 */
package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

/**
 * 单卡：通过系统默认的SmsManager和ACTION_CALL发短信、打电话
 */
public class SingleCardAdpter extends PlatformAdapter {

    @Override
    public int getMultiCardPhoneStatus() {
        return SINGLE_SIM;
    }

    @Override
    public void call(String number) {
        // Uri.encode escapes characters such as '#' that would otherwise break the tel URI.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(number)));
        // This flag lets the call start even when mContext is not an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(callIntent);
    }

    @Override
    public boolean sendMessage(String number, String messagebody, PendingIntent mSendPI, PendingIntent mDeliverPI) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits long text into SMS-sized parts, and each part is sent with the
            // same pending intents.
            for (String text : smsManager.divideMessage(messagebody)) {
                smsManager.sendTextMessage(number, null, text, mSendPI, mDeliverPI);
            }
        } catch (Exception e) {
            Log.i("sms", "send sms error:" + e.toString());
            // Parts already sent before the exception stay sent, even though false is returned.
            return false;
        }
        return true;
    }

    @Override
    public String getSoltString() {
        return "simId";
    }
}
