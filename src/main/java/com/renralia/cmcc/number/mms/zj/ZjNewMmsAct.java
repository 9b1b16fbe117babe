/*
 * Composes a new SMS: the recipient comes from intent extras, a contact picked in HomeContactAct,
 * or a T9 search over the contact list cached in SysApplication. The message is then sent through
 * the main or an auxiliary number. Once an address is set, every SMS-provider change posts message
 * 43 to the static handler, which reloads the conversation. After a successful send, that reload
 * also marks the session as shown, once. dumpFlag records that etPhone holds a resolved contact
 * rather than typed digits, and any key event on the field clears it together with the address.
 */
package com.renralia.cmcc.number.mms.zj;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.phone.dial.adapter.T9Adapter;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.SmsSendUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.renralia.cmcc.number.view.NumberChooseWindow;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZjNewMmsAct extends BaseAct implements View.OnClickListener,
		Handler.Callback, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener {
	private MessageBoxListAdapter messageBoxListAdapter;
	private List<MessageBean> messageList = null;
	private ListView talkView;
	private String address;
	private EditText etSendInfo;
	private Button fasong;
	private String smsInfo;
	private LinearLayout bottomLL;

	private ListView searchListView;
	private String phone;
	private String nickName;
	private PendingIntent singleSendPI;
	private PendingIntent singleDeliverPI;
	private PendingIntent doublesendPend;
	private PendingIntent doubledeliverPend;
	/**
	 * True while etPhone shows a chosen contact or passed-in number. It is handed to the T9 filter
	 * and reset to false by onKey.
	 */
	private boolean dumpFlag = false;
	private LinearLayout addContactll;
	private Button add_btn;
	private EditText etPhone;
	private int orderType;
	private String send_type_sms = "";
	private Context mContext;
	/**
	 * Set by a successful send and consumed by the next message 43, so updateSessionShow runs once
	 * per send.
	 */
	private boolean isSend = false;
	/**
	 * Static so other code can post to it. It is set in onCreate and nulled in onDestroy, so
	 * senders must check for null. Here it answers 43, 9 and 57.
	 */
	public static Handler handler;
	private LinearLayout llSms;
	private TextView numberChooseText;
	private NumberChooseWindow numberChooseWindow;
	private SysApplication application;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);

		setContentTitle(R.string.mms_new_sms_title);
		mContext = this;
		handler = new Handler(this);
		application = SysApplication.getInstance();
		SysApplication.getInstance().addActivity(this);
		isSend = false;

		initView();
	}

	private void initView() {
		searchListView = (ListView) findViewById(R.id.search_list);
		talkView = (ListView) findViewById(R.id.list);
		etSendInfo = (EditText) findViewById(R.id.neirong);
		bottomLL = (LinearLayout) findViewById(R.id.bottom_ll);
		addContactll = (LinearLayout) findViewById(R.id.add_contact_ll);
		add_btn = (Button) findViewById(R.id.add_btn);
		etPhone = (EditText) findViewById(R.id.et_phone);
		fasong = (Button) findViewById(R.id.fasong);
		llSms = (LinearLayout) findViewById(R.id.ll_choosenumber_new_sms);
		numberChooseText = (TextView) findViewById(R.id.number_choose_new_sms_text);

		add_btn.setOnClickListener(this);
		llSms.setOnClickListener(this);

		etPhone.setOnKeyListener(this);
		etPhone.setOnTouchListener(this);
		fasong.setOnClickListener(this);
		etPhone.addTextChangedListener(textWatcher);
		etSendInfo.setOnFocusChangeListener(this);
		etPhone.setOnFocusChangeListener(this);

		getIntentData();

		if (Utils.isNull(nickName)) {
			nickName = Tools.queryNameByNum(mContext, phone);
		}
		getNum(nickName, phone);
		searchListView.setVisibility(View.GONE);
		talkView.setVisibility(View.VISIBLE);
		showOrHideVice();
		updateNumberChooseText();
		messageList = new ArrayList<MessageBean>();
		messageBoxListAdapter = new MessageBoxListAdapter(mContext, messageList);
		talkView.setAdapter(messageBoxListAdapter);
		talkView.setDivider(null);
	}

	private void getIntentData() {
		phone = getIntent().getStringExtra("phone");
		nickName = getIntent().getStringExtra("nickName");
	}

	/**
	 * The display text prefers the nickname, and address is set to phone in both branches. The
	 * length filter caps the field at the shown text, so a 5-character name allows at most 5
	 * characters until onKey lifts the cap. When both values are empty, address keeps its old
	 * value and only dumpFlag is cleared.
	 */
	private void getNum(String nickName, String phone) {

		if (!Tools.isNull(nickName)) {
			etPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					nickName.length()) });
			etPhone.setText(nickName);
			address = phone;
			dumpFlag = true;
			etPhone.setCursorVisible(false);
		} else if (!Tools.isNull(phone)) {
			etPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					phone.length()) });
			etPhone.setText(phone);
			address = phone;
			dumpFlag = true;
			etPhone.setCursorVisible(false);
		} else {
			dumpFlag = false;
		}
		// Puts the cursor after the filled text. When nothing was filled, this moves it to the end
		// of what is already there.
		etPhone.setSelection(etPhone.getText().length());

	}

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
	 * Request 100 matches the startActivityForResult call in onClick. super is only called for
	 * RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// contact picked from HomeContactAct
			case 100:
				String phone = data.getStringExtra("phone");
				String nickName = data.getStringExtra("nickName");

				getNum(nickName, phone);
				searchListView.setVisibility(View.GONE);
				talkView.setVisibility(View.VISIBLE);
				etPhone.setCursorVisible(false);
				break;

			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * The query uses the orderType field, which stays at its default of 0 until a send sets it.
	 */
	private void changeAdapter(String address) {
		messageList.clear();
		messageList = DBManager.querysmsConversation(mContext
				.getContentResolver(), address, orderType);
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
	 * Mode "2" gives 0, and a sub index of -1 gives 0. Any other index, including 0, is passed on
	 * unchanged as order.
	 */
	private void sendSms() {

		int order = 0;
		String sendMode = Utils.getSmsMode(this);
		// "2" selects the main number
		if (sendMode.equals("2")) {
			order = 0;
		} else {
			order = Utils.getSubIndex(this, sendMode);
		}
		if (order == -1) {
			order = 0;
		}
		sendSms(order);
	}

	private void sendSms(int order) {

		searchListView.setVisibility(View.GONE);
		talkView.setVisibility(View.VISIBLE);
		// Typed text becomes the address only when no contact or number was resolved into the
		// field.
		if (Tools.isNull(address)) {
			address = etPhone.getText().toString().trim();
		}
		String smsInfo = etSendInfo.getText().toString();

		String addressName = Tools.queryNameByNum(mContext, address);

		int sendOrder = 0;
		String sendMode = Utils.getSmsMode(mContext);
		// sendOrder is recomputed from the current mode, -1 falling back to 0 as well. It is
		// sendOrder, not order, that becomes orderType after a successful send.
		if (sendMode.equals("2")) {
			sendOrder = 0;
		} else {
			sendOrder = Utils.getSubIndex(mContext, sendMode);
			if (sendOrder <= 0) {
				sendOrder = 0;
			} else if (Utils.isContainVice(address)) {
				address = address.substring(6);
			}
		}

		// sendOrder clamps every value of 0 or less to 0, while order only maps -1 to 0. So the
		// two can differ when getSubIndex returns another non-positive value.
		boolean sendSmsSuccess = SmsSendUtils.sendMessage(mContext, address,
				addressName, smsInfo, sendOrder, order, this, true);
		if (sendSmsSuccess) {
			// orderType now matches the channel just used, so the reload and updateSessionShow
			// triggered by the next SMS change query that order.
			orderType = sendOrder;
			isSend = true;
			talkView.setVisibility(View.VISIBLE);
			addContactll.setVisibility(View.GONE);
			searchListView.setVisibility(View.GONE);
			(getConTitle()).setText((Tools.isNull(addressName) ? address
					: addressName));
			etSendInfo.setText("");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// No message 43 is posted here, so the list first fills when the SMS provider reports a
		// change.
		getContentResolver().registerContentObserver(
				CmccNumberProvider.URI_SUB_SMS, true, smsObserver);
		MobclickAgent.onPageStart("ZjNewMmsAct"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		mContext.getContentResolver().registerContentObserver(
				CmccNumberProvider.URI_SUB_NUMBER, true
				, viceObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		getContentResolver().unregisterContentObserver(smsObserver);
		mContext.getContentResolver().unregisterContentObserver(viceObserver);
		MobclickAgent.onPageEnd("ZjNewMmsAct");
		MobclickAgent.onPause(this);
	}

	private ContentObserver viceObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			updateNumberChooseText();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_btn:
			Intent intent = new Intent(this, HomeContactAct.class);
			intent.putExtra(Constant.CONTACT_TYPE,
					Constant.CHOSE_CONTACT);
			startActivityForResult(intent, 100);
			break;

		case R.id.fasong:
			sendSms();

			break;
		case R.id.ll_choosenumber_new_sms:
			if (Tools.isFastDoubleClick()) {
				return;
			}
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
				Log.d("ZLM", "showSmsPopWindow");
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

	private void updateNumberChooseText() {
		String sendMode = Utils.getSmsMode(this);
		String text = null;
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
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// reload the conversation
		case 43:
			// updateSessionShow runs only on the first reload after a send, because isSend is
			// cleared straight away.
			if (!Tools.isNull(address)) {
				if (isSend) {
					DBManager.updateSessionShow(mContext.getContentResolver(),
							address, orderType);
					isSend = false;
				}
				changeAdapter(address);
			}
			break;


		case 9:
			// msg.obj must be an Integer, or the cast throws.
			int counts = (Integer) msg.obj;
			Utils.showToast(mContext, counts);
			break;
		case 57:
			List datas = (List) msg.obj;
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	/**
	 * The search list replaces the conversation only while the cached contact list is non-empty
	 * and the text is non-empty; otherwise the conversation view comes back.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		private T9Adapter t9Adapter;
		private int presentSize;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (application.getContactBeanList() != null
					&& application.getContactBeanList().size() >= 1
					&& !"".equals(s.toString())) {
				Log.e("YD", dumpFlag + "============");
				searchListView.setVisibility(View.VISIBLE);
				talkView.setVisibility(View.GONE);
				// The adapter is created on the first qualifying change. presentSize starts at 0
				// and is only set in the else branch. With N contacts, the second change sees 0 ≠
				// N, reassigns and stores N; after that it reassigns only when the cached list
				// size changes.
				if (t9Adapter == null) {
					t9Adapter = new T9Adapter(mContext);
					t9Adapter.assignment(application.getContactBeanList());
					searchListView.setTextFilterEnabled(true);
				} else {
					if (presentSize != application.getContactBeanList().size()) {
						t9Adapter.assignment(application.getContactBeanList());
					}
					presentSize = application.getContactBeanList().size();
				}

				// The filter is given dumpFlag. The click listener is installed again on every
				// text change.
				t9Adapter.getFilter(dumpFlag).filter(s);

				searchListView.setAdapter(t9Adapter);
				searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A tapped contact overwrites nickName and phone, and getNum then sets the
						// address and caps the field length.
						ContactBean cb = t9Adapter.getItem(position);
						nickName = cb.getDisplayName();
						phone = cb.getPhoneNum();
						dumpFlag = true;
						getNum(nickName, phone);

						searchListView.setVisibility(View.GONE);
						talkView.setVisibility(View.VISIBLE);
					}
				});

			} else {
				talkView.setVisibility(View.VISIBLE);
				searchListView.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Focusing etPhone blanks its hint and shows the search list, while focusing the message field
	 * hides the search list. Losing focus restores each field's hint from resources.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.et_phone:
			if (hasFocus) {
				((EditText) v).setHint("");
				searchListView.setVisibility(View.VISIBLE);
			} else {
				((EditText) v).setHint(R.string.sms_add_contact);
			}
			break;
		case R.id.neirong:
			if (hasFocus) {
				((EditText) v).setHint("");
				searchListView.setVisibility(View.GONE);
			} else {
				((EditText) v).setHint(R.string.mms_edit_hint);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Any key event on the focusable field drops the resolved recipient: dumpFlag and address
		// are cleared, and the length cap set by getNum is raised to 100 so typing is no longer
		// limited to the name length.
		if (etPhone.isFocusable()) {
			dumpFlag = false;
			address = "";
			etPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					100) });
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			etPhone.setCursorVisible(true);
		}
		// Returning false lets the key still reach the field.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		etPhone.setCursorVisible(true);
		// Returning false keeps the default touch handling, such as focusing and placing the
		// cursor.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Spaces and hyphens are removed before the update, so "12-34 56" becomes "123456". An
			// empty address skips the update.
			if (!TextUtils.isEmpty(address)) {
				DBManager.updateSessionShow(mContext.getContentResolver(),
						address.replace(" ", "").replace("-", ""), orderType);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
