/*
 * Reads the leading digit of a status string and reports whether it counts as open: 0, 2, 3 or 4
 * give true, while 1 or any other digit gives false.
 */
package com.renralia.cmcc.number.util;

public class CmccUtil {
	public static final int SUB_ON = 0;
	public static final int SUB_OFF = 1;
	public static final int CALL_LIMIT = 2;
	public static final int SMS_LIMIT = 3;
	public static final int CALL_SMS_LIMIT = 4;
	
	/**
	 * 返回是否为开通状态
	 * @param str 状态字符串，首位为状态值
	 * @return true:开通或呼叫/短信受限；false:其他状态
	 */
	public static boolean getSubOnstate(String str){
		// A non-digit first character, or null (read as "null"), throws NumberFormatException; an
		// empty string throws StringIndexOutOfBoundsException.
		int i = Integer.parseInt(String.valueOf(str).substring(0, 1));
		if(i==SUB_ON|i==CALL_LIMIT|i==SMS_LIMIT|i==CALL_SMS_LIMIT){
			return true;
		}else
			return false;
	}
	
}
