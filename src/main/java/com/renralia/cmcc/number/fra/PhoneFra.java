package com.renralia.cmcc.number.fra;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.MainAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.dialog.RegisterDialog;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.phone.dial.adapter.DialCallLogAdapter;
import com.renralia.cmcc.number.phone.dial.adapter.T9Adapter;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.renralia.cmcc.number.view.NumberChooseWindow;

import java.util.List;
import java.util.Map;

/**
 * 拨号fragment：拨号盘、T9搜索联系人、通话记录（全部/未接）及其编辑删除
 */
public class PhoneFra extends Fragment implements View.OnClickListener, Handler.Callback {

	/**
	 * T9Service posts 53 after reloading all calls and 54 after reloading missed calls. Null
	 * until the first onCreateView and again after onDestroy.
	 */
	public static Handler handler = null;
	/** Same column order as DialCallLogAdapter's ID, DATE, NUMBER, TYPE and NAME. */
	private static final String[] PROJECTION = { Calls._ID, Calls.DATE, Calls.NUMBER, Calls.TYPE, Calls.CACHED_NAME };
	private View rootView;
	private Context mContext;
	/** 号码输入框 */
	private EditText phoneView;
	private ListView mListView;
	/** 当前拨号方式 */
	private TextView tvNumberChoose;
	private View mllAllPhone;
	private View mllMissingPhone;
	/** 打开编辑模式 */
	private View mllEdit;
	/** 取消编辑模式 */
	private View mllCanle;
	private View mllSelect;
	/** 编辑模式下删除栏 */
	private View mllSelectDelete;
	/** 拨号盘，编辑模式下隐藏 */
	private View mKeyboard;
	private TextView mTvAllSelect;
	private DialCallLogAdapter mAdapter;
	private T9Adapter t9Adapter;
	private NumberChooseWindow numberChooseWindow;
	private RegisterDialog registerDialog;
	/** true时显示未接来电，false时显示全部通话 */
	private boolean isMissed = false;
	private boolean isEdit = false;
	//选择全选   反选  操作
	private boolean isEditAllItemSelect = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		handler = new Handler(this);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_phone_dial_page, null);
			initView(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		phoneView = (EditText) view.findViewById(R.id.phoneView);
		mListView = (ListView) view.findViewById(R.id.call_log_list);
		tvNumberChoose = (TextView) view.findViewById(R.id.number_choose_text);
		mllAllPhone = view.findViewById(R.id.ll_all_phone);
		mllMissingPhone = view.findViewById(R.id.ll_missing_phone);
		mllEdit = view.findViewById(R.id.ll_edit);
		mllCanle = view.findViewById(R.id.ll_canle);
		mllSelect = view.findViewById(R.id.ll_all_select);
		mllSelectDelete = view.findViewById(R.id.ll_select_delete);
		mKeyboard = view.findViewById(R.id.bohaopan);
		mTvAllSelect = (TextView) view.findViewById(R.id.tv_all_select);

		// The keys show the character they type, so one listener serves all twelve.
		int[] ids = { R.id.dialNum0, R.id.dialNum1, R.id.dialNum2, R.id.dialNum3, R.id.dialNum4, R.id.dialNum5,
				R.id.dialNum6, R.id.dialNum7, R.id.dialNum8, R.id.dialNum9, R.id.dialx, R.id.dialj, R.id.delete,
				R.id.LinearCall, R.id.ll_choosenumber, R.id.ll_contact, R.id.ll_all_phone, R.id.ll_missing_phone,
				R.id.ll_edit, R.id.ll_canle, R.id.ll_all_select, R.id.ll_select_delete };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		// The keypad is the only input, so the system keyboard stays hidden.
		Utils.hideSoftInput(phoneView, getActivity());
		phoneView.addTextChangedListener(textWatcher);
		mllAllPhone.setSelected(true);

		mAdapter = new DialCallLogAdapter(mContext, null, 0);
		mAdapter.setmyOnItemClickListener(new DialCallLogAdapter.myOnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Cursor cursor = mAdapter.getCursor();
				if (cursor != null && cursor.moveToPosition(position)) {
					dial(cursor.getString(DialCallLogAdapter.NUMBER));
				}
			}
		});
		mListView.setAdapter(mAdapter);
		// Only T9 rows use this; call log rows handle their own taps.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (mListView.getAdapter() == t9Adapter) {
					phoneView.setText(t9Adapter.getItem(position).getPhoneNum());
					phoneView.setSelection(phoneView.getText().length());
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The call log and the dial choice may have changed while another screen was shown.
		setAdapterData();
		updateNumberChooseText();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 53:
			if (!isMissed) {
				setAdapterData();
			}
			break;
		case 54:
			if (isMissed) {
				setAdapterData();
			}
			break;
		}
		return false;
	}

	/**
	 * Queries all calls or only missed ones, newest first. An empty result while editing leaves
	 * edit mode, as after deleting every entry.
	 */
	private void setAdapterData() {
		String selection = isMissed ? Calls.TYPE + "=?" : null;
		String[] selectionArgs = isMissed ? new String[] { String.valueOf(Calls.MISSED_TYPE) } : null;
		Cursor cursor = mContext.getContentResolver().query(Calls.CONTENT_URI, PROJECTION, selection,
				selectionArgs, Calls.DEFAULT_SORT_ORDER);
		if (cursor == null || cursor.getCount() == 0) {
			if (isEdit) {
				cancelEdit();
			}
			mllEdit.setEnabled(false);
		} else {
			mllEdit.setEnabled(true);
		}
		mAdapter.changeCursor(cursor);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialNum0:
		case R.id.dialNum1:
		case R.id.dialNum2:
		case R.id.dialNum3:
		case R.id.dialNum4:
		case R.id.dialNum5:
		case R.id.dialNum6:
		case R.id.dialNum7:
		case R.id.dialNum8:
		case R.id.dialNum9:
		case R.id.dialx:
		case R.id.dialj:
			phoneView.append(((TextView) v).getText());
			break;
		case R.id.delete:
			Editable text = phoneView.getText();
			if (text.length() > 0) {
				text.delete(text.length() - 1, text.length());
			}
			break;
		case R.id.LinearCall:
			dial(phoneView.getText().toString());
			break;
		case R.id.ll_choosenumber:
			if (numberChooseWindow == null) {
				numberChooseWindow = new NumberChooseWindow();
				numberChooseWindow.setNumberChange(new NumberChooseWindow.InumberChange() {
					@Override
					public void onChange() {
						updateNumberChooseText();
					}
				});
			}
			// Raised by the tab bar's height so the popup sits just above the button.
			numberChooseWindow.showPopWindow(mContext, v, NumberChooseWindow.DIAL_TYPE,
					((MainAct) getActivity()).getTabWidgetHeight());
			break;
		case R.id.ll_contact:
			Intent intent = new Intent(mContext, HomeContactAct.class);
			intent.putExtra(Constant.CONTACT_TYPE, Constant.ALL_CONTACT);
			startActivity(intent);
			break;
		case R.id.ll_all_phone:
		case R.id.ll_missing_phone:
			// Tapping the tab that is already selected does nothing.
			if (!v.isSelected()) {
				isMissed = v.getId() == R.id.ll_missing_phone;
				mllAllPhone.setSelected(!isMissed);
				mllMissingPhone.setSelected(isMissed);
				setAdapterData();
			}
			break;
		case R.id.ll_edit:
			// Edit mode works on the call log, so any T9 search is cleared first.
			phoneView.setText("");
			editModeViewSatus(true);
			isEdit = true;
			mAdapter.setMode(1);
			mAdapter.notifyDataSetChanged();
			((MainAct) getActivity()).setHostVisable(false);
			break;
		case R.id.ll_canle:
			cancelEdit();
			break;
		case R.id.ll_all_select:
			if (isEditAllItemSelect) { //取消全选
				isEditAllItemSelect = false;
				mTvAllSelect.setText(R.string.activity_edit_call_log_select);
				mAdapter.cancelItem();
			} else { //全选
				isEditAllItemSelect = true;
				mTvAllSelect.setText(R.string.activity_edit_call_log_cancel_select);
				mAdapter.selectItem();
			}
			break;
		case R.id.ll_select_delete:
			// The states must be read before clearStates empties them. The reload shows what is
			// left.
			deleteCallLog();
			mAdapter.clearStates();
			setAdapterData();
			break;
		}
	}

	private void cancelEdit() {
		editModeViewSatus(false);
		mAdapter.setMode(0);
		mAdapter.clearStates();
		mAdapter.notifyDataSetChanged();
		mTvAllSelect.setText(R.string.activity_edit_call_log_select);
		isEditAllItemSelect = false;
		isEdit = false;
		((MainAct) getActivity()).setHostVisable(true);
	}

	/**
	 * Deletes every checked entry from the call log. The states map is keyed by the call's _id.
	 */
	private void deleteCallLog() {
		for (Map.Entry<String, Boolean> entry : mAdapter.getStates().entrySet()) {
			if (entry.getValue()) {
				mContext.getContentResolver().delete(Calls.CONTENT_URI, Calls._ID + "=?", new String[] { entry.getKey() });
			}
		}
	}

	private void editModeViewSatus(boolean edit) {
		mKeyboard.setVisibility(edit ? View.GONE : View.VISIBLE);
		mllEdit.setVisibility(edit ? View.GONE : View.VISIBLE);
		mllCanle.setVisibility(edit ? View.VISIBLE : View.GONE);
		mllSelect.setVisibility(edit ? View.VISIBLE : View.GONE);
		mllSelectDelete.setVisibility(edit ? View.VISIBLE : View.GONE);
		mllAllPhone.setEnabled(!edit);
		mllMissingPhone.setEnabled(!edit);
	}

	/**
	 * Dial mode "1" lets the user pick the line in SelectPhoneDiaLog. "2" dials from the main
	 * number. Any other value is a sub number, dialled with its order as "12583" + order + number;
	 * an unknown sub number (-1) falls back to the main number.
	 */
	private void dial(String number) {
		if (Tools.isNull(PreferenceUtils.getAuthcode(mContext))) {
			showRegisterDialog();
		} else if (Tools.isNull(number)) {
			Utils.showToast(mContext, R.string.not_phone);
		} else {
			String name = Tools.queryNameByNum(mContext, number);
			String mode = Utils.getDialMode(mContext);
			if (mode.equals("1")) {
				new CallPhoneUtils(mContext).callPhone(number, name);
			} else {
				int sub = 0;
				if (!mode.equals("2")) {
					sub = Utils.getSubIndex(mContext, mode);
				}
				if (sub == -1) {
					sub = 0;
				}
				new CallPhoneUtils(mContext).callPhone(number, name, sub);
			}
		}
	}

	/**
	 * The confirm button opens the login tab.
	 */
	private void showRegisterDialog() {
		registerDialog = new RegisterDialog(mContext, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				registerDialog.dismiss();
				((TabHost) getActivity().findViewById(android.R.id.tabhost)).setCurrentTabByTag(Constant.LOGIN);
			}
		}, getString(R.string.ask_register), getString(R.string.user_login), getString(R.string.cancle), true);
		registerDialog.show();
	}

	private void updateNumberChooseText() {
		String mode = Utils.getDialMode(mContext);
		String text = null;
		if (mode.equals("1")) {
			text = getString(R.string.ask_dial);
		} else if (!mode.equals("2")) {
			int subIndex = Utils.getSubIndex(mContext, mode);
			if (subIndex != -1) {
				text = String.format(getString(R.string.auxiliary_dial), subIndex);
			}
		}
		if (TextUtils.isEmpty(text)) {
			text = getString(R.string.main_number_dial);
		}
		tvNumberChoose.setText(text);
	}

	/**
	 * While the field holds text and contacts are loaded, the list shows the T9 matches from
	 * SysApplication's contacts; otherwise it shows the call log.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			List<ContactBean> contacts = SysApplication.getInstance().getContactBeanList();
			if (s.length() > 0 && contacts != null && contacts.size() >= 1) {
				if (t9Adapter == null) {
					t9Adapter = new T9Adapter(mContext);
				}
				t9Adapter.assignment(contacts);
				t9Adapter.getFilter(false).filter(s);
				if (mListView.getAdapter() != t9Adapter) {
					mListView.setAdapter(t9Adapter);
				}
			} else if (mListView.getAdapter() != mAdapter) {
				mListView.setAdapter(mAdapter);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onDestroy() {
		handler = null;
		if (mAdapter != null) {
			mAdapter.changeCursor(null);
		}
		super.onDestroy();
	}
}
