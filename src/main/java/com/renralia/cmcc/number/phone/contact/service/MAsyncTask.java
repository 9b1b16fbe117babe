package com.renralia.cmcc.number.phone.contact.service;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renralia.cmcc.number.phone.bean.ContactBean;

import java.util.ArrayList;

/**
 * 在后台线程把联系人号码游标整理成ContactBean列表。
 * 开始时发送7，完成后发送17，列表放在Bundle的"完成"键下。
 */
public class MAsyncTask {

	/**
	 * Columns are read by position, in T9Service.initSQL's projection order: 0 = _id,
	 * 1 = display_name, 2 = number, 3 = sort_key, 4 = contact_id. One bean is made per number row,
	 * and the cursor is closed when done.
	 */
	public static void startRequestServerData(Context context, final Handler handler, final Cursor cursor) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(7);
				ArrayList<ContactBean> list = new ArrayList<ContactBean>();
				if (cursor != null) {
					try {
						while (cursor.moveToNext()) {
							ContactBean cb = new ContactBean();
							cb.setDisplayName(cursor.getString(1));
							cb.setPhoneNum(cursor.getString(2));
							cb.setSortKey(cursor.getString(3));
							cb.setContactId(cursor.getInt(4));
							list.add(cb);
						}
					} finally {
						cursor.close();
					}
				}
				sendResult(handler, list);
			}
		}).start();
	}

	/** Posts 17 with the finished list under the Bundle key "完成". */
	static void sendResult(Handler handler, ArrayList<?> list) {
		Message msg = handler.obtainMessage(17);
		Bundle bundle = new Bundle();
		bundle.putSerializable("完成", list);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
