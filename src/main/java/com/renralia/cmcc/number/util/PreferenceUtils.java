/*
 * Static helpers that store and read app settings in Android SharedPreferences, each call fetching
 * its file by name from the given Context and writing through commit(), which blocks until the
 * change is saved. Login data (master card phone, selected card, notice flag, auth code,
 * first-time setup) shares "preference_logon", coordinates go to "lbs_info" as strings, the guide
 * flag to "preference_vice_change", card mode and main SIM to "com.renralia.cmcc.number_key", and
 * long values to the file named by PREFERENCE_NAME. Every getter returns a fixed default when its
 * key is missing, so reads after a reset look like a fresh install. There are two resets:
 * clearShareData empties four named files, while cleanSharedPreference empties and deletes every
 * file in the app's shared_prefs directory.
 */
package com.renralia.cmcc.number.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Settings are spread over five preference files: "preference_logon", "lbs_info",
 * "preference_vice_change", "com.renralia.cmcc.number_key" and the one named by PREFERENCE_NAME. Only
 * some methods lock on the class, so the lock orders calls to those methods and nothing else.
 */
public class PreferenceUtils {

	private static String CARD_OK_LOGON = "card_ok_logon";
	/**
	 * Key for the boolean read by getViceChange and written by saveViceChange; it lives in
	 * "preference_vice_change", a file that clearShareData does not touch.
	 */
	private static String IS_FRIST_SHOW_GUIDE = "is_first_show_guide";
	private static String REGESTER_MASTER_CARD_PHONE = "regester_master_card_phone";
	/**
	 * Key for the login auth code in "preference_logon"; sendMessage in SmsSendUtils refuses to
	 * send while this value is empty.
	 */
	private static String LOGIN_AUTH_CODE = "auth_code";
	public static String IS_CHANGE_VICE = "is_change_vice";

	public static void saveRegesterMasterCardPhone(Context context, String simnum) {
		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(REGESTER_MASTER_CARD_PHONE, simnum);
			// commit() runs inside the lock, so a getter that takes the same lock afterwards sees
			// the new number.
			editor.commit();
		}
	};

	public static String getRegesterMasterCardPhone(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			// Returns "" when nothing was saved or after either reset.
			return sp.getString(REGESTER_MASTER_CARD_PHONE, "");
		}
	};

	/**
	 * 存入long类型的值
	 * */
	public static boolean putLong(Context context, String key, long value) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		// Returns commit()'s result, which is false when the value could not be written; unlike
		// the "preference_logon" setters, this method takes no lock.
		return editor.commit();
	}

	public static long getLong(Context context, String key) {
		// -1 stands for a missing key, so a stored -1 reads the same as no value.
		return getLong(context, key, -1);
	}

	public static long getLong(Context context, String key, long defaultValue) {
		// Reads from whatever file PREFERENCE_NAME names at call time; putLong and
		// removeSharedPreferenceByKey use the same lookup, so the three stay paired only while
		// that field is unchanged.
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		return settings.getLong(key, defaultValue);
	}

	public static boolean removeSharedPreferenceByKey(Context context,
			String key) {
		SharedPreferences settings = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		// Returns commit()'s result; keys in the other preference files cannot be removed through
		// this method.
		return editor.commit();
	}

	/**
	 * 清除手机里所有的配置信息
	 */
	public static void cleanSharedPreference(Context context) {
		// Clears each file under the app's shared_prefs directory through an Editor, so the cached
		// preferences forget their values as well, then deletes the backing files.
		File prefsDir = new File(context.getApplicationInfo().dataDir, "shared_prefs");
		// list() gives null when the directory is missing or unreadable, and the loop's guard then
		// skips clearing.
		String[] names = prefsDir.list();
		// Strips ".xml" to get the name getSharedPreferences expects, e.g. "lbs_info.xml" becomes
		// "lbs_info".
		for (int i = 0; names != null && i < names.length; i++)
			context.getSharedPreferences(names[i].replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		// Deletion comes after clearing, so instances the process already holds are empty too; a
		// later write under any of these names creates its file again.
		deleteFilesByDirectory(prefsDir);
	}

	/**
	 * 清除路径下的所有的文件
	 * 
	 * @param directory
	 */
	private static void deleteFilesByDirectory(File directory) {
		// Only direct children are deleted and each delete() result is ignored, so a non-empty
		// subdirectory would stay.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles())
				item.delete();

		}
	}

	/**
	 * Not final, so assigning another name moves putLong, getLong and removeSharedPreferenceByKey
	 * to a different file.
	 */
	public static String PREFERENCE_NAME = "VersionUpdate";
	public static final String KEY_ALLSTATE = "all_state";

	/**
	 * 清除支付、登录、位置及卡模式等配置信息
	 * 
	 * @param context
	 */
	public static void clearShareData(Context context) {
		// Clears "preference_pay", "preference_logon", "lbs_info" and the number_key file one by
		// one, without the class lock; "preference_vice_change" and the PREFERENCE_NAME file keep
		// their values.
		SharedPreferences share = context.getSharedPreferences("preference_pay",
				Context.MODE_PRIVATE);
		share.edit().clear().commit();
		share = context.getSharedPreferences("preference_logon",
				Context.MODE_PRIVATE);
		share.edit().clear().commit();
		share = context.getSharedPreferences("lbs_info",
				Context.MODE_PRIVATE);
		share.edit().clear().commit();
		share = context.getSharedPreferences("com.renralia.cmcc.number_key",
				Context.MODE_PRIVATE);
		share.edit().clear().commit();
	}

	/**
	 * 存入纬度
	 * 
	 * @param context
	 * @param latitude
	 */
	public static void saveLanitude(Context context, String latitude) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			// Latitude and longitude are saved by separate calls, each taking the lock on its own,
			// so a reader running between the two calls can get the new latitude with the old
			// longitude.
			SharedPreferences sp = context.getSharedPreferences("lbs_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("latitude", latitude);
			editor.commit();
		}
	};

	/**
	 * 存入经度
	 * 
	 * @param context
	 * @param longitude
	 */
	public static void saveLongitude(Context context, String longitude) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences("lbs_info", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("longitude", longitude);
			editor.commit();
		}
	};

	/**
	 * 获取纬度
	 */
	public static String geteLanitude(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences("lbs_info", Context.MODE_PRIVATE);
			// Returns "" until a latitude is saved; the string is stored as given, with no number
			// parsing.
			return sp.getString("latitude", "");
		}
	};

	/**
	 * 获取经度
	 */
	public static String getLongitude(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences("lbs_info", Context.MODE_PRIVATE);
			// Returns "" until a longitude is saved.
			return sp.getString("longitude", "");
		}
	};

	/**
	 * 存入选择的卡
	 * 
	 * @param context
	 * @param card
	 */
	public static void saveCard(Context context, int card) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Stored under Constant.SELECTED_CARD in the same file as the login data, so
			// clearShareData also forgets the chosen card.
			editor.putInt(Constant.SELECTED_CARD, card);
			editor.commit();
		}
	};

	/**
	 * 获取选择的卡
	 */
	public static int readCard(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			// Falls back to Constant.CARD_NO_SETTING_CARD when no card was saved.
			return sp.getInt(Constant.SELECTED_CARD, Constant.CARD_NO_SETTING_CARD);
		}
	};

	/**
	 * 存入提醒标志
	 * 
	 * @param context
	 * @param flag
	 */
	public static void saveNotice(Context context, boolean flag) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(Constant.WARN_NOTICE, flag);
			editor.commit();
		}
	};

	/**
	 * 获取提醒标志
	 */
	public static boolean getNotice(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			// false when the flag was never saved.
			return sp.getBoolean(Constant.WARN_NOTICE, false);
		}
	};

	/**
	 * 存入登录验证码
	 * 
	 * @param context
	 * @param authcode
	 */
	public static void saveAuthcode(Context context, String authcode) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(LOGIN_AUTH_CODE, authcode);
			editor.commit();
		}
	};

	/**
	 * 获取登录验证码
	 */
	public static String getAuthcode(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			// Returns "" when no code was saved; Tools.isNull also treats a saved "null" string as
			// missing.
			return sp.getString(LOGIN_AUTH_CODE, "");
		}
	};

	/**
	 * 获取副卡更换是第一次唤起切换卡界面
	 * 
	 */
	public static boolean getViceChange(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_vice_change", Context.MODE_PRIVATE);
			// Defaults to false; only cleanSharedPreference resets this value, since
			// clearShareData skips this file.
			return sp.getBoolean(IS_FRIST_SHOW_GUIDE, false);
		}
	}

	/**
	 * 保存副卡更换是第一次唤起切换卡界面
	 * 
	 * @param context
	 * @param isViceChange
	 */
	public static void saveViceChange(Context context, boolean isViceChange) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_vice_change", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(IS_FRIST_SHOW_GUIDE, isViceChange);
			editor.commit();
		}
	};

	/**
	 * 存入是否首次设置
	 * 
	 * @param context
	 * @param flag
	 */
	public static void saveIsFirstTimeSetup(Context context, boolean flag) {

		// 同步这个方法
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Uses a literal key, so getIsFirstTimeSetup must read the same "first_time_setup"
			// string.
			editor.putBoolean("first_time_setup", flag);
			editor.commit();
		}
	};

	/**
	 * 获取是否首次设置
	 */
	public static boolean getIsFirstTimeSetup(Context context) {
		synchronized (PreferenceUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(
					"preference_logon", Context.MODE_PRIVATE);
			// false when never saved, including after clearShareData.
			return sp.getBoolean("first_time_setup", false);
		}
	};

	/***
	 * 获取电话卡模式
	 * 
	 * @param context
	 */
	public static int getPhoneCardMode(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"com.renralia.cmcc.number_key", Context.MODE_PRIVATE);
		// No lock here; -1 means no mode was saved.
		return pref.getInt("phone_card_mode", -1);
	}

	/***
	 * 保存电话卡模式
	 * 
	 * @param context
	 * @param mode
	 */
	public static void savePhoneCardMode(Context context,int mode) {
		SharedPreferences pref = context.getSharedPreferences(
				"com.renralia.cmcc.number_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("phone_card_mode", mode);
		// Writes without the class lock, unlike the "preference_logon" setters.
		edit.commit();
	}

	/***
	 * 获取哪一张卡为主卡
	 * 
	 * @param context
	 */
	public static int getMainSimCard(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				"com.renralia.cmcc.number_key", Context.MODE_PRIVATE);
		// -1 means no main SIM was saved.
		return pref.getInt("phone_main_sim_card", -1);
	}

	/***
	 * 保存哪一张卡为主卡
	 * 
	 * @param context
	 * @param simCard
	 */
	public static void saveMainSimCard(Context context,int simCard) {
		SharedPreferences pref = context.getSharedPreferences(
				"com.renralia.cmcc.number_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("phone_main_sim_card", simCard);
		edit.commit();
	}
}
