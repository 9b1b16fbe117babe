/*
 * Builds a PopupWindow listing number choices and saves the one the user taps. Rows are NumberInfo
 * objects: fixed rows with describe values "1" and "2", plus one row per number from the
 * sub-number provider. The row matching the saved choice in "com.renralia.cmcc.number_key" gets a
 * check. showPopWindow builds the list from the dial choice and shows it at once, while
 * showSmsPopWindow builds the SMS list without showing it, so show must follow. A tap stores the
 * row's describe value under the key for the current type, dismisses the popup and then calls the
 * InumberChange listener.
 */
package com.renralia.cmcc.number.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.phone.bean.NumberInfo;
import com.renralia.cmcc.number.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing dial or SMS number choices. Selecting a row saves its describe value to the shared
 * "com.renralia.cmcc.number_key" preferences.
 */
public class NumberChooseWindow {
	private Context context;
	private LayoutInflater inflater;
	/**当前是拨号还是短信,1是拨号*/
	public final static int DIAL_TYPE = 1;
	public final static int SMS_TYPE = 2;
	/**
	 * DIAL_TYPE makes a tap write the dial key. Any other value, SMS_TYPE included, writes the SMS
	 * key.
	 */
	private int type;
	/**
	 * Null until one of the show*PopWindow methods runs, and dismiss, show and showDialPopup need
	 * it set.
	 */
	public PopupWindow popupWindow;
	private InumberChange listener;
	private SharedPreferences pref;
	
	/**
	 * Replaced by a new list on every rebuild. The adapter reads this field on each call, so it
	 * always sees the latest list.
	 */
	private List<NumberInfo> numberList;
	/**
	 * Column order matters: index 0 is read as the number and index 1 as order_id.
	 */
	private String[] projection = { "phone_number",
			"order_id" };

	/**
	 * Stores type, context and preferences first, because the adapter and the list builders read
	 * those fields. The list here is always built from the dial choice, whatever type is passed.
	 */
	public void showPopWindow(final Context context, View dialView, int type, int off) {
		this.type = type;
		this.context = context;
		pref = context.getSharedPreferences("com.renralia.cmcc.number_key",
				Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.number_choose_window,
				null);
		ListView v = (ListView) view.findViewById(R.id.number_list);
		initDialData();
		v.setAdapter(new NumberAdapter());
		// Fixed width of 300 pixels, height wrapping the rows. The last argument makes the popup
		// focusable.
		popupWindow = new PopupWindow(view, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the popup on platforms
		// that need one for that.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		showDialPopup(dialView, off);
	}

	private class NumberAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return numberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses the recycled row when one is given. Each row is bound again and its click
			// listener replaced.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.number_choose_item,
						null);
			}
			final NumberInfo info = numberList.get(position);
			TextView summaryTv = (TextView) convertView.findViewById(R.id.sumary);
			TextView numberTv = (TextView) convertView.findViewById(R.id.number);
			ImageView checkImage = (ImageView) convertView
					.findViewById(R.id.check_view);
			summaryTv.setText(info.getSumary());
			numberTv.setText(info.getNumber());
			
			// Fixed rows carry a null number, so their number line is hidden.
			if(TextUtils.isEmpty(info.getNumber())){
				numberTv.setVisibility(View.GONE);
			}else{
				numberTv.setVisibility(View.VISIBLE);
			}
			
			if (info.isDefaultDial()) {
				checkImage.setVisibility(View.VISIBLE);
			} else {
				checkImage.setVisibility(View.INVISIBLE);
			}
			convertView.findViewById(R.id.layout_content).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Saves the row's describe value, then rebuilds the list from the
							// saved preference so the check follows the new choice.
							if (type == DIAL_TYPE) {// 拨号类型
								Utils.insertChooseDialNumber(context,
										numberList.get(position).getDescribe());
								initDialData();
							} else {
								Utils.insertChooseSmsNumber(context,
										numberList.get(position).getDescribe());
								initSmsData();
							}
							// The popup is dismissed before onChange, so the listener sees it
							// already closed.
							popupWindow.dismiss();
							if (listener != null) {
								listener.onChange();
							}
						}
					});
			return convertView;
		}
	}

	/*
	 * 
	 * 按SharedPreferences中保存的选择重建拨号号码列表
	 */
	private void initDialData() {
		// Starts a fresh list, and initSubNumberData adds both the fixed rows and the sub rows to
		// it.
		numberList = new ArrayList<NumberInfo>();
		String chooseNumber = getChooseNumber();
		initSubNumberData(chooseNumber);
	}

	/**
	 * Sets up the popup like showPopWindow, but from the SMS choice and without showing it. Call
	 * show with an anchor view afterwards.
	 */
	public void showSmsPopWindow(final Context context, int type) {
		this.type = type;
		this.context = context;
		pref = context.getSharedPreferences("com.renralia.cmcc.number_key",
				Context.MODE_PRIVATE);
		inflater = LayoutInflater.from(context);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.number_choose_window,
				null);
		ListView v = (ListView) view.findViewById(R.id.number_list);
		initSmsData();
		v.setAdapter(new NumberAdapter());
		popupWindow = new PopupWindow(view, 300,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	private void initSmsData() {
		numberList = new ArrayList<NumberInfo>();
		String chooseNumber = getSmsChooseNumber();
		Log.e("xxx", "initData  Sms chooseNumber=" + chooseNumber);
		// The main-number row with describe "2" always comes first in the SMS list, and no "1" row
		// is offered.
		numberList.add(new NumberInfo(context.getString(R.string.main_number_dial), null, "2", "2".equals(chooseNumber)));
		initSmsSubNumberData(chooseNumber);
	}
	
	/**
	 * Adds the fixed dial rows, then one row per sub number in ascending order_id. Example: with
	 * two sub numbers and saved choice "2", the rows are ask ("1"), main ("2", checked), then both
	 * sub numbers. With no sub numbers, only the main row appears.
	 */
	private void initSubNumberData(String choosedNumber) {
		Cursor result = context.getContentResolver().query(
				CmccNumberProvider.URI_SUB_NUMBER, projection, null, null, "order_id asc");
		if (result != null) {
			try {
				if (result.getCount() != 0 ) {//返回有子号码
					numberList.add(new NumberInfo(context.getString(R.string.ask_dial), null, "1", "1".equals(choosedNumber)));
					numberList.add(new NumberInfo(context.getString(R.string.main_number_dial), null, "2", "2".equals(choosedNumber)));
				} else {
					// With no sub numbers the main row is always checked, since no other row
					// exists to match the saved value.
					numberList.add(new NumberInfo(context.getString(R.string.main_number_dial), null, "2", true));
				}	
				if (result.moveToFirst()) {
					do {
						// Each sub row uses its phone number as both number and describe, so
						// choosing it saves the number itself. Its summary is the auxiliary_dial
						// text formatted with order_id.
						String number = result.getString(0);
						numberList.add(new NumberInfo(String.format(
								context
										.getString(R.string.auxiliary_dial),
								result.getInt(1)), number, number, choosedNumber
										.equals(number)));
					} while (result.moveToNext());
				}
			} finally {
				result.close();
			}
		}
	}

	/**
	 * Adds only the sub-number rows, in the same shape as initSubNumberData. initSmsData adds the
	 * main row before calling it.
	 */
	private void initSmsSubNumberData(String choosedNumber) {
		Cursor result = context.getContentResolver().query(
				CmccNumberProvider.URI_SUB_NUMBER, projection, null, null, "order_id asc");
		if (result != null) {
			try {
				if (result.moveToFirst()) {
					do {
						String number = result.getString(0);
						numberList.add(new NumberInfo(String.format(
								context
										.getString(R.string.auxiliary_dial),
								result.getInt(1)), number, number, choosedNumber
										.equals(number)));
					} while (result.moveToNext());
				}
			} finally {
				result.close();
			}
		}
	}

	/**
	 * 获取当前选择的是拨号还是副号码，默认是主号
	 * @return
	 */
	private String getChooseNumber() {
		// Uses the same key and "2" default as Utils.getDialMode.
		return pref.getString("pref_number_choose",
				"2");
	}

	private String getSmsChooseNumber() {
		return pref.getString("pref_number_sms_choose",
				"2");
	}

	/**
	 * Requires one of the show*PopWindow methods to have run first.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Null-safe, so it can be called before any popup has been built.
	 */
	public boolean isShowing() {
		if (popupWindow == null) {
			return false;
		}
		return popupWindow.isShowing();
	}

	/**
	 * 显示拨号弹框
	 * 
	 * @param view
	 */
	public void showDialPopup(View view, int off) {
		// The popup is placed from the bottom-right of the window and raised by the anchor's
		// height plus off. Example: a 120-pixel anchor with off 20 puts it 140 pixels above the
		// bottom.
		int[] location = new int[2];
		view.getLocationInWindow(location); // 获得在窗口中的坐标
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0,
				view.getHeight() + off);
	}

	public void show(View view) {
		// Drops the popup directly under view, with no offset.
		popupWindow.showAsDropDown(view, 0, 0);
	}

	public void setNumberChange(InumberChange listener) {
		this.listener = listener;
	}

	/**
	 * Called after a tap has saved the new choice and dismissed the popup.
	 */
	public static interface InumberChange {
		public void onChange();
	}

	
}
