/*
 * Reads version, device id, line number, brand and OS release as strings. Each method asks the
 * platform again on every call, with nothing cached.
 */
package com.renralia.cmcc.number.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息：黄页请求上传的版本、设备标识、本机号码、品牌和系统版本
 */
public class DeviceInfoFactory {

	public static String getVersionName(Context context) {
		// Delegates to Utils, so both classes report the same version.
		return Utils.getVersionName(context);
	}

	/**
	 * 设备唯一标识（ANDROID_ID），取不到时为空串
	 */
	public static String getDeviceUuid(Context context) {
		return Tools.formatString(Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * 本机号码，没有权限或SIM卡未提供时为空串
	 */
	public static String getPhonenumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return Tools.formatString(tm.getLine1Number());
		} catch (SecurityException e) {
			// A refused permission returns directly and never reaches formatString.
			return "";
		}
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceVersion() {
		return Build.VERSION.RELEASE;
	}
}
