/*
 * Shows one SMS conversation with the number passed in the intent and lets the user reply through
 * the main number or an auxiliary one. The intent extras fill the address, display name and order,
 * and initView builds the list adapter and marks the session as shown. Each resume posts message
 * 43, and an observer on the SMS URI posts 43 again on every change. handleMessage answers 43 by
 * reloading the list through changeAdapter, or by closing the screen once a reply has gone out
 * under a different order. A second observer, on the sub-number URI, keeps the chooser label
 * current.
 */
package com.renralia.cmcc.number.mms.zj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.util.SmsSendUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.renralia.cmcc.number.view.NumberChooseWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZjMmsSessionAct extends BaseAct implements Handler.Callback,
		View.OnClickListener {
	private MessageBoxListAdapter messageBoxListAdapter;
	private List<MessageBean> messageList = null;
	private Context mContext;
	private ListView talkView;
	private String address;
	private EditText neirong;
	private Button fasong;
	private String smsInfo;
	private String addressName;
	private boolean flagMms;
	private int orderType;
	private LinearLayout llSms;
	private String send_type_sms = "";
	private TextView numberChooseText;
	/**
	 * Keeps a field's hint out of the way while it is focused: gaining focus moves the hint into
	 * the view's tag and blanks it, and losing focus puts the tag back as the hint. So the tag
	 * holds the hint only after a focus gain.
	 */
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText textView = (EditText) v;
			String hint;
			if (hasFocus) {
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
			} else {
				hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};
	private Handler handler;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_messageboxlist);
		mContext = this;
		handler = new Handler(this);
		SysApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		fasong = (Button) findViewById(R.id.fasong);
		neirong = (EditText) findViewById(R.id.neirong);
		llSms = (LinearLayout) findViewById(R.id.ll_choosenumber_sms);
		talkView = (ListView) findViewById(R.id.list);
		numberChooseText = (TextView) findViewById(R.id.number_choose_sms_text);
		llSms.setOnClickListener(this);
		neirong.setOnFocusChangeListener(onFocusAutoClearHintListener);

		getIntentData();

		// A name is looked up from the number only when no nickName extra came in. The title falls
		// back to the raw address when the lookup finds nothing.
		if (Utils.isNull(addressName)) {
			addressName = Tools.queryNameByNum(mContext, address);
		}
		setContentTitle((Tools.isNull(addressName) ? address : addressName));

		fasong.setOnClickListener(this);
		updateNumberChooseText();
		showOrHideVice();
		messageList = new ArrayList<MessageBean>();
		messageBoxListAdapter = new MessageBoxListAdapter(mContext, messageList);
		talkView.setAdapter(messageBoxListAdapter);
		DBManager.updateSessionShow(mContext.getContentResolver(), address,
				orderType);
	}

	private void getIntentData() {
		address = getIntent().getStringExtra("phone");
		addressName = getIntent().getStringExtra("nickName");
		orderType = getIntent().getIntExtra("order", 0);
		flagMms = getIntent().getBooleanExtra("Mms", false);
	}

	/**
	 * The chooser row is shown only when the provider holds at least one sub-number row. If the
	 * query returns null, the visibility set by the layout is left as it is.
	 */
	private void showOrHideVice() {
		String[] projections = { "phone_number", "order_id" };
		Cursor cursor = getContentResolver().query(CmccNumberProvider.URI_SUB_NUMBER,
				projections, null, null, "order_id asc");
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				llSms.setVisibility(View.VISIBLE);
			} else {
				llSms.setVisibility(View.GONE);
			}
			cursor.close();
		}
	}

	/**
	 * Mode "2" gives the main-number label. Any other mode is mapped to a sub index, for example
	 * index 1 gives auxiliary_dial formatted with 1. An index of -1, or an empty result, falls
	 * back to the main-number label.
	 */
	private void updateNumberChooseText() {
		String sendMode = Utils.getSmsMode(this);
		String text = null;
		// "2" selects the main number
		if (sendMode.equals("2")) {
			text = getString(R.string.main_number_dial);
		} else {
			int subIndex = Utils.getSubIndex(this, sendMode);
			if (subIndex != -1) {
				text = String.format(getString(R.string.auxiliary_dial),
						subIndex);
			}
		}
		if (TextUtils.isEmpty(text)) {
			text = getString(R.string.main_number_dial);
		}
		numberChooseText.setText(text);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This loads the conversation on every resume, because the observer registered next only
		// reports later changes.
		handler.sendEmptyMessage(43);
		getContentResolver().registerContentObserver(
				CmccNumberProvider.URI_SUB_SMS, true,
				smsObserver);
		MobclickAgent.onPageStart("ZjMmsSessionAct"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		mContext.getContentResolver().registerContentObserver(
				CmccNumberProvider.URI_SUB_NUMBER, true,
				viceObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		mContext.getContentResolver().unregisterContentObserver(viceObserver);
		getContentResolver().unregisterContentObserver(smsObserver);
		MobclickAgent.onPageEnd("ZjMmsSessionAct");
		MobclickAgent.onPause(this);
	}

	/**
	 * The old list is cleared and then replaced by a fresh query result. Selecting position size()
	 * scrolls to the newest message.
	 */
	private void changeAdapter(String address, int id) {
		messageList.clear();
		messageList = DBManager.querysmsConversation(mContext
				.getContentResolver(), address, id);
		messageBoxListAdapter.changeList(messageList);
		talkView.setSelection(messageList.size());
	}

	/**
	 * 短信库监控
	 */
	private ContentObserver smsObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (handler != null) {
				handler.sendEmptyMessage(43);
			}
		}
	};
	/**
	 * -100 is a marker meaning no reply has been sent from this screen yet.
	 */
	private int notOrder = -100;
	private int newOrderType = notOrder;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// reload the conversation
		case 43:
			if (address != null) {
				// The list is reloaded when nothing has been sent yet or the send used the order
				// the screen was opened with; otherwise the screen closes. For example, opened
				// with order 0 and sent through sub index 2: newOrderType is 2, which is not 0, so
				// the next SMS change calls finish().
				if (newOrderType == notOrder) {
					changeAdapter(address, orderType);
				} else if (newOrderType == orderType) {
					changeAdapter(address, orderType);
				} else {
					finish();
				}
			}

			break;

		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Nulling the handler makes any later smsObserver callback skip posting.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fasong:
			// Mode "2" gives 0, and a sub index of 0 or less (including -1) also gives 0. A
			// positive index strips the first six characters when Utils.isContainVice matches, and
			// this rewrites the address field itself, so later reloads query the shortened number.
			int order = 0;
			String sendMode = Utils.getSmsMode(mContext);
			if (sendMode.equals("2")) {
				order = 0;
			} else {
				order = Utils.getSubIndex(mContext, sendMode);
				if (order <= 0) {
					order = 0;
				} else if (Utils.isContainVice(address)) {
					address = address.substring(6);
				}
			}

			smsInfo = neirong.getText().toString();

			boolean sendSuccess = SmsSendUtils.sendMessage(mContext, address,
					addressName, smsInfo, order, order, this, false);
			if (sendSuccess) {
				newOrderType = order;
				neirong.setText("");
			}

			break;
		case R.id.ll_choosenumber_sms:
			if (Tools.isFastDoubleClick()) {
				return;
			}
			// The window is built, and showSmsPopWindow is called, only on the first click. Later
			// clicks toggle it: dismiss it if it is showing, otherwise show it at bottom-left of
			// llSms, raised by the row height plus 10.
			if (numberChooseWindow == null) {
				numberChooseWindow = new NumberChooseWindow();
				numberChooseWindow
						.setNumberChange(new NumberChooseWindow.InumberChange() {

							@Override
							public void onChange() {
								updateNumberChooseText();
							}
						});
				numberChooseWindow.showSmsPopWindow(this, 2);
			}

			if (numberChooseWindow.isShowing()) {
				numberChooseWindow.dismiss();
			} else {
				numberChooseWindow.popupWindow.showAtLocation(llSms,
						Gravity.BOTTOM | Gravity.LEFT, 0, llSms.getHeight() + 10);
			}

			break;

		default:
			break;
		}

	}

	private NumberChooseWindow numberChooseWindow;
	/**
	 * Any change under the sub-number URI refreshes only the chooser label. The row's visibility
	 * is not recomputed here.
	 */
	private ContentObserver viceObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateNumberChooseText();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The session is updated before leaving, as it was on open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DBManager.updateSessionShow(mContext.getContentResolver(), address,
					orderType);
		}
		return super.onKeyDown(keyCode, event);
	}

}
