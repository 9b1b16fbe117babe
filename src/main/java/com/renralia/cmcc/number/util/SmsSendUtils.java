/*
 * Validates and sends one text message, then records it and hands it to a background service.
 * sendMessage checks the saved auth code, the recipient, its digits, the text and the SIM state in
 * that order, showing a toast and returning false at the first failure. It then builds broadcast
 * PendingIntents that carry the message extras, splits the text into SMS-sized parts and sends
 * each one through SmsManager. On dual-card devices it uses Phone instead, with SmsManager as the
 * fallback. Only after every part has been handed off is the message saved as sending and
 * startSmsService called with the same timestamp.
 */
package com.renralia.cmcc.number.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.msim.Phone;

import java.util.List;

/**
 * 发送短信类
 * 
 */
public class SmsSendUtils {

	/**
	 * 校验后发送短信，已提交发送时返回true
	 * 
	 * @param mContext
	 * @param address
	 * @param smsInfo
	 */
	public static final boolean sendMessage(Context mContext, String address,
			String addressName, String smsInfo, int orderType, int mode,
			Activity activity, boolean isNew) {
		// Only one pair is filled, chosen by isDualCard; on dual-card devices the single-card pair
		// stays null, so the SmsManager fallback below sends without status intents.
		PendingIntent singleSendPI = null;
		PendingIntent singleDeliverPI = null;
		PendingIntent doublesendPend = null;
		PendingIntent doubledeliverPend = null;
		String authCode = PreferenceUtils.getAuthcode(mContext);
		if (Tools.isNull(authCode)) {
			Utils.showToast(mContext, R.string.ask_register);
			return false;
		} else if (Tools.isNull(address)) {
			Utils.showToast(mContext, R.string.not_receive);
			return false;
		}
		// Only spaces are removed: "138 0013 8000" becomes "13800138000", while "138-0013-8000"
		// still fails isNum.
		address = address.replaceAll(" ", "");
		if (!isNum(address)) {
			Utils.showToast(mContext, R.string.not_invalid_receive);
			return false;
		} else if (Tools.isNull(smsInfo)) {
			Utils.showToast(mContext, R.string.sms_info);
			return false;
		}
		// isSim is true whenever the SIM state is anything but READY.
		if (Tools.isSim(mContext)) {
			Utils.showToast(mContext, R.string.is_sim);
			return false;
		}
		String date = System.currentTimeMillis() + "";
		Intent message = new Intent().putExtra("address", address).putExtra("addressName", addressName)
				.putExtra("smsInfo", smsInfo).putExtra("date", date);
		if (!SysApplication.isDualCard()) {
			Intent itSend = new Intent(Constant.SMS_SEND_ACTIOIN).putExtras(message);
			Intent itDeliver = new Intent(Constant.SMS_DELIVERED_ACTION).putExtras(message);
			// The message's timestamp is the request code, so each message gets its own
			// PendingIntents, whose broadcasts carry its extras to the service.
			singleSendPI = PendingIntent.getBroadcast(mContext, date.hashCode(), itSend, 0);
			singleDeliverPI = PendingIntent.getBroadcast(mContext, date.hashCode(),
					itDeliver, 0);
		} else {
			Intent sendIntent = new Intent("smsmanager_send_action").putExtras(message);
			doublesendPend = PendingIntent.getBroadcast(mContext, date.hashCode(),
					sendIntent, 0);
			Intent deliverIntent = new Intent("smsmanager_delivered_action").putExtras(message);
			doubledeliverPend = PendingIntent.getBroadcast(mContext, date.hashCode(),
					deliverIntent, 0);
		}
		// The SmsManager path sends to the number that Utils.dealWithNumber produces for mode,
		// while the Phone path and the saved record use the cleaned address.
		String sendAddress = Utils.dealWithNumber(address, mode);
		SmsManager smsManager = SmsManager.getDefault();
		List<String> smsBodyContent = smsManager.divideMessage(smsInfo);
		int systemType = Constant.IS_DB;
		// Holds the path used for the last part sent: if part one goes through Phone and part two
		// falls back, the service receives SEND_TYPE_SMS_SYSTEM.
		String send_type_sms = "";
		try {
			for (String text : smsBodyContent) {
				if (!SysApplication.isDualCard()) {
					send_type_sms = Constant.SEND_TYPE_SMS_SYSTEM;
					smsManager.sendTextMessage(sendAddress, null, text,
							singleSendPI, singleDeliverPI);
				} else {
					send_type_sms = Constant.SEND_TYPE_SMS_MTK_AND_SPREAD;
					// 双卡发送失败时退回系统短信发送
					if (!Phone.getInstance().sendMessage(address, text,
							doublesendPend, doubledeliverPend)) {
						send_type_sms = Constant.SEND_TYPE_SMS_SYSTEM;
						smsManager.sendTextMessage(sendAddress, null, text,
								singleSendPI, singleDeliverPI);
					}
				}
			}
		} catch (SecurityException e) {
			// A send refused by the permission check is not saved and fails like the checks above.
			e.printStackTrace();
			Utils.showToast(mContext, "发送失败");
			return false;
		}
		// The same timestamp string goes to the database row, to the service and to the status
		// broadcasts, tying them to one message.
		MessageBean info = new MessageBean(address, smsInfo, date, 0, orderType,
				Constant.SENDING, Constant.SEND_FROM_ME);
		DBManager.saveSms(info, mContext.getContentResolver());
		startSmsService(mContext, address, addressName, smsInfo, systemType,
				date, send_type_sms);
		return true;
	}

	/**
	 * 启动service发送短信
	 * 
	 * @param mContext
	 * @param address
	 * @param smsInfo
	 */
	private static void startSmsService(Context mContext, String address,
			String addressName, String smsInfo, int systemType, String date,
			String send_type_sms) {
		// The service is started by action name within this package.
		Intent intent = new Intent("SendMmsService").setPackage(mContext.getPackageName());
		intent.putExtra("address", address);
		intent.putExtra("addressName", addressName);
		intent.putExtra("smsInfo", smsInfo);
		intent.putExtra("systemType", systemType);
		intent.putExtra("date", date);
		// Besides the broadcast extras, the service gets systemType, which sendMessage always sets
		// to Constant.IS_DB, and the send path that was used.
		intent.putExtra(Constant.SMS_FROM_TYPE, Constant.IS_SMS);
		intent.putExtra(Constant.SEND_TYPE_SMS, send_type_sms);
		mContext.startService(intent);
	}

	private static boolean isNum(String str) {
		// Whole-string match on ASCII digits, so "+8613800138000" is rejected.
		return str.matches("\\d*");
	}
}
