/*
 * Shows the feedback screen and reports each visit to Umeng analytics; unlike the about and share
 * screens, it is not registered with SysApplication.
 */
package com.renralia.cmcc.number.person;

import android.os.Bundle;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户反馈
 * 
 */
public class FeedBackAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_feedback);
		setContentTitle(R.string.feedback);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must match the name given to onPageEnd in onPause.
		MobclickAgent.onPageStart("FeedBackAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedBackAct");
		MobclickAgent.onPause(this);
	}
}
