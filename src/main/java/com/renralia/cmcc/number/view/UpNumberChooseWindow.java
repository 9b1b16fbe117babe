/*
 * A popup that lists an "all sub numbers" row followed by each sub number from the provider in
 * ascending order_id. It reports the tapped row's order to an InumberOnClick listener, with -1 for
 * the "all" row. showPopWindow builds the list and popup and dims the host activity window to 0.7
 * alpha. show then drops the popup below an anchor, and the dismiss listener restores full
 * opacity. A tap only reports the order, so closing the popup is left to the caller through
 * dismiss.
 */
package com.renralia.cmcc.number.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.phone.bean.NumberInfo;

import java.util.ArrayList;
import java.util.List;

public class UpNumberChooseWindow {
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Null until showPopWindow runs, and dismiss, isShowing and show all depend on it.
	 */
	private PopupWindow popupWindow;
	private List<NumberInfo> numberList;
	private InumberOnClick listener;
	private String[] projection = { "phone_number",
			"order_id" };
	/**
	 * Dims the activity window as soon as the popup is built, before show is called. The alpha is
	 * restored only when this popup is dismissed.
	 */
	public void showPopWindow(final Activity context, View downView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		LayoutInflater mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mLayoutInflater.inflate(R.layout.up_number_choose_window,
				null);
		ListView v = (ListView) view.findViewById(R.id.number_list);
		initData();
		v.setAdapter(new NumberAdapter());
		// Fixed width of 200 pixels, height wrapping the rows, focusable.
		popupWindow = new PopupWindow(view, 200, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = 0.7f;
		context.getWindow().setAttributes(lp);
		// The background drawable lets outside touches dismiss the popup, which also triggers the
		// alpha restore below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = context.getWindow()
						.getAttributes();
				lp.alpha = 1.0f;
				context.getWindow().setAttributes(lp);
			}
		});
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
			// Recycled rows are bound again and given a fresh click listener each time.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.up_number_choose_item,
						null);
			}
			final NumberInfo info = numberList.get(position);
			TextView summaryTv = (TextView) convertView.findViewById(R.id.sumary);
			TextView number = (TextView) convertView
					.findViewById(R.id.number);
			summaryTv.setText(info.getSumary());
			number.setText(info.getNumber());
			convertView.findViewById(R.id.layout_content).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The order comes from the captured info: order_id for sub rows, -1
							// for the "all" row.
							int order = info.getOrder();
							if (listener != null) {
								listener.onClick(order);
							}
						}
					});
			return convertView;
		}
	}

	private void initData() {
		numberList = new ArrayList<NumberInfo>();
		// Sub rows are added first and the "all" row is inserted at index 0 afterwards, so it
		// stays on top.
		initSubNumberData();
		numberList
				.add(0, new NumberInfo(String.format(context.getString(R.string.all_sub_number)), "", -1));
	}

	private void initSubNumberData() {
		Cursor result = context.getContentResolver().query(
				CmccNumberProvider.URI_SUB_NUMBER, projection, null, null, "order_id asc");
		if (result != null) {
			try {
				if (result.moveToFirst()) {
					do {
						String number = result.getString(0);
						// order_id is read once for the stored order, and the summary formats the
						// same column again.
						int order = result.getInt(1);
						numberList.add(new NumberInfo(String.format(
								context
										.getString(R.string.auxiliary_dial),
								result.getInt(1)), number, order));
					} while (result.moveToNext());
				}
			} finally {
				result.close();
			}
		}
	}
	public void dismiss(){
		popupWindow.dismiss();
	}
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	public void show(View view){
		// Drops the popup 5 pixels below the anchor.
		popupWindow.showAsDropDown(view, 0, 5);
	}

	private void updateData() {
		initData();
	}
	public void setListener(InumberOnClick listener){
		this.listener = listener;
	}
	public static interface InumberOnClick{
		public void onClick(int order);
	}
}
