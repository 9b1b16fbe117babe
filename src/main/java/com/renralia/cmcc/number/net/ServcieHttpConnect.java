/*
 * Reports sub-number bind and cancel events and checks for a new version on the app's own server.
 * Each public method builds a TreeMap and calls send with its message code, and send posts it as
 * JSON and hands the parsed reply to the handler. The message code also picks the reply type: 8024
 * yields UpdateInfo and the others yield ReturnInfo.
 */
package com.renralia.cmcc.number.net;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.http.HttpMethod;
import com.renralia.cmcc.number.http.HttpUtils;
import com.renralia.cmcc.number.http.RequestCallBack;
import com.renralia.cmcc.number.net.entity.ReturnInfo;
import com.renralia.cmcc.number.net.entity.UpdateInfo;
import com.renralia.cmcc.number.util.Utils;

import java.util.TreeMap;

/**
 * 应用自己的服务器：上报副号绑定/取消，检查新版本。
 * 结果以 8022（绑定）、8023（取消）、8024（版本）发给 handler，请求失败时发 8019，obj 为提示文字。
 */
public class ServcieHttpConnect {

	public static final String SERVER_ADDRESS = "http://service.example";
	public static final String REPORT_BIND = SERVER_ADDRESS + "/report/bind";
	public static final String REPORT_CANCEL = SERVER_ADDRESS + "/report/cancel";
	public static final String CHECK_VERSION = SERVER_ADDRESS + "/version";

	/** 上报绑定副号 */
	public static void getBind(String vicePhone, String masterPhone, Context context, Handler handler) {
		send(REPORT_BIND, phoneMap(vicePhone, masterPhone), context, handler, 8022);
	}

	/** 上报取消副号 */
	public static void getCancel(String vicePhone, String masterPhone, Context context, Handler handler) {
		send(REPORT_CANCEL, phoneMap(vicePhone, masterPhone), context, handler, 8023);
	}

	/** 检查新版本 */
	public static void getVersion(Context context, Handler handler) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("version", Utils.getVersion(context));
		send(CHECK_VERSION, map, context, handler, 8024);
	}

	/**
	 * Both the bind and the cancel report send the same two fields: the sub number and the main
	 * number.
	 */
	private static TreeMap<String, String> phoneMap(String vicePhone, String masterPhone) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("vicePhone", vicePhone);
		map.put("masterPhone", masterPhone);
		return map;
	}

	private static void send(String url, TreeMap<String, String> map, final Context context,
			final Handler handler, final int what) {
		HttpUtils.sendByJson(url, HttpMethod.POST, map, new RequestCallBack() {

			@Override
			public void onSuccess(String response) {
				Object info;
				try {
					JSONObject json = JSON.parseObject(response);
					// A new request code must also choose its parser here, because every code
					// except 8024 is read as ReturnInfo.
					info = what == 8024 ? new UpdateInfo(json) : new ReturnInfo(json);
				} catch (Exception e) {
					// Parse errors reuse the failure path, so the handler gets 8019 rather than a
					// null info.
					onFailure(e);
					return;
				}
				handler.sendMessage(handler.obtainMessage(what, info));
			}

			@Override
			public void onFailure(Exception e) {
				// The failure text comes from a string resource, which is why send needs a
				// Context.
				handler.sendMessage(handler.obtainMessage(8019, context.getString(R.string.neterror)));
			}
		});
	}
}
