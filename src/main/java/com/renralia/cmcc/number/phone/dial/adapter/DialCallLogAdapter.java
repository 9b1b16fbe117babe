/*
 * Binds call-log cursor rows into list items that show a call-type icon, a name or number, a
 * main/sub-number label, a looked-up location and a formatted time. The mode field switches rows
 * between a browse view and an edit view. In browse view an arrow opens a detail screen and a row
 * tap goes to the registered listener. In edit view a row tap toggles a checkbox. Checked state
 * lives in the states map, keyed by each row's call-log ID, so it survives view recycling;
 * selectItem and cancelItem fill it by walking the cursor kept from the latest bindView.
 */
package com.renralia.cmcc.number.phone.dial.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.CallLogDetailActivity;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.belong.NumberBelongProviderTask;
import com.renralia.cmcc.number.util.DateUtil;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.util.Date;
import java.util.LinkedHashMap;

public class DialCallLogAdapter extends CursorAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Column indexes read from the cursor: rows must hold the ID, date, number, type and cached
	 * name at positions 0 to 4, the same order as projection.
	 */
	public static final int ID = 0;
	public static final int DATE = 1;
	public static final int NUMBER = 2;
	public static final int TYPE = 3;
	public static final int NAME = 4;
	private RelativeLayout btnItem;
	/**
	 * Last cursor handed to bindView; it stays null until a row has been bound, and while null
	 * selectItem and cancelItem return without doing anything.
	 */
	private Cursor cursor;
	String[] projection = new String[] { android.provider.CallLog.Calls._ID,
			android.provider.CallLog.Calls.DATE,
			android.provider.CallLog.Calls.NUMBER,
			android.provider.CallLog.Calls.TYPE,
			android.provider.CallLog.Calls.CACHED_NAME };
	private myOnItemClickListener listener;
	/**
	 * Checked flags keyed by the row's call-log ID as a decimal string; a missing key reads as
	 * unchecked in bindView.
	 */
	LinkedHashMap<String, Boolean> states = new LinkedHashMap<String, Boolean>();
	/**
	 * 1 is edit mode with checkboxes and 0 is browse mode; bindView reads it on every bind, so a
	 * change shows only once the rows are bound again.
	 */
	private int mode = 0;
	
	private NumberBelongProviderTask numberBelongProviderTask;

	public DialCallLogAdapter(Context context, Cursor c, int mode) {
		super(context, c);
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mode = mode;
		numberBelongProviderTask = NumberBelongProviderTask.getInstance(mContext);
		
	}
	public void setMode(int mode){
		this.mode = mode;
	}
	/**
	 * 获取存储记录的选中情况的map
	 * 
	 * @return map
	 */
	public  LinkedHashMap<String, Boolean> getStates(){
		
		return states ;
	}
	
	public void clearStates(){
		
		states.clear();
	}
	
	/**
	 * select all listitem
	 */
	public void selectItem(){

		// Moves the kept cursor through every row and marks each ID as checked; an empty cursor
		// leaves the map unchanged.
		if (cursor==null||!cursor.moveToFirst()) {
			return;
		}
		do {
			states.put(cursor.getInt(ID) + "", true);
		} while (cursor.moveToNext());
		this.notifyDataSetChanged();
	}
	/**
	 * cancel all list item
	 */
	public void cancelItem(){

		// Stores false for every ID instead of removing the keys, so after cancelling the map
		// still holds an entry for each row.
		if (cursor==null||!cursor.moveToFirst()) {
			return;
		}
		do {
			states.put(cursor.getInt(ID) + "", false);
		} while (cursor.moveToNext());
		this.notifyDataSetChanged();
	}
	
	private class CallInfo {
		String name;
		String number;
		String fullNumber;
		String location;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		this.cursor = cursor;
		// Position and ID are captured now because the click listeners below run later, when the
		// shared cursor may sit on another row.
		final int position = this.cursor.getPosition();
		final int ids = this.cursor.getInt(ID);

		final CallInfo info = new CallInfo();

		final ImageView iamgeCallType = (ImageView) view
				.findViewById(R.id.call_type);
		final TextView tv_name = (TextView) view.findViewById(R.id.name);
		
		tv_name.setSingleLine();// 设置一行显示
		// 以下设置跑马灯效果
		tv_name.setEllipsize(TextUtils.TruncateAt.valueOf("MARQUEE"));
		final TextView tvAddess = (TextView) view.findViewById(R.id.addess);
		TextView tvTime = (TextView) view.findViewById(R.id.time);
		TextView tvPhoneType = (TextView) view.findViewById(R.id.type);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.btn_checkbox);
		ImageView arrowTv = (ImageView) view.findViewById(R.id.tv_arrow);
		int callType = this.cursor.getInt(TYPE);
		// A call type not listed here sets no icon, so a recycled view keeps the previous row's
		// background.
		switch (callType) {
		case CallLog.Calls.INCOMING_TYPE:
			iamgeCallType
					.setBackgroundResource(R.drawable.tonghuajilu_huru);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			iamgeCallType
					.setBackgroundResource(R.drawable.tonghuajilu_huchu);
			break;
		case CallLog.Calls.MISSED_TYPE:
			iamgeCallType
					.setBackgroundResource(R.drawable.tonghuajilu_weijie);
			break;
		case CallLog.Calls.VOICEMAIL_TYPE:
			iamgeCallType
					.setBackgroundResource(R.drawable.tonghuajilu_huchu);
			break;
		}
		info.name = this.cursor.getString(NAME);
		info.fullNumber = this.cursor.getString(NUMBER);
		String phoneType = "";
		// For a sub number, the character at index 5 is appended to the sub-number label and
		// everything from index 6 on is the dialled number; for example, a 17-character value
		// yields one label character and an 11-character number.
		if (Utils.isContainVice(info.fullNumber)) {//判断是不是副号
			phoneType = context.getString(R.string.substring)
					+ info.fullNumber.substring(5, 6);

			info.number = info.fullNumber.substring(6);
		} else {
			phoneType = context.getString(R.string.main_number_dial);
			info.number = info.fullNumber;
		}
		tvPhoneType.setText(phoneType);
		// When the call log has no cached name, the code looks up a contact by the stripped
		// number; if that also finds nothing, the number itself is shown.
		if (Tools.isNull(info.name)) {
			info.name = Tools.queryNameByNum(context, info.number);
		}
		if (Tools.isNull(info.name)) {
			tv_name.setText(info.number);
		} else {
			tv_name.setText(info.name);
		}

		// The location callback writes straight into this row's address view; the lookup is keyed
		// on the number passed through Utils.getAbsoNumber.
		numberBelongProviderTask.addMessage(Utils.getAbsoNumber(info.number), new NumberBelongProviderTask.ResultLisenter() {
			@Override
			public void onResult(String result) {
					tvAddess.setText(result);
			}
				
		});
		
		View.OnClickListener btnItemListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode a tap reads the current checked state, then flips both the stored
				// flag and the checkbox to its opposite, so the two stay in step.
				if (mode == 1) { // 编辑模式时点击操作
					CheckBox checkBoox = ((CheckBox) v
							.findViewById(R.id.btn_checkbox));
					states.put(ids + "", !checkBoox.isChecked());
					checkBoox.setChecked(!checkBoox.isChecked());
				} else if (listener!=null) {
					listener.onItemClick(position);
				}
			}
		};
		view.findViewById(R.id.btnItem).setOnClickListener(btnItemListener);
		
		// 是否为编辑模式
		if (mode == 1) {
			checkBox.setFocusable(true);
			checkBox.setVisibility(View.VISIBLE);
			arrowTv.setVisibility(View.GONE);
			// A null map entry counts as unchecked, which also avoids unboxing null.
			if (states.get(ids + "") != null && states.get(ids + "")) {
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
		} else if(mode == 0){
			checkBox.setFocusable(false);
			checkBox.setVisibility(View.GONE);
			arrowTv.setVisibility(View.VISIBLE);
			arrowTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the detail screen only when Tools.isFastDoubleClick returns false. It
					// passes the full number, sub-number prefix included, and the name resolved
					// above.
					if (!Tools.isFastDoubleClick()) {
						Intent intent = new Intent(mContext,
								CallLogDetailActivity.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("number",
								info.fullNumber);
						mBundle.putSerializable("name",
								info.name);
						// 创建Extra数据
						intent.putExtras(mBundle);
						mContext.startActivity(intent);
					}
				}
			});
		}

		// The stored epoch-millisecond date is first formatted with the full date-time pattern,
		// and DateUtil.getCallLogStrDate then reshapes that string for display.
		String date = DateUtil.getStringByFormat(
				new Date(this.cursor.getLong(DATE)),
				DateUtil.dateFormatYMDHMS);
		date = DateUtil.getCallLogStrDate(date);
		tvTime.setText(date);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflates without a parent; bindView fills in every field afterwards.
		return inflater.inflate(R.layout.home_edit_calllog_list_item, null);
	}

	public void setmyOnItemClickListener(
			myOnItemClickListener myOnItemClickListener) {
		this.listener = myOnItemClickListener;
	}

	public interface myOnItemClickListener {
		public void onItemClick(int position);
	}

}
