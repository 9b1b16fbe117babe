/*
 * Static helpers used across the app: centered custom toasts, app version lookup, reflective calls
 * into hidden audio and EditText methods, the first IPv4 address, and number handling for the
 * "12583"-prefixed form. The dial and SMS choices live in the private
 * "com.renralia.cmcc.number_key" preferences. insertChooseDialNumber and insertChooseSmsNumber
 * write them, and getDialMode and getSmsMode read them back with "2" as the default. Location
 * strings use a separate "finals" file. getSubIndex looks up a number's order_id in the sub-number
 * provider, and dealWithNumber and getAbsoNumber add or strip the prefix.
 */
package com.renralia.cmcc.number.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBManager;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Utils {

	public static final String TAG = "Utils";

	/**
	 * Treats null, the empty string and the literal text "null" in any case as empty, so "NULL"
	 * also returns true.
	 */
	public static boolean isNull(String str){
		return (null == str) || str.equals("") || str.equalsIgnoreCase("null");
	}
	
	/**
	 * Resolves the string resource and shows it through the same short centered toast.
	 */
	public static void showToast(final Context context, int resourceId) {
		showToast(context, context.getResources().getString(resourceId));
	}

	public static void showToast(final Context context, final String text) {
		showBaseToast(context, text, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Inflates view_toast_layout without a parent and puts the text in tv_toast. The time value
	 * goes straight to setDuration, so callers pass Toast.LENGTH_SHORT or LENGTH_LONG, and the
	 * toast is centered with no offset.
	 */
	public static void showBaseToast(final Context context, final String text, final int time) {
		View layout = LayoutInflater.from(context).inflate(R.layout.view_toast_layout, null);
		TextView textview = (TextView) layout.findViewById(R.id.tv_toast);
		textview.setText(text);
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(time);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 获取APP版本
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context) {
		// Returns the full versionName, or "" when the package lookup fails.
		String version = "";// 版本信息
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			if (info != null) {
				version = info.versionName.toString();
			} else {
				version = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	
	public static String getVersionName(Context context) {
		String version ="";
		String versionName = "";
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			// getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// Appending "" turns a null versionName into the text "null", which has no dot, so the
			// cut below throws and "null" is returned.
			version  = packInfo.versionName + "";
			// Keeps the part before the second dot, e.g. "1.12.5" becomes "1.12". A name with
			// fewer than two dots throws, and the catch below returns the full name instead.
			versionName = version.substring(0, version.indexOf('.', version.indexOf('.') + 1));
			Log.e("WZG", "version = " + version + " versionName = " + versionName);
		} catch (Exception e) {
			e.printStackTrace();
			versionName = version;
		}
		return versionName;
	}
	
	/**
	 * 设置音频输入流输出状态
	 * @param device 输如或输出类型
	 * @param state 是否连接 0：关闭 1：打开
	 */
	public static void setDeviceConnectionState(int device, int state, String routerName)
	{
		// AudioSystem is looked up by reflection, and any failure, including a missing class or
		// method, is silently dropped with nothing logged.
		try {
			Class<?> audioSystemCls = Class.forName("android.media.AudioSystem");
			Method m = audioSystemCls.getMethod("setDeviceConnectionState", int.class, int.class, String.class);
			// The target method is static, so the receiver passed to invoke is ignored.
			m.invoke(audioSystemCls, device, state, routerName);
			Log.d(TAG, "setDeviceConnectionState device="+device + " state = " + state);
		}catch (Exception e) {
		}
	}

	/**
	 * 获取音频设备连接状态，失败时返回-1
	 * @param device 输如或输出类型
	 */
	public static int getDeviceConnectionState(int device, String routerName)
	{
		// -1 is both the starting value and the result of any reflection or invocation failure, so
		// callers cannot tell a failure from a returned -1.
		int canDeviceConnectionState = -1;
		try {
			Class<?> audioSystemCls = Class.forName("android.media.AudioSystem");
			Method m = audioSystemCls.getMethod("getDeviceConnectionState", int.class, String.class);
			canDeviceConnectionState = (Integer)m.invoke(audioSystemCls, device, routerName);
			Log.d(TAG, "getDeviceConnectionState " + canDeviceConnectionState);
		}catch (Exception e) {
			e.printStackTrace();
			canDeviceConnectionState = -1;
		}
		return canDeviceConnectionState;
	}
	
	/**
	 * Scans interfaces and their addresses in enumeration order and returns the first non-loopback
	 * address whose raw form is 4 bytes, which is IPv4, so IPv6 addresses are skipped. Returns
	 * null when nothing matches or the interface list cannot be read.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& inetAddress.getAddress().length == 4) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}
		return null;
	}
	
	
	/**
	 * Reads the dial choice saved by insertChooseDialNumber, defaulting to "2", which
	 * NumberChooseWindow treats as the main-number row.
	 */
	public static String getDialMode(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(
				"com.renralia.cmcc.number_key", Activity.MODE_PRIVATE);
		return pref.getString("pref_number_choose", "2");
	}

	/**
	 * SMS counterpart of getDialMode, reading the key written by insertChooseSmsNumber with the
	 * same "2" default.
	 */
	public static String getSmsMode(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(
				"com.renralia.cmcc.number_key", Activity.MODE_PRIVATE);
		return pref.getString("pref_number_sms_choose", "2");
	}
	
	/**
	 * Scans sub-number rows in ascending order_id and returns the order_id of the first whose
	 * phone_number equals phoneNumber exactly. Returns -1 when the cursor is null or no row
	 * matches.
	 */
	public static int getSubIndex(Context context, String phoneNumber) {
		Cursor result = context.getContentResolver().query(
				CmccNumberProvider.URI_SUB_NUMBER, new String[]{"phone_number", "order_id"}, null, null, "order_id asc");
		int index = -1;
		Log.e(TAG, "  getSubIndex  1111 ");
		if (result != null) {
			// 0 marks "scanned but not found" and becomes -1 below. A match returns from inside
			// the loop, and the finally block still closes the cursor.
			index = 0;
			Log.e(TAG, "  getSubIndex  2222 ");
			try {
				if (result.moveToFirst()) {
					
					do {
						
						String number = result.getString(0);
						if (number.equals(phoneNumber)) {
							Log.e(TAG, "  getSubIndex  3333 ");
							index = result.getInt(1);
							return index;
						}
					} while (result.moveToNext());
				}
			} finally {
				result.close();
			}
			if (index == 0) {
				index = -1;
			}
		}
		return index;
	}

	/**
	 * Strips an existing prefix, then prepends "12583" plus the mode unless numberMode is 0.
	 * Example: "5551234" with mode 2 gives "1258325551234", and feeding that back with mode 3
	 * first strips it to "5551234" and then yields "1258335551234".
	 */
	public static String dealWithNumber(String number, int numberMode) {
		if (isContainVice(number)) {
			// Six characters are dropped: the five prefix characters plus the single mode digit
			// after them.
			number = number.substring(6, number.length());
		}
		if (numberMode != 0) {
			number = "12583" + numberMode + number;
		}
		return number;
	}
	
	/**
	 * 保存经纬度
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void saveLocation(Context context, String key, String value){
		// Stores the value as a string under a caller-chosen key in the "finals" file, and commit
		// writes synchronously.
		SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 获取经纬度
	 * @param context
	 * @param key
	 */
	public static String getLocation(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences("finals", Context.MODE_PRIVATE);
		// Returns "" when the key has never been saved.
		return sp.getString(key, "");
	}
	
	/**
	 * Removes the prefix and one mode digit as dealWithNumber does, then deletes spaces and
	 * hyphens. Example: "125832555-12 34" becomes "555-12 34" and then "5551234". number must not
	 * be null.
	 */
	public static String getAbsoNumber (String number) {
		String absoNumber = number;
		if (isContainVice(number)) {
			absoNumber = number.substring(6);
		}
		return absoNumber.replace(" ", "").replace("-","");
	}
	
	/**
	 * True only for strings starting with "12583" that are at least 7 characters long, so "125831"
	 * alone returns false.
	 */
	public static boolean isContainVice(String number) {
		if (number != null && number.startsWith("12583") && number.length() > 6) {
			return true;
		}
		return false;
	}
	
	/**
	 * 存入选择的拨号号码
	 * @param mContext
	 */
	public static void insertChooseDialNumber(Context mContext, String describe) {
		// Stores the chosen row's describe value, which is "1", "2" or a sub number, as
		// NumberChooseWindow sets it. commit is synchronous, so a list rebuilt right after reads
		// the new value.
		SharedPreferences pref = mContext.getSharedPreferences(
				"com.renralia.cmcc.number_key", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("pref_number_choose", describe);
		edit.commit();
	}

	/**
	 * 存入选择的短信号码
	 * @param mContext
	 */
	public static void insertChooseSmsNumber(Context mContext, String describe) {
		// Same as insertChooseDialNumber, but writes the SMS key that getSmsMode reads.
		SharedPreferences pref = mContext.getSharedPreferences(
				"com.renralia.cmcc.number_key", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("pref_number_sms_choose", describe);
		edit.commit();
	}

	/**
	 * Keeps the soft keyboard from appearing for mEditText. Returns false for a null field before
	 * touching the window, and otherwise true only when setCanShowCursorWhenInputTypeNull is found
	 * by reflection.
	 */
	public static boolean hideSoftInput(EditText mEditText,Activity act){
		if(mEditText==null){
			return false;
		}
		final int sdkInt = Build.VERSION.SDK_INT;
		// This window-level flag hides the keyboard for the whole activity, not only this field.
		act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (sdkInt >= Build.VERSION_CODES.HONEYCOMB) {
			// Each method name is tried in its own try block, so a platform that has only one of
			// them still gets that one applied.
			try {  
				Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);  
				setShowSoftInputOnFocus.invoke(mEditText, false);  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
			try {  
				Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true); 
				setSoftInputShownOnFocus.invoke(mEditText, false);  
			} catch (Exception e) {  
				e.printStackTrace();  
			}  
		}else{
			mEditText.setInputType(InputType.TYPE_NULL);
		}
		// The lookup below asks for a no-argument method. If it fails, the input type is left
		// unchanged on API 11 and above and false is returned.
		boolean result = true;
		try {  
			Method setCanShowCursorWhenInputTypeNull = EditText.class.getMethod("setCanShowCursorWhenInputTypeNull");
			setCanShowCursorWhenInputTypeNull.setAccessible(true); 
			setCanShowCursorWhenInputTypeNull.invoke(mEditText);
		} catch (Exception e) {  
			e.printStackTrace();  
			result = false;
		}
		if(result){
			mEditText.setInputType(InputType.TYPE_NULL);
		}
		return result;
	}
		
	/**
	 * Clears the saved auth code, deletes the sub-number data through DBManager and stops the
	 * heartbeat service. The intent is limited to this package, so it is not an implicit service
	 * intent.
	 */
	public static void clearLoginData(Context mContext){
		PreferenceUtils.saveAuthcode(mContext, "");
		DBManager.deleteViceData(mContext.getContentResolver());
		Intent it = new Intent("ViceHeartbeatService").setPackage(mContext.getPackageName());
		mContext.stopService(it);
	}
}
