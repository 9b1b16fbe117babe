/*
 * Binds conversation rows from a cursor to list items, with a checkbox selection mode. Column
 * order is fixed: 0 id, 1 unread flag, 2 address, 3 secondary-number order, 4 text, 5 date in
 * milliseconds. In mode 0 a tap opens ZjMmsSessionAct for that address and order; in mode 1 taps
 * toggle the row in states, mapping the id string to "address,order". selectItem fills states from
 * the cursor bindView last saw.
 */
package com.renralia.cmcc.number.mms.zj;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.util.DateUtil;
import com.renralia.cmcc.number.util.Tools;

import java.util.Date;
import java.util.LinkedHashMap;

public class SwipeMmsAdapter extends CursorAdapter {

	public static final int ID = 0;
	public static final int ADDRESS = 2;
	public static final int SMS_ORDER = 3;

	private Cursor cursor;
	/**
	 * 0 is the normal list, 1 the selection mode; other values leave checkbox and arrow visibility
	 * unchanged.
	 */
	private int mode = 0;

	private LayoutInflater inflater;
	private Context mContext;

	/**
	 * Selection keyed by id string in insertion order; checkboxes are restored from here because
	 * item views are reused across rows.
	 */
	LinkedHashMap<String, String> states = new LinkedHashMap<String, String>();

	public SwipeMmsAdapter(Context context, Cursor c, int amode) {
		super(context, c);
		inflater = LayoutInflater.from(context);
		mContext = context;
		mode = amode;
	}

	/**
	 * Only stores the mode; rows change on their next bind, so the caller must refresh the list.
	 */
	public void setMdata(int amode) {
		mode = amode;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		this.cursor = cursor;
		ViewHolder holder = (ViewHolder) view.getTag();
		final int id = cursor.getInt(ID);
		int show = cursor.getInt(1);
		final String address = cursor.getString(ADDRESS);
		String addressName = Tools.queryNameByNum(mContext, address);
		final int order = cursor.getInt(SMS_ORDER);
		String content = cursor.getString(4);
		// 时间用毫秒表示

		long date = Long.parseLong(cursor.getString(5));

		// 判断是否未读
		if (order == 0) {
			if (show == 1) {
				holder.iv_no_read.setVisibility(View.VISIBLE);
			} else {
				holder.iv_no_read.setVisibility(View.INVISIBLE);
			}
			holder.tv_vice_text.setText(R.string.main_string);
		} else {
			holder.iv_no_read.setVisibility(View.INVISIBLE);
			holder.tv_vice_text.setText(mContext.getResources().getString(
					R.string.substring) + order);

		}
		view.findViewById(R.id.btnItem).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The checkbox is read before it flips: unchecked means the row is being
						// selected, so its entry is added, otherwise removed.
						if (mode == 1) {
							CheckBox checkBox = (CheckBox) v
									.findViewById(R.id.btn_checkbox);
							if (!checkBox.isChecked()) {
								states.put(id + "", address + "," + order);
							} else {
								states.remove(id + "");
							}
							checkBox.setChecked(!checkBox.isChecked());
						} else {
							// Taps that Tools.isFastDoubleClick flags are ignored.
							if (!Tools.isFastDoubleClick()) {
								Intent intent = new Intent(mContext,
										ZjMmsSessionAct.class);
								intent.putExtra("Mms", true);
								intent.putExtra("phone", address);
								intent.putExtra("order", order);
								intent.putExtra("nickName", "");
								mContext.startActivity(intent);
							}
						}
					}

				});
		if (mode == 1) {
			holder.check.setVisibility(View.VISIBLE);
			holder.tv_arrow.setVisibility(View.GONE);
			boolean res;
			if (states.get(id + "") == null) {
				res = false;
			} else {
				res = true;
			}
			holder.check.setChecked(res);
		} else if (mode == 0) {
			holder.check.setVisibility(View.GONE);
			holder.tv_arrow.setVisibility(View.VISIBLE);
		}
		holder.tv_mms_title.setText(Tools.isNull(addressName) ? address
				: addressName);
		holder.tv_mms_msg.setText(content);
		// The millisecond date is first formatted with dateFormatYMDHMS, then rendered by
		// DateUtil.getCallLogStrDate.
		holder.tv_mms_time.setText(DateUtil.getCallLogStrDate(DateUtil
				.getStringByFormat(new Date(date), DateUtil.dateFormatYMDHMS)));

	}

	static class ViewHolder {
		TextView tv_mms_title, tv_mms_msg, tv_mms_time, tv_vice_text, tv_arrow;
		ImageView iv_no_read;
		CheckBox check;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// 加载布局
		View convertView = inflater.inflate(R.layout.mms_list_item, null);
		holder.tv_mms_title = (TextView) convertView
				.findViewById(R.id.tv_mms_title);

		holder.tv_mms_title.setSingleLine();
		holder.tv_mms_title.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));

		holder.tv_mms_msg = (TextView) convertView.findViewById(R.id.tv_mms_msg);
		holder.tv_mms_time = (TextView) convertView
				.findViewById(R.id.tv_mms_time);
		holder.tv_vice_text = (TextView) convertView
				.findViewById(R.id.tv_vice_text);
		holder.iv_no_read = (ImageView) convertView
				.findViewById(R.id.iv_mms_noread);
		holder.check = (CheckBox) convertView.findViewById(R.id.btn_checkbox);
		holder.tv_arrow = (TextView) convertView.findViewById(R.id.tv_arrow);
		convertView.setTag(holder);
		return convertView;

	}

	public LinkedHashMap<String, String> getStates() {
		return states;
	}

	public void clearStates() {
		states.clear();
	}

	/**
	 * Marks every cursor row as selected, overwriting existing entries, then redraws; does nothing
	 * before the first bind or on an empty cursor.
	 */
	public void selectItem() {
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				do {
					states.put(cursor.getInt(ID) + "",
							cursor.getString(ADDRESS) + "," + cursor.getInt(SMS_ORDER)
									+ "");
				} while (cursor.moveToNext());
				this.notifyDataSetChanged();
			}
		}
	}
}
