/*
 * Starts an activity of the given class from the given activity, copying each map entry into the
 * intent as a string extra.
 */
package com.renralia.cmcc.number.mms.zj;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * 页面跳转
 */
public class BaseIntentUtil {

	/**
	 * 打开指定页面，paramMap 的键值作为 extra 传入（可为 null）
	 */
	public static void intentSysDefault(Activity activity, Class<?> classes,
			Map<String, String> paramMap) {
		Intent intent = new Intent(activity, classes);
		// A null map starts the activity with no extras.
		if (paramMap != null) {
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		activity.startActivity(intent);
	}
}
