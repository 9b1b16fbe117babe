/*
 * Static helpers for strings, phone numbers, contacts and device state. The emptiness checks treat
 * null, "" and "null" in any letter case as empty, which the SMS and preference code relies on for
 * missing values. The number checks use whole-string regular expressions. queryNameByNum finds a
 * contact's display name with a loose SQL LIKE query and then an exact comparison, and
 * isFastDoubleClick keeps one static timestamp shared by every caller.
 */
package com.renralia.cmcc.number.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 描述:基本工具类
 */
public class Tools {
	/**
	 * 非空验证
	 * 
	 * @param params
	 * @return true 有为空的,false 都不为空
	 */
	public static boolean isNull(String... params) {
		// Returns true at the first empty argument and false when all pass, including a call with
		// no arguments.
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null || params[i].equals("")
					|| params[i].equalsIgnoreCase("null")) {
				return true;
			}
		}
		return false;

	}

	/**
	 * 非空验证
	 * 
	 * @param param
	 * @return true 为空,false 不为空
	 */
	public static boolean isNull(String param) {
		// A call with a single String argument binds to this overload rather than the varargs one;
		// both apply the same test.
		if (param == null || param.equals("")
				|| param.equalsIgnoreCase("null")) {
			return true;
		}
		return false;

	}

	/**
	 * Title: isEmptyList
	 * 
	 * @Description: 是否为空集合
	 * @param list
	 * @return boolean 返回类型
	 */
	public static boolean isEmptyList(List<?> list) {
		if (list == null || list.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Title: isEmptyMap
	 * 
	 * @Description: 是否为空集合
	 * @param map
	 * @return boolean 返回类型
	 */
	public static boolean isEmptyMap(Map<?, ?> map) {
		if (map == null || map.size() == 0 || map.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isPhone(String phone) {
		if (isNull(phone)) {
			return false;
		}
		String reg = "[1]\\d{10}";
		// matches() needs the whole string to be exactly 11 digits starting with 1, so
		// "13800138000" passes and "+8613800138000" fails.
		return phone.matches(reg);
	}

	/**
	 * 验证手机号--正则表达式
	 * 
	 * @param phoneNumber
	 * @return 如果符合返回true，否则返回false
	 */
	public static boolean isMobileNumberValid(String phoneNumber) {
		boolean isValid = false;
		// Groups of three, three and five digits, the first optionally in parentheses, with each
		// gap an optional space or dash: "(138) 001-38000" matches.
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
		// Groups of three, four and four digits: "138-0013-8000" and "13800138000" both match.
		String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		Pattern pattern2 = Pattern.compile(expression2);
		Matcher matcher2 = pattern2.matcher(inputStr);
		if (matcher.matches() || matcher2.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * 
	 * 功能描述：去除字符串中的空格、回车、换行符、制表符等
	 * 
	 * @param param
	 *            为任意对象
	 * @return String 类型
	 */
	public static String formatString(Object param) {
		String temp = "";
		if (param == null) {
			return temp;
		}
		// \s* matches runs of whitespace, including tabs and line breaks, so "a b\tc\n" becomes
		// "abc"; the other branches add nothing beyond it.
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(param.toString());
		temp = m.replaceAll("");
		return temp;
	}

	/**
	 * 
	 * 功能描述：Object 类型转换为 String 类型
	 * 
	 * @param o
	 *            任何类型
	 * @return String 类型
	 */
	public static String convertObject(Object o) {

		String str = "";
		if (o == null) {
			// A null object gives "".
			return formatString(str);
		}
		str = o.toString();
		return formatString(str);
	}

	/**
	 * 是否飞行状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean IsAirModeOn(Context context) {
		// A missing setting counts as 0, which is read as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}
	/**
	 * 是否没有可用的sim卡
	 */
	public static boolean isSim(Context mContext) {
		boolean flag = true;
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY gives false; absent, locked and unknown states all count as no
		// usable SIM.
		switch (tm.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			flag = true;
			break;
		case TelephonyManager.SIM_STATE_READY:
			flag = false;
			break;
		default:
			flag = true;
			break;
		}
		return flag;
	}

	/**
	 * 功能描述：判断输入的字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		// An empty string counts as numeric, since * allows zero digits.
		return pattern.matcher(str).matches();
	}

	/** 上一次点击的时间 */
	private static long lastClickTime = 0;

	public static String queryNameByNum(Context mContext, String num) {
		if (num == null || num.equals("")) {
			return "";
		}
		// Drops the +86 prefix so "+8613800138000" is compared as "13800138000".
		if (num.startsWith("+86")) {
			num = num.substring(3);
		}
		ContentResolver resolver = mContext.getContentResolver();
		String[] columns = new String[] { "display_name", "data1" };
		// The LIKE pattern from changeNumString lets any characters sit between the digits, so
		// stored numbers with spaces are found; the loop below makes the exact check.
		Cursor phones = resolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns,
				"data1 like ?", new String[] { changeNumString(num) }, null);
		try {
			if (phones != null && phones.getCount() > 0) {
				while (phones.moveToNext()) {
					String phoneName = phones.getString(phones
							.getColumnIndex("display_name"));
					String phoneContent = phones.getString(
							phones.getColumnIndex("data1")).replaceAll(
							" ", "");
					// Only spaces are removed from the stored number, so a number saved with
					// dashes passes the query but fails this comparison.
					if (num.equals(phoneContent)) {
						return phoneName == null ? "" : phoneName;
					}
				}
			}
		} finally {
			// Also runs on the early return, so the cursor is closed on every path.
			if (phones != null) {
				phones.close();
			}
		}
		return "";
	}

	/**
	 * 
	 * 功能描述：在每个字符后加上%，用于模糊匹配号码
	 * 
	 */
	private static String changeNumString(String str) {
		// For example, "138" becomes "1%3%8%".
		char[] s = str.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length; i++) {
			buffer.append(s[i]);
			buffer.append("%");
		}
		return buffer.toString();
	}

	/**
	 * 判断是否快速点击
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A true result does not update lastClickTime, so the one-second window runs from the last
		// accepted click: calls 600 and 1100 ms after it give true and then false. Because the
		// timestamp is static, a click on one button also blocks others.
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
	
	public static boolean isNum(String str) {
		// The same check as SmsSendUtils.isNum: only ASCII digits pass, and "" passes too.
		return str.matches("\\d*");
	}
}
