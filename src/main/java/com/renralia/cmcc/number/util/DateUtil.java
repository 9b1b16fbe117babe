/*
 * Formats dates for lists. It turns a stored "yyyy-MM-dd HH:mm:ss" string into a shorter label
 * relative to the current day, and returns the input unchanged when it cannot be parsed.
 */
package com.renralia.cmcc.number.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期格式化工具
 */
public class DateUtil {

	public static final String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按指定格式把日期转换成字符串
	 */
	public static String getStringByFormat(Date date, String format) {
		// The formatter uses the device's default locale and time zone.
		return new SimpleDateFormat(format).format(date);
	}

	/**
	 * 把dateFormatYMDHMS格式的时间转换成通话记录/短信列表显示的时间：
	 * 今天显示"HH:mm"，昨天显示"昨天 HH:mm"，今年显示"MM-dd"，更早显示"yyyy-MM-dd"。
	 * 无法解析时原样返回
	 */
	public static String getCallLogStrDate(String strDate) {
		Date date;
		try {
			date = new SimpleDateFormat(dateFormatYMDHMS).parse(strDate);
		} catch (ParseException e) {
			return strDate;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		if (sameDay(day, today)) {
			return getStringByFormat(date, "HH:mm");
		}
		// today is moved back one day and stays that way for the checks below.
		today.add(Calendar.DATE, -1);
		if (sameDay(day, today)) {
			return "昨天 " + getStringByFormat(date, "HH:mm");
		}
		if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			return getStringByFormat(date, "MM-dd");
		}
		return getStringByFormat(date, "yyyy-MM-dd");
	}

	/**
	 * Only the year and the day of the year are compared, so the time of day never affects the
	 * result.
	 */
	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
