/*
 * Shows an about screen that displays the app version and reports page views to Umeng analytics.
 * onCreate sets the layout, registers the activity with the SysApplication instance, then fills
 * the version label; onResume and onPause bracket each visit.
 */
package com.renralia.cmcc.number.person;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.util.Utils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于界面
 * 
 */
public class AboutAct extends BaseAct {

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_about);
		setContentTitle(R.string.about);
		mContext = this;

		SysApplication.getInstance().addActivity(this);

		// Must follow setContentView, since initView looks up tv_version in that layout.
		initView();
	}

	private void initView() {
		TextView mTvVersionName = (TextView) this.findViewById(R.id.tv_version);
		mTvVersionName.setText(mContext.getResources().getString(
				R.string.verion_name, Utils.getVersion(this)));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutAct");
		MobclickAgent.onPause(this);
	}		
}
