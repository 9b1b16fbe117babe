/*
 * Adapts calling, texting and SIM-count detection to MTK-style dual-SIM builds, reaching hidden
 * platform APIs by reflection. The inherited subId picks the card for both call and sendMessage,
 * so it should be set through setSubId first; otherwise it stays -1. A false return from
 * sendMessage is what lets Phone switch to its fallback adapter.
 */
package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class MTKPlatformAdapter extends PlatformAdapter {

    public static final String EXTRA_SLOT_ID = "com.android.phone.extra.slot";// sim卡槽
    @Override
    public int getMultiCardPhoneStatus() {
        int simStatus = DOUBLE_SIM;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Dual SIM is reported exactly when ReflectTools.getMethod finds hasIccCardGemini(int) on
        // TelephonyManager; when it returns null the result is SINGLE_SIM.
        Method hasIccCardGemini = ReflectTools.getMethod(TelephonyManager.class, false, "hasIccCardGemini", Integer.TYPE);
        if (hasIccCardGemini != null) {
            Log.d("MTKPlatformAdapter", "MTKPlatformAdapter dual card");
            simStatus = DOUBLE_SIM;
        } else {
            simStatus = SINGLE_SIM;
        }
        return simStatus;
    }

    @Override
    public void call(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Uri.encode percent-escapes characters such as '#' so they survive inside the tel: URI.
        Uri uri = Uri.parse("tel:" + Uri.encode(number));
        callIntent.setData(uri);
        // The card index goes under two keys, the slot extra and phone_id; with the default subId
        // both carry -1.
        callIntent.putExtra("com.android.phone.extra.slot", subId);
        callIntent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        callIntent.putExtra("phone_id", subId);

        mContext.startActivity(callIntent);
    }

    @Override
    public boolean sendMessage(String number, String messagebody, PendingIntent mSendPI, PendingIntent mDeliverPI) {
        // gemini
        SmsManager smsMg = SmsManager.getDefault();
        try {
            Class<?> smsManagerClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
            Method sendTextMessage = smsManagerClass.getMethod("sendTextMessageGemini", String.class,
                    String.class, String.class, int.class, PendingIntent.class, PendingIntent.class);
            // Any reflection failure lands in the catch and returns false: a missing
            // GeminiSmsManager class, a missing method, or an exception thrown inside the send.
            sendTextMessage.invoke(smsManagerClass, number, null, messagebody, subId, mSendPI, mDeliverPI);
        } catch (Exception e) {
            Log.i("sms", "mtk send sms error:" + e.toString());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    /*
     * SIM卡ID 的KEY 随硬件平台不同
     */
    @Override
    public String getSoltString() {
        // Only a platform string starting with "mt6735" yields "slot"; every other value,
        // including "mt6592", yields "simId".
        if (platfromHare.startsWith("mt6735")) {// mt6735
            return "slot";
        } else if (platfromHare.startsWith("mt6592")) {// mt6592
            return "simId";
        }
        return "simId";
    }

}
