/*
 * A settings screen whose rows go back, open the change-phone-mode, common-problems and about
 * screens, or log out. initViews registers every clickable view, and a single onClick switches on
 * the view id.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renralia.cmcc.number.person.AboutAct;
import com.renralia.cmcc.number.util.Utils;

/**
 * 设置页面
 */
public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageView btnBack;
	private Context mContext;
	private RelativeLayout btnIssue;
	private RelativeLayout mRlAboutLianluo;
	/**
	 * Consumes the first BACK press on any dialog it is attached to and lets other keys pass
	 * through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mContext = this;
		initViews();
	}

	private void initViews() {
		// These two rows need no field because onClick only checks their ids.
		findViewById(R.id.activity_setting_exit).setOnClickListener(this);
		findViewById(R.id.change_phone_mobile).setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.act_setting_back);
		btnBack.setOnClickListener(this);
		btnIssue = (RelativeLayout) findViewById(R.id.act_vice_no_btn_issue);
		btnIssue.setOnClickListener(this);

		mRlAboutLianluo = (RelativeLayout) findViewById(R.id.rl_about_lianluo);
		mRlAboutLianluo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.act_setting_back:
			finish();
			break;
		case R.id.change_phone_mobile:
			Intent intent =new Intent(this,ChangePhoneModeActivity.class);
			startActivity(intent);
			break;
		case R.id.act_vice_no_btn_issue:
			startActivity(new Intent(this , NormalProblemActivity.class));
			break;
		case R.id.rl_about_lianluo:
			startActivity(new Intent(this , AboutAct.class));
			break;
		case R.id.activity_setting_exit:
			// Clears the stored login data and starts MainAct in a new task without a tab extra.
			// MainAct therefore picks its tab from whatever auth code remains stored, and then
			// this screen finishes.
			Utils.clearLoginData(mContext);
			Intent intentIsLoginOut = new Intent(mContext,MainAct.class);
			intentIsLoginOut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intentIsLoginOut);
			finish();
			break;
		default:
			break;
		}
	}
}
