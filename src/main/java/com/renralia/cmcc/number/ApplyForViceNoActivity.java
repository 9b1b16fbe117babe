/*
 * Lets the user pick one number from a pool and apply for it. onCreate shows a progress dialog,
 * asks HttpResponseUtil for the pool through the activity's Handler, and builds the list and its
 * adapter. Replies come back to handleMessage, which closes the dialog and then either fills
 * listNumber or shows the error text. Tapping the confirm text reads the checked row through
 * getVicePhone and, if a row is chosen, sends the apply request. A successful apply reply calls
 * ServcieHttpConnect.getBind with the chosen number and the stored master-card number, then closes
 * the screen.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renralia.cmcc.number.adapter.ApplyForViceNoAdapter;
import com.renralia.cmcc.number.net.HttpResponseUtil;
import com.renralia.cmcc.number.net.ServcieHttpConnect;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.ReturnInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请副号
 *
 */
public class ApplyForViceNoActivity extends Activity implements View.OnClickListener, Handler.Callback{
	
	private ImageView btnBack;
	private TextView btnDefine;
	private ListView lvApplyViceNo;
	private Handler handler;
	private CmccCommonInfo cmccCommonInfo;
	private ProgressDialog pd;
	private Context mContext;
	private ApplyForViceNoAdapter viceNoAdapter;
	private List<String> listNumber;
	/**
	 * Holds the number sent with the apply request so the success branch can pass the same value
	 * to getBind.
	 */
	private String vicePhone;
	
	private void initViews(){
		btnBack = (ImageView) findViewById(R.id.act_apply_vice_no_back);
		btnBack.setOnClickListener(this);
		btnDefine = (TextView) findViewById(R.id.act_apply_vice_no_tv_define);
		btnDefine.setOnClickListener(this);
		lvApplyViceNo = (ListView) findViewById(R.id.act_apply_vice_no_listView);
		listNumber = new ArrayList<String>();
		viceNoAdapter = new ApplyForViceNoAdapter(ApplyForViceNoActivity.this, listNumber);
        lvApplyViceNo.setAdapter(viceNoAdapter);
        viceNoAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取选中的副号
	 * @return 选中的副号号码
	 */
	public String getVicePhone(){
		// Returns the number of the checked row, on screen or not, or null when no row is checked.
		String phone = null;
		int checked = viceNoAdapter.getCheckedPosition();
		if (checked >= 0) {
			phone = listNumber.get(checked);
		}
		return phone;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_vice_no);
		mContext = this;
		// The Handler is created on the main thread, so the messages it dispatches run there and
		// only after onCreate returns; that is why initViews may run after the pool request
		// without a reply finding listNumber still null.
		handler = new Handler(this);
		pd = ProgressDialog.show(this, "", "请求虚拟副号中。。。");
		HttpResponseUtil.getSubPool(handler, this, 0);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_apply_vice_no_back:
			finish();
			break;
		case R.id.act_apply_vice_no_tv_define:
			vicePhone = getVicePhone();
			// getVicePhone returns null when no row is checked, and TextUtils.isEmpty treats that
			// like an empty string, so this one toast covers both cases.
			if (TextUtils.isEmpty(vicePhone)) {
				Utils.showToast(ApplyForViceNoActivity.this, "请选择一个副号");
			}else {
				pd = ProgressDialog.show(this, "", "申请绑定副号中。。");
				HttpResponseUtil.getSubVirApply(handler, this, vicePhone);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 8019:
			// Every reply branch dismisses pd and sets it to null, so a later reply does not
			// dismiss a dialog that is already closed.
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			String error = (String)msg.obj;
			Utils.showBaseToast(ApplyForViceNoActivity.this, error, Toast.LENGTH_LONG);
			break;
		case 8006:
			cmccCommonInfo = (CmccCommonInfo)msg.obj;
			if (pd !=null) {
				pd.dismiss();
				pd = null;
			}
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				List<String> subPhoneList = cmccCommonInfo.getPoolList();
				// listNumber is the list handed to the adapter in initViews, so it is cleared and
				// refilled in place rather than replaced.
				listNumber.clear();
				// A null pool still leaves the list cleared, so the screen shows no rows along
				// with the toast.
				if (subPhoneList != null) {
					listNumber.addAll(subPhoneList);
				}else {
					Utils.showToast(ApplyForViceNoActivity.this, "无可选副号");
				}
				viceNoAdapter.notifyDataSetChanged();
			}else {
				Utils.showBaseToast(ApplyForViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
			}
			break;
		case 8007:
			cmccCommonInfo = (CmccCommonInfo)msg.obj;
			if (pd !=null) {
				pd.dismiss();
				pd = null;
			}
			if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS) {
				Utils.showBaseToast(ApplyForViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
				//获取绑定实卡副号列表
				ServcieHttpConnect.getBind(vicePhone, PreferenceUtils.getRegesterMasterCardPhone(mContext), 
						mContext, handler);
				finish();
			}else {
				Utils.showBaseToast(ApplyForViceNoActivity.this, cmccCommonInfo.getMsg(), Toast.LENGTH_LONG);
			}
			break;
	
		case 8022:
			ReturnInfo bindInfo = (ReturnInfo)msg.obj;
			break;

		default:
			break;
		}
		// Returning true marks each message as handled by this callback.
		return true;
	}

}
