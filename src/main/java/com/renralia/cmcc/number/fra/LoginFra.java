/*
 * Runs the login screen: the user types a phone number, asks for an SMS verification code, then
 * submits the number and code. Requests go out through HttpResponseUtil with this fragment's
 * Handler, and replies come back to handleMessage, which drives the rest of the chain. A
 * successful 8003 reply keeps the auth code and sends a login request; a successful 8004 reply
 * runs checkPhoneStatus. checkPhoneStatus settles the SIM card mode and main slot, through
 * preferences and dialogs, before startMainAct saves the session and opens MainAct. The fields
 * mainPhone, authCode and pd carry state between the click handlers, the reply handler and the
 * final step.
 */
package com.renralia.cmcc.number.fra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renralia.cmcc.number.MainAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.msim.PlatformAdapter;
import com.renralia.cmcc.number.net.HttpResponseUtil;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.ReturnInfo;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.DialogUtils;
import com.renralia.cmcc.number.util.NetworkUtils;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class LoginFra extends Fragment implements View.OnClickListener, Handler.Callback {

	private Button btnGetVerifyCode;
	private EditText etPhone, etVerifyCode;
	boolean isTimeing = true;
	private Handler handler;
	private Context mContext;
	private CmccCommonInfo cmccCommonInfo;
	private Button btnLogin;
	/**
	 * Set only from a successful 8003 reply, then passed to the login request and saved in
	 * startMainAct.
	 */
	private String authCode;
	/**
	 * Progress dialog shared by both requests; each reply case that handles a request dismisses it
	 * and clears it.
	 */
	private ProgressDialog pd;
	/**
	 * Re-read from the phone field on every click; later compared with the stored number and saved
	 * on success.
	 */
	private String mainPhone;
	private static TimeCount time;
	private View rootView;
	private String verifyCode;
	
	private int CurrentTime =- 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Built with this fragment as its callback, so replies posted to it reach handleMessage on
		// the thread that ran onCreate.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated once and reused when the fragment's view is created again, so field
		// contents and listeners survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_personal_login, null);
			initView(rootView);
		}
		// A View can have only one parent, so a reused view still attached to its old container
		// must be detached before the new container adds it.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		CurrentTime = -1;
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginFra"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginFra");
	}

	private void initView(View view) {

		btnGetVerifyCode = (Button) view
				.findViewById(R.id.btn_get_verify_code);
		etPhone = (EditText) view.findViewById(R.id.et_phone);
		etVerifyCode = (EditText) view.findViewById(R.id.et_verify_code);
		btnLogin = (Button) view.findViewById(R.id.btn_login);
		// A 60-second countdown that ticks every second; it is created here but started only after
		// a successful 8002 reply.
		time = new TimeCount(60 * 1000, 1000);
		btnGetVerifyCode.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so both buttons use the current text; the phone is not trimmed,
		// unlike the verification code.
		mainPhone = etPhone.getText().toString();

		switch (v.getId()) {
		case R.id.btn_get_verify_code:

			if (Tools.isNull(mainPhone)) {
				Utils.showToast(getActivity(), "请输入手机号码");
			} else {
				// A code is requested only for a non-empty number that passes Tools.isPhone; the
				// dialog stays up until a reply dismisses it.
				if (Tools.isPhone(mainPhone)) {
					pd = ProgressDialog.show(getActivity(), "", "正在获取验证码，请稍后");
					HttpResponseUtil.loginDynaPwd(handler, mainPhone);
				} else {
					Utils.showToast(mContext, "你输入的电话号码不正确");
				}
			}
			break;

		case R.id.btn_login:
			verifyCode = etVerifyCode.getText().toString().trim();
			// Login needs both fields and a network connection, and sends Constant.imsi and
			// Constant.imei along with the number and code.
			if (Tools.isNull(mainPhone, verifyCode)) {
				Utils.showToast(mContext, "手机号和验证码不能为空");
			} else if (!NetworkUtils.isNetworkAvailable(mContext)) {
				Utils.showToast(mContext, R.string.neterror);
			} else {
				pd = ProgressDialog.show(getActivity(), "", "正在登陆，请稍后");
				HttpResponseUtil.register(handler, mainPhone, verifyCode,
						Constant.imsi, Constant.imei);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 用户改号了
	 */
	private boolean isNumberChange() {
		String oldNumber = PreferenceUtils.getRegesterMasterCardPhone(getActivity());
		// True whenever the saved number differs from the entered one.
		return !oldNumber.equals(mainPhone);
	}

	private void checkPhoneStatus() {
		//检查用户是否改了号
		if (isNumberChange()) {
			// Both the card mode and the main SIM are reset to -1, so the checks below ask again
			// for the new number.
			PreferenceUtils.savePhoneCardMode(getActivity(), -1);
			PreferenceUtils.saveMainSimCard(getActivity(), -1);
			Phone.getInstance().updatePlatfromAdapter();
		}
		int phoneMode = PreferenceUtils.getPhoneCardMode(getActivity());
		Log.e("xxx", "checkPhoneStatus  phoneMode=" + phoneMode);
		Log.e("xxx", "checkPhoneStatus  subId=" + PreferenceUtils.getMainSimCard(getActivity()));
		// Mode -1 means no mode is saved yet, so the platform's SIM status decides: -1 asks the
		// user, 0 saves mode 1 and continues, 1 saves mode 2 and asks for a slot.
		if (phoneMode == -1) {
			PlatformAdapter platformAdapter = Phone.getInstance().getPlatformAdapter();
			int simStatus = platformAdapter.getMultiCardPhoneStatus();
			Log.e("xxx", "checkPhoneStatus  simStatus=" + simStatus);
			if (simStatus == -1) {
				showSelectPhoneCardNumberDialog();
			} else if (simStatus == 0) {
				PreferenceUtils.savePhoneCardMode(getActivity(), 1);
				Phone.getInstance().updatePlatfromAdapter();
				startMainAct();
			} else if (simStatus == 1) {
				PreferenceUtils.savePhoneCardMode(getActivity(), 2);
				showSelectSimSlotDialog();
			}
		} else if (phoneMode == 2) {
			// Mode 2 also needs a chosen slot; -1 means none is saved yet, so the slot dialog is
			// shown.
			int subId = PreferenceUtils.getMainSimCard(getActivity());
			Log.e("xxx", "checkPhoneStatus  subId=" + subId);
			if (subId == -1) {
				showSelectSimSlotDialog();
			} else {
				startMainAct();
			}
		} else {
			startMainAct();
		}
	}
	
	private void showSelectPhoneCardNumberDialog() {
		// The first choice saves mode 1 and continues at once. The second saves mode 2 and goes on
		// to the slot dialog, and the platform adapter is refreshed only after a slot is chosen.
		DialogUtils.showSelectPhoneCardNumberDialog(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtils.savePhoneCardMode(getActivity(), 1);
				Phone.getInstance().updatePlatfromAdapter();
				startMainAct();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtils.savePhoneCardMode(getActivity(), 2);
				showSelectSimSlotDialog();
			}
		});
	}

	private void showSelectSimSlotDialog() {
		// Slot 0 refreshes the adapter and continues at once. Slot 1 first passes through the
		// double-card warning, whose confirm button does the refresh and continues.
		DialogUtils.showSelectSimSlotDialog(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtils.saveMainSimCard(getActivity(), 0);
				Phone.getInstance().updatePlatfromAdapter();
				startMainAct();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceUtils.saveMainSimCard(getActivity(), 1);
				showDoubleCardWarningDialog();
			}
		});
	}

	private void showDoubleCardWarningDialog() {
		DialogUtils.showDoubleCardWarningDialog(getActivity(), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Phone.getInstance().updatePlatfromAdapter();
				startMainAct();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// When the countdown ends, the button becomes clickable again and its original text
			// and green background come back.
			btnGetVerifyCode.setClickable(true);
			isTimeing = false;
			btnGetVerifyCode.setText(R.string.login_smscode_tv);
			btnGetVerifyCode
					.setBackgroundResource(R.drawable.shape_btn_simple_green);
			CurrentTime = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button stays unclickable while ticking, and its label shows whole seconds left:
			// for example, 45300 ms left becomes 45 and is shown as "45秒".
			btnGetVerifyCode.setClickable(false);
			btnGetVerifyCode
			.setText(millisUntilFinished / 1000 + "秒");
			CurrentTime = (int) (millisUntilFinished / 1000);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 8021:
			ReturnInfo resultInfo = (ReturnInfo) msg.obj;
			break;

		case 8019:
			// Each handled reply dismisses the progress dialog first, so it never outlives its
			// request.
			if (pd != null) {
				pd.dismiss();
			}
			pd = null;
			Utils.showToast(mContext, (String) msg.obj);
			break;

		// 获取短信验证码
		case 8002:
			if (pd != null) {
				pd.dismiss();
			}
			pd = null;
			cmccCommonInfo = (CmccCommonInfo) msg.obj;
			// On success, the button turns gray and the 60-second countdown starts; on failure,
			// the server's message is shown.
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				btnGetVerifyCode
						.setBackgroundResource(R.drawable.shape_btn_simple_gray);
				isTimeing = true;
				time.start();
			} else {
				Utils.showToast(mContext, cmccCommonInfo.getMsg());
			}
			break;

		case 8003:
			if (pd != null) {
				pd.dismiss();
			}
			pd = null;
			cmccCommonInfo = (CmccCommonInfo) msg.obj;
			// On success, the auth code is kept and a login request is sent at once; no progress
			// dialog is shown while that request runs.
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				authCode = cmccCommonInfo.getAuthCode();
				HttpResponseUtil.login(handler, mContext,
						Constant.version, authCode);
			} else {
				Utils.showToast(mContext, cmccCommonInfo.getMsg());
			}
			break;
			
		case 8004:
			if (pd != null) {
				pd.dismiss();
			}
			pd = null;
			cmccCommonInfo = (CmccCommonInfo) msg.obj;
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				// On login success, the SIM checks run; they may show dialogs before MainAct is
				// opened.
				checkPhoneStatus();
			} else {
				Utils.showToast(mContext, cmccCommonInfo.getMsg());
			}
			break;

		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing for
		// a Handler built from a callback.
		return false;
	}

	private void startMainAct() {
		// The saved phone becomes the number that isNumberChange compares against at the next
		// login.
		PreferenceUtils.saveAuthcode(mContext, authCode);			
		Utils.showToast(mContext, R.string.login_sucess);
		// 储存登陆号码
		PreferenceUtils.saveRegesterMasterCardPhone(mContext, mainPhone);
		
		// Both services are addressed by action name and restricted to this app's package.
		Intent serviceIntent = new Intent("ViceHeartbeatService").setPackage(mContext.getPackageName());
		mContext.startService(serviceIntent);
		
		Intent updateIntent = new Intent("UpdateHeartbeatService").setPackage(mContext.getPackageName());
		mContext.startService(updateIntent);

		Intent intent = new Intent(mContext, MainAct.class);
		startActivity(intent);
		// Finishing the host activity keeps the back button from returning to the login screen.
		getActivity().finish();
	}
}
