/*
 * Targets SPRD dual-SIM builds. The card count comes from the hidden PhoneFactory.getPhoneCount.
 * SMS go through the per-subscription SmsManager.getDefault(int), found by reflection. Calls tag
 * the intent with subId under "subscription". Reflection failures in the count and in sending are
 * caught and reported as -1 or false.
 */
package com.renralia.cmcc.number.msim;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.lang.reflect.Method;
import java.util.List;

public class SpreadPlatformAdapter extends PlatformAdapter {

	public static final String SUBSCRIPTION_KEY = "subscription";

	@Override
	public int getMultiCardPhoneStatus() {
		int simStatus = DOUBLE_SIM;
		String CLS = "com.android.internal.telephony.PhoneFactory";
		String methodName = "getPhoneCount";
		try {
			Class phoneFactoryClass = Class.forName(CLS);
			Method method = ReflectTools.getMethod(phoneFactoryClass, true,
					methodName);
			if (method != null) {
				Object result = ReflectTools.invoke(null, method);
				if (result != null) {
					int phoneCount = (Integer) result;
					// A count of 2 gives DOUBLE_SIM; 1 or 0 gives SINGLE_SIM. A missing method or
					// a null result gives -1 instead.
					simStatus = (phoneCount > 1) ? DOUBLE_SIM : SINGLE_SIM;
				} else {
					simStatus = -1;
				}
			} else {
				simStatus = -1;
			}
		} catch (ClassNotFoundException e) {
			simStatus = -1;
			e.printStackTrace();
		}
		return simStatus;
	}

	@Override
	public boolean sendMessage(String number, String messagebody,
			PendingIntent mSendPI, PendingIntent mDeliverPI) {
		SmsManager smsManager = SmsManager.getDefault();
		// The body is split into SMS-sized parts; a 200-character GSM text, for example, becomes
		// two parts. Each part is sent separately with the same pair of PendingIntents, so those
		// may fire once per part.
		List<String> divideContents = smsManager.divideMessage(messagebody);
		try {
			Class smsManagerClass = Class.forName("android.telephony.SmsManager");

			Method getDefault = smsManagerClass.getMethod("getDefault", int.class);
			Object smsManagerInstance = getDefault.invoke(smsManagerClass, subId);

			Method sendTextMessage = smsManagerClass.getMethod("sendTextMessage", String.class,
					String.class, String.class, PendingIntent.class,
					PendingIntent.class);
			for (String text : divideContents) {
				sendTextMessage.invoke(smsManagerInstance, number, null, text, mSendPI,
						mDeliverPI);
			}
		} catch (Exception e) {
			// Parts handed over before an exception stay sent, yet false is returned for the whole
			// message.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public void call(String number) {
		Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		callIntent.putExtra(SUBSCRIPTION_KEY, subId);
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(callIntent);
	}

	@Override
	public String getSoltString() {
		return "simId";
	}
}
