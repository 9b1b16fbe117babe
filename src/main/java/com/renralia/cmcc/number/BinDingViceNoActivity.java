/*
 * Binds an existing card number as a ViceNo in two steps. The user enters a phone number and taps
 * the code button, which validates it and requests a verification code; a successful reply starts
 * a TimeCount that counts down on the button. The confirm text validates the phone and the code,
 * then sends the confirmation. A successful reply calls ServcieHttpConnect.getBind with that phone
 * and the stored master-card number before closing the screen. All replies reach handleMessage
 * through the activity's Handler.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralia.cmcc.number.net.HttpResponseUtil;
import com.renralia.cmcc.number.net.ServcieHttpConnect;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.ReturnInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

/**
 * 绑定副号
 * 
 *
 */
public class BinDingViceNoActivity extends Activity implements View.OnClickListener,Handler.Callback {

	private ImageView btnBack;
	private EditText etPhone,etCode;
	private Button btnCode;
	private TextView btnDefine;
	private ProgressDialog pd;
	boolean isTimeing = true;
	private CmccCommonInfo cmccCommonInfo;
	private Handler handler;
	private Context mContext;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_bin_ding_vice_no);
		handler = new Handler(this);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// time is created in initViews, so it is set once onCreate has completed; cancelling it
		// stops pending ticks from touching btnCode after the screen is gone.
		time.cancel();
	}
	
	private void initViews(){
		btnBack = (ImageView) findViewById(R.id.act_binding_back);
		btnBack.setOnClickListener(this);
		// 115000 ms in total with a tick every 1000 ms, so the button counts down from about 115
		// seconds to zero before it is enabled again.
		time = new TimeCount(115000, 1000);
		etPhone = (EditText) findViewById(R.id.act_binding_et_phone);
		etCode = (EditText) findViewById(R.id.act_binding_et_verify_code);
		btnCode = (Button) findViewById(R.id.act_binding_btn_get_verify_code);
		btnDefine = (TextView) findViewById(R.id.act_binding_tv_define);
		btnCode.setOnClickListener(this);
		btnDefine.setOnClickListener(this);
	}

	private static TimeCount time;
	private int CurrentTime = -1;

	@Override
	public void onClick(View v) {
		// phone is read on every click, before the id switch, so the field holds the number from
		// the last tap; the 8009 branch later binds that value, not whatever the text box holds
		// then.
		phone = etPhone.getText().toString();
		switch (v.getId()) {
		case R.id.act_binding_back:
			finish();
			break;

		case R.id.act_binding_tv_define:
			String code = etCode.getText().toString();
			// Checks run in this order: empty phone, phone format, empty code. The first failure
			// shows its toast and returns without sending anything.
			if (Tools.isNull(phone)) {
				Utils.showToast(this, "请输入手机号码");
				 return;
			}else if (!Tools.isPhone(phone)) {
				Utils.showToast(this, "你输入的电话号码不正确");
				return;
			}else if (Tools.isNull(code)) {
				Utils.showToast(this, "请输入验证码");
				return;
			}
			 pd = ProgressDialog.show(this, "", "绑定实卡副号中。。");
			 HttpResponseUtil.getSubConfir(handler, this, phone, code);
			break;
			
		case R.id.act_binding_btn_get_verify_code:
			if (Tools.isNull(phone)) {
				Utils.showToast(this, "请输入手机号码");
			}else if (!Tools.isPhone(phone)) {
				Utils.showToast(this, "你输入的电话号码不正确");
			}else {
				pd = ProgressDialog.show(this, "", "正在获取验证码，请稍后");
				HttpResponseUtil.getSubDynaCode(handler, BinDingViceNoActivity.this, phone);
			}
			break;
		default:
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Only this finish callback makes the button clickable again; each tick sets it
			// unclickable, so taps are blocked for the whole countdown.
			btnCode.setClickable(true);
			isTimeing = false;
			btnCode.setText(R.string.login_smscode_tv);
			btnCode.setBackgroundResource(R.drawable.shape_btn_simple_green);
			CurrentTime = 0;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnCode.setClickable(false);
			// Integer division drops the fraction: 114999 ms left shows as 114秒.
			btnCode.setText(millisUntilFinished / 1000 + "秒");
			CurrentTime = (int) (millisUntilFinished / 1000);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 8019:
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			String error = (String)msg.obj;
			Utils.showBaseToast(this, error, Toast.LENGTH_LONG);
			break;
			
		case 8008:
			cmccCommonInfo = (CmccCommonInfo)msg.obj;
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				 // 设置button效果，开始计时
				btnCode.setBackgroundResource(R.drawable.shape_btn_simple_gray);
				isTimeing = true;
				time.start();
			}else {
				Utils.showBaseToast(BinDingViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
			}
			break;
			
		case 8009:
			cmccCommonInfo = (CmccCommonInfo)msg.obj;
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				Utils.showBaseToast(BinDingViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
				//获取绑定实卡副号列表
				ServcieHttpConnect.getBind(phone, PreferenceUtils.getRegesterMasterCardPhone(mContext), 
						mContext, handler);
				finish();
			}else {
				Utils.showBaseToast(BinDingViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
			}
			break;
			
		case 8022:
			ReturnInfo bindInfo = (ReturnInfo)msg.obj;
			Utils.showBaseToast(this, bindInfo.getMessage(), Toast.LENGTH_LONG);
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well; for a plain Handler
		// that method does nothing.
		return false;
	}
}
