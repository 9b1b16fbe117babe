/*
 * Shared keys and codes for intents, tabs, contact page types, SMS states and dual-SIM choices. It
 * also holds three mutable device fields that are filled by initDeviceInfo. Those fields keep
 * their initial values until that method runs, so it has to be called before anything reads them.
 */
package com.renralia.cmcc.number.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 常量：Intent的key和action、选项卡标签、短信状态等
 */
public class Constant {

	// 设备信息，登录注册时上传
	public static String imsi = "";
	public static String imei = "";
	public static String version = "";

	// MainAct要打开的选项卡标签的key，及登录选项卡的标签
	public static final String IS_LOGIN = "is_login";
	public static final String LOGIN = "login";

	// 联系人页面类型：全部联系人 / 选择联系人
	public static final String CONTACT_TYPE = "contact_type";
	/**
	 * CONTACT_TYPE carries one of these two values. ContactHomeAdapter shows phone numbers only
	 * for CHOSE_CONTACT.
	 */
	public static final int ALL_CONTACT = 1;
	public static final int CHOSE_CONTACT = 2;
	// 联系人有变动，需刷新搜索结果
	public static final int SEARCH_CHANGE = 1;

	// 短信发送和送达的广播action（单卡）
	public static final String SMS_SEND_ACTIOIN = "sms_send_action";
	public static final String SMS_DELIVERED_ACTION = "sms_delivered_action";

	// 发送短信的service的Intent参数
	public static final String SMS_FROM_TYPE = "sms_from_type";
	public static final int IS_SMS = 1;
	public static final String SEND_TYPE_SMS = "send_type_sms";
	public static final String SEND_TYPE_SMS_SYSTEM = "send_type_sms_system";
	public static final String SEND_TYPE_SMS_MTK_AND_SPREAD = "send_type_sms_mtk_and_spread";

	// 数据来源：本地数据库
	public static final int IS_DB = 1;

	// SmsInfo表type列：自己发送的 / 对方发来的
	public static final int SEND_FROM_ME = 0;
	public static final int SEND_FROM_HE = 1;

	// SmsInfo表sendType列：接收的、发送中、发送成功、发送失败
	public static final int RECEIVE = 0;
	public static final int SENDING = 1;
	public static final int SEND_SUCCESS = 2;
	public static final int SEND_FAILED = 3;

	// 双卡：选择的卡（卡槽），未设置为-1
	public static final String SELECTED_CARD = "selected_card";
	public static final String WARN_NOTICE = "warn_notice";
	/**
	 * -1 is kept apart from the slot indexes 0 and 1, so "not chosen" never matches a real slot.
	 */
	public static final int CARD_NO_SETTING_CARD = -1;
	public static final int CARD_SELECT_NUM_ONE = 0;
	public static final int CARD_SELECT_NUM_TWO = 1;

	/**
	 * 读取设备信息：imsi、imei和版本号。没有权限或没有SIM卡时保持为空串
	 */
	public static void initDeviceInfo(Context context) {
		// version is read outside the try, so it is set even when telephony access is refused.
		version = Utils.getVersionName(context);
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Both reads share one try. If getDeviceId throws, imsi is not read and keeps its previous
		// value.
		try {
			imei = Tools.formatString(tm.getDeviceId());
			imsi = Tools.formatString(tm.getSubscriberId());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
