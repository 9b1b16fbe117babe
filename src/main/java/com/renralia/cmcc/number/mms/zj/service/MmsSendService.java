/*
 * Listens for the sent and delivered result broadcasts of outgoing SMS and reports each outcome to
 * the user and, for send results, to the message store. onCreate registers two receiver instances,
 * one for send results and one for delivery reports, each under two action names: the Constant
 * pair and the "smsmanager_..." pair. onStartCommand records the message details and which sending
 * path (sendTypeSms) is in use. The receiver handles only the action pair matching that path. Send
 * results rewrite the stored message status through DBManager, while delivery results only show a
 * toast. The receiver writes straight into the service's fields, so each broadcast overwrites the
 * last message details.
 */
package com.renralia.cmcc.number.mms.zj.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

public class MmsSendService extends Service{

	/**
	 * Two instances of the same receiver class: mmsReceiverS is registered for the send-result
	 * actions and mmsReceiverD for the delivery-report actions; the class itself branches on the
	 * action, not on which instance got the broadcast.
	 */
	private MMsReceiver mmsReceiverS;
	private MMsReceiver mmsReceiverD;
	/**
	 * Details of the message in flight: set by onStartCommand, then overwritten by the extras of
	 * each result broadcast before they are used.
	 */
	private String address;
	private String addressName;
	private String smsInfo;
	private String date;
	
	private int smsFromType;
	/**
	 * Selects which pair of action names the receiver acts on; a null or unmatched value makes it
	 * skip both branches and only run the stop check.
	 */
	private String sendTypeSms;
	
	private Context mContext;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mmsReceiverS = new MMsReceiver();
		mmsReceiverD = new MMsReceiver();

		IntentFilter mFiltersend = new IntentFilter(Constant.SMS_SEND_ACTIOIN);
		IntentFilter mFilterDeliver = new IntentFilter(Constant.SMS_DELIVERED_ACTION);
		
		IntentFilter mDoubleFiltersend = new IntentFilter("smsmanager_send_action");
		IntentFilter mDoubleFilterDeliver = new IntentFilter("smsmanager_delivered_action");

		// The same receiver is registered under both naming schemes, so the single
		// unregisterReceiver call per instance in onDestroy removes both of its filters.
		registerReceiver(mmsReceiverS, mFiltersend);
		registerReceiver(mmsReceiverD, mFilterDeliver);
		
		registerReceiver(mmsReceiverS, mDoubleFiltersend);
		registerReceiver(mmsReceiverD, mDoubleFilterDeliver);
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a sticky restart, keeps the fields from the previous start.
		if(intent!=null){
			address = intent.getStringExtra("address");
			addressName = intent.getStringExtra("addressName");
			smsInfo = intent.getStringExtra("smsInfo");
			date = intent.getStringExtra("date");
			
			smsFromType = intent.getIntExtra(Constant.SMS_FROM_TYPE, Constant.IS_SMS);
			sendTypeSms = intent.getStringExtra(Constant.SEND_TYPE_SMS);
		}
			return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Stops whichever service in this package answers the "SendMmsService" action.
	 */
	private  void stopSendMmsHerat() {
		Intent i = new Intent("SendMmsService").setPackage(getPackageName());
		stopService(i);
	}
	private  void startSendMmsHerat() {
		Intent i = new Intent("SendMmsService").setPackage(getPackageName());
		startService(i);
	}
	
	
	@Override
	public void onDestroy() {
			super.onDestroy();
			unregisterReceiver(mmsReceiverD);
			unregisterReceiver(mmsReceiverS);
	}
	
 
	public class MMsReceiver extends BroadcastReceiver {
		private MessageBean bean;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("CLJ", "MMsReceiver");
			// The broadcast names its own message, which need not be the one started last.
			address = intent.getStringExtra("address");
			addressName = intent.getStringExtra("addressName");
			smsInfo = intent.getStringExtra("smsInfo");
			date = intent.getStringExtra("date");
			if (Constant.SEND_TYPE_SMS_SYSTEM.equals(sendTypeSms)) {
				
				if (intent.getAction().equals(Constant.SMS_SEND_ACTIOIN)) {
					// getResultCode returns the code the SMS stack set when it fired the sent
					// PendingIntent.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
						bean = new MessageBean(address, smsInfo, date, Constant.SEND_FROM_ME, Constant.SEND_SUCCESS);
						DBManager.updateSmsSendType(bean, mContext.getContentResolver());
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					// The generic-failure case falls into default, so any code other than
					// RESULT_OK, such as no service or radio off, marks the message as failed.
					default:
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
						bean = new MessageBean(address, smsInfo, date, Constant.SEND_FROM_ME, Constant.SEND_FAILED);
						DBManager.updateSmsSendType(bean, mContext.getContentResolver());
						break;
					}
				} else if (intent.getAction().equals(Constant.SMS_DELIVERED_ACTION)) {
					// Only RESULT_OK and generic failure show a toast; any other delivery code is
					// silent.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						// Shows the contact name when one was supplied, otherwise the raw number;
						// the failure toast below always uses the number.
						Utils.showToast(mContext, (Tools.isNull(addressName) ? address : addressName) + "已接收短信");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Utils.showToast(mContext, address + "短信未送达");
						break;
					}
				}
			} else if (Constant.SEND_TYPE_SMS_MTK_AND_SPREAD.equals(sendTypeSms)) {
				// Mirrors the system branch above, using the alternative action names.
				if (intent.getAction().equals("smsmanager_send_action")) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
						bean = new MessageBean(address, smsInfo, date, Constant.SEND_FROM_ME, Constant.SEND_SUCCESS);
						DBManager.updateSmsSendType(bean, mContext.getContentResolver());
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					default:
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
						bean = new MessageBean(address, smsInfo, date, Constant.SEND_FROM_ME, Constant.SEND_FAILED);
						DBManager.updateSmsSendType(bean, mContext.getContentResolver());
						break;
					}
				} else if (intent.getAction().equals("smsmanager_delivered_action")) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Utils.showToast(mContext, (Tools.isNull(addressName) ? address : addressName) + "已接收短信");
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Utils.showToast(mContext, address + "短信未送达");
						break;
					}
				}

			}
			// A message sent fine still waits for its delivery report, which needs the receivers.
			if (getResultCode() != Activity.RESULT_OK || !intent.getAction().equals(Constant.SMS_SEND_ACTIOIN) && !intent.getAction().equals("smsmanager_send_action")) {
				// Trace: a send result of RESULT_OK keeps the service alive; a failed send, or any
				// delivery report whatever its code, stops it.
				stopSendMmsHerat();
			}
		}
	}
}
