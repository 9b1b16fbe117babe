package com.renralia.cmcc.number.phone.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.renralia.cmcc.number.phone.bean.CallLogBean;

import java.util.ArrayList;

/**
 * 在后台线程把通话记录游标整理成CallLogBean列表。
 * 开始时发送7，完成后发送17，列表放在Bundle的"完成"键下。
 */
public class AllLogAsyncTask {

	/**
	 * Columns are read by name, because a type 1 cursor merges call log rows with CallLogInfo
	 * rows, and both use _id, number, name, type and date. The cursor is closed when done.
	 */
	public static void startRequestServerData(Context context, final Handler handler, final Cursor cursor, int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(7);
				ArrayList<CallLogBean> list = new ArrayList<CallLogBean>();
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							CallLogBean cb = new CallLogBean();
							cb.setId(cursor.getInt(cursor.getColumnIndex("_id")));
							cb.setNumber(cursor.getString(cursor.getColumnIndex("number")));
							cb.setName(cursor.getString(cursor.getColumnIndex("name")));
							cb.setType(cursor.getInt(cursor.getColumnIndex("type")));
							cb.setDate(cursor.getLong(cursor.getColumnIndex("date")));
							list.add(cb);
						}
					} finally {
						cursor.close();
					}
				}
				MAsyncTask.sendResult(handler, list);
			}
		}).start();
	}
}
