/*
 * Sends requests to the sub-number platform and reports each result to the caller's Handler. Each
 * public method builds a TreeMap of form fields and passes it to send with its own message code,
 * from 8002 for the login code up to 8015 for the message-block switch. Every method from
 * queryUserInfo on carries the stored authcode through authMap, and those about one sub number add
 * it through phoneMap. send posts the map as JSON and delivers the parsed CmccCommonInfo as the
 * message obj. A failed request or an unreadable reply sends 8019 with FAIL_TEXT instead.
 */
package com.renralia.cmcc.number.net;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.renralia.cmcc.number.http.HttpMethod;
import com.renralia.cmcc.number.http.HttpUtils;
import com.renralia.cmcc.number.http.RequestCallBack;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;

import java.util.TreeMap;

/**
 * 副号平台接口。每个请求的结果解析成 CmccCommonInfo，以各自的 what 发给调用方的 handler；
 * 请求失败时发 8019，obj 为提示文字。
 */
public class HttpResponseUtil {

	/**
	 * Every endpoint below is this base joined with its own path, so changing it moves all of
	 * them.
	 */
	public static final String SERVER_ADDRESS = "http://platform.example";
	public static final String LOGIN_DYNA_PWD = SERVER_ADDRESS + "/vice/dynapwd";
	public static final String REGISTER = SERVER_ADDRESS + "/vice/register";
	public static final String LOGIN = SERVER_ADDRESS + "/vice/login";
	public static final String QUERY_USER_INFO = SERVER_ADDRESS + "/vice/userinfo";
	public static final String SUB_POOL = SERVER_ADDRESS + "/vice/pool";
	public static final String SUB_VIR_APPLY = SERVER_ADDRESS + "/vice/apply";
	public static final String SUB_DYNA_CODE = SERVER_ADDRESS + "/vice/bindcode";
	public static final String SUB_CONFIR = SERVER_ADDRESS + "/vice/bind";
	public static final String SUB_CANCEL = SERVER_ADDRESS + "/vice/cancel";
	public static final String SUB_INFO = SERVER_ADDRESS + "/vice/info";
	public static final String SUB_POWER = SERVER_ADDRESS + "/vice/power";
	public static final String SUB_CALL_BLOCK = SERVER_ADDRESS + "/vice/callblock";
	public static final String SUB_MSG_BLOCK = SERVER_ADDRESS + "/vice/smsblock";

	/**
	 * All requests share this failure code, so a handler cannot tell from it which call failed.
	 */
	private static final int CMCC_CODE_FAIL = 8019;
	private static final String FAIL_TEXT = "网络请求失败，请稍后重试";

	/** 获取登录短信验证码 */
	public static void loginDynaPwd(Handler handler, String phone) {
		// A TreeMap keeps the fields ordered by key name, so the same fields are always put in the
		// same order.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("phone", phone);
		send(LOGIN_DYNA_PWD, map, handler, 8002);
	}

	/** 用验证码注册，成功时返回 authcode */
	public static void register(Handler handler, String phone, String code, String imsi, String imei) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("phone", phone);
		map.put("code", code);
		map.put("imsi", imsi);
		map.put("imei", imei);
		send(REGISTER, map, handler, 8003);
	}

	/** 用注册得到的 authcode 登录 */
	public static void login(Handler handler, Context context, String version, String authCode) {
		// Here the authcode comes from the caller rather than from preferences, and context is not
		// used.
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("authcode", authCode);
		map.put("version", version);
		send(LOGIN, map, handler, 8004);
	}

	/** 查询用户的全部副号 */
	public static void queryUserInfo(Handler handler, Context context) {
		send(QUERY_USER_INFO, authMap(context), handler, 8005);
	}

	/** 获取可申请的虚拟副号（page 从 0 开始） */
	public static void getSubPool(Handler handler, Context context, int page) {
		// For example, page 2 sends the authcode plus page "2", and the reply arrives with what
		// 8006.
		TreeMap<String, String> map = authMap(context);
		map.put("page", String.valueOf(page));
		send(SUB_POOL, map, handler, 8006);
	}

	/** 申请虚拟副号 */
	public static void getSubVirApply(Handler handler, Context context, String phone) {
		send(SUB_VIR_APPLY, phoneMap(context, phone), handler, 8007);
	}

	/** 获取绑定实卡副号的验证码 */
	public static void getSubDynaCode(Handler handler, Context context, String phone) {
		send(SUB_DYNA_CODE, phoneMap(context, phone), handler, 8008);
	}

	/** 用验证码确认绑定实卡副号 */
	public static void getSubConfir(Handler handler, Context context, String phone, String code) {
		TreeMap<String, String> map = phoneMap(context, phone);
		map.put("code", code);
		send(SUB_CONFIR, map, handler, 8009);
	}

	/** 取消副号 */
	public static void getSubCancel(Handler handler, Context context, String phone) {
		send(SUB_CANCEL, phoneMap(context, phone), handler, 8010);
	}

	/** 查询副号状态 */
	public static void getSubInfo(Handler handler, Context context, String phone) {
		send(SUB_INFO, phoneMap(context, phone), handler, 8011);
	}

	/** 副号开机(1)/关机(0) */
	public static void subPowerOnOff(Handler handler, Context context, String phone, int status) {
		// status is sent as its decimal string, so 1 becomes "1"; any other int is passed through
		// unchanged.
		TreeMap<String, String> map = phoneMap(context, phone);
		map.put("status", String.valueOf(status));
		send(SUB_POWER, map, handler, 8013);
	}

	/** 启用(1)/关闭(0)拦截电话 */
	public static void getSubVirOnOff(Handler handler, Context context, String phone, int status) {
		TreeMap<String, String> map = phoneMap(context, phone);
		map.put("status", String.valueOf(status));
		send(SUB_CALL_BLOCK, map, handler, 8014);
	}

	/** 启用(1)/关闭(0)拦截短彩信 */
	public static void getMsgOnOff(Handler handler, Context context, String phone, int status) {
		TreeMap<String, String> map = phoneMap(context, phone);
		map.put("status", String.valueOf(status));
		send(SUB_MSG_BLOCK, map, handler, 8015);
	}

	/**
	 * This is the base map for authenticated requests and holds only the authcode saved in
	 * preferences.
	 */
	private static TreeMap<String, String> authMap(Context context) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("authcode", PreferenceUtils.getAuthcode(context));
		return map;
	}

	/**
	 * Adds the sub number under the key subphone on top of the authcode map.
	 */
	private static TreeMap<String, String> phoneMap(Context context, String phone) {
		TreeMap<String, String> map = authMap(context);
		map.put("subphone", phone);
		return map;
	}

	private static void send(String url, TreeMap<String, String> map, final Handler handler, final int what) {
		HttpUtils.sendByJson(url, HttpMethod.POST, map, new RequestCallBack() {

			@Override
			public void onSuccess(String response) {
				CmccCommonInfo info;
				try {
					// A reply that is not a JSON object, or that makes the CmccCommonInfo
					// constructor throw, lands in the catch.
					info = new CmccCommonInfo(JSON.parseObject(response));
				} catch (Exception e) {
					// Parse errors take the same path as network errors, so the caller gets 8019
					// and never a null info.
					onFailure(e);
					return;
				}
				// The handler must not be null, since both outcomes send through it.
				handler.sendMessage(handler.obtainMessage(what, info));
			}

			@Override
			public void onFailure(Exception e) {
				handler.sendMessage(handler.obtainMessage(CMCC_CODE_FAIL, FAIL_TEXT));
			}
		});
	}
}
