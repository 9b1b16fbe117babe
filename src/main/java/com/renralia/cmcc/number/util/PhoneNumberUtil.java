package com.renralia.cmcc.number.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

public class PhoneNumberUtil {

	/**
	 * 根据号码查找联系人
	 * @return "contactId:lookupKey:name"，没有保存该号码的联系人时返回null
	 */
	public static String queryNameContacctIdByMmsNumber(Context context, String number) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { PhoneLookup._ID, PhoneLookup.LOOKUP_KEY, PhoneLookup.DISPLAY_NAME }, null, null, null);
		String result = null;
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					result = cursor.getLong(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2);
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}
}
