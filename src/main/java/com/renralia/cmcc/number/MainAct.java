/*
 * Hosts the app's main screen as five tabs on a TabHost driven by a TabManager. The fifth tab is
 * the personal-centre fragment when an auth code is stored and the login fragment when it is not.
 * onCreate builds the indicators, registers the tabs and picks the opening tab from an intent
 * extra or from that auth code. BACK goes through a two-press exit timed by isSecondTime, and
 * handleMessage syncs or clears the stored sub-number rows when a code-8005 result arrives.
 */
package com.renralia.cmcc.number;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.fra.LoginFra;
import com.renralia.cmcc.number.fra.PersonalFra;
import com.renralia.cmcc.number.fra.PhoneFra;
import com.renralia.cmcc.number.fra.ServiceFra;
import com.renralia.cmcc.number.fra.SmsFra;
import com.renralia.cmcc.number.fra.YellowPageFra;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.TabManager;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MainAct extends FragmentActivity implements Handler.Callback{
	private TabHost mTabHost;
	private LinearLayout phoneTabIndicator ,smsTabIndicator , pageTabIndicator , serviceTabIndicator , personTabIndicator;
	private TabWidget tw;
	/**
	 * Static so getCurrentTagId can be called without an instance; it stays null until the first
	 * onCreate runs.
	 */
	public static TabManager mTabManager;
	public boolean flag , isClickFind;
	public static String registerPhone;
	LocationClient mLocClient;
	/**
	 * Swallows the first BACK press (repeat count 0) on any dialog it is attached to and leaves
	 * other keys to the dialog.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			}
			return false;
		}
	};
	private String authCode;
	/**
	 * The first BACK press sets this and mExitHandler clears it two seconds later; a BACK press
	 * while it is true exits.
	 */
	private boolean isSecondTime = false;
	private Handler mExitHandler = new Handler () {
		
		@Override
		public void handleMessage(Message msg) {
			isSecondTime = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_tabhost);
		mContext = this;
		mHandler= new Handler(this);
		SysApplication.getInstance().addActivity(this);
		// Must run before initTab: it finds tw, which createView inflates against, and it builds
		// the indicator views that initTab attaches.
		findTabView();
		// TabHost.setup() is needed before tabs are added when the host is not inside a
		// TabActivity.
		mTabHost.setup();
		mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
		// Read before initTab, which branches on it to add either the person tab or the login tab.
		authCode = PreferenceUtils.getAuthcode(mContext);
		tabTag = getIntent().getStringExtra(Constant.IS_LOGIN);
		initTab();
		// With no tag in the intent, a stored auth code opens the person tab and a missing one
		// opens the login tab, which matches the tab initTab registered.
		if (Tools.isNull(tabTag)) {
			if(!Tools.isNull(authCode)){
				mTabHost.setCurrentTabByTag("person");
			}else{
				mTabHost.setCurrentTabByTag(Constant.LOGIN);
			}		
		}else{
			mTabHost.setCurrentTabByTag(tabTag);
		}
	}
	
	/**
	 * 重新加载选项卡并保持当前选中项
	 */
	private void initDifferentTab() {
		// Restoring by index keeps the fifth position selected even when the person and login tabs
		// have swapped.
		int currentTab = mTabHost.getCurrentTab();
		initTab();
		mTabHost.setCurrentTab(currentTab);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void findTabView() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// Relies on ac_tabhost making the host's first child a LinearLayout whose second child is
		// the TabWidget; otherwise the cast fails.
		tw = (TabWidget)((LinearLayout) mTabHost.getChildAt(0)).getChildAt(1);
		phoneTabIndicator = createView(R.drawable.common_sy , R.string.dial);
		smsTabIndicator = createView(R.drawable.common_sms , R.string.sms);
		pageTabIndicator = createView(R.drawable.common_dt, R.string.yellow);
		serviceTabIndicator = createView(R.drawable.common_yfw , R.string.cloud);
		personTabIndicator = createView(R.drawable.common_grzx, R.string.my);
	}
	
	public void setHostVisable(boolean IsShow){
		tw.setVisibility(IsShow ? View.VISIBLE : View.GONE);
	}

	public LinearLayout createView(int resImageId, int resTextId) {
		LayoutInflater mInflater = LayoutInflater.from(this);
		// Inflated with tw as the parent but not attached, so the indicator gets layout params
		// that suit the TabWidget while the TabHost attaches it later.
		LinearLayout indicator = (LinearLayout) mInflater.inflate(R.layout.tab_indicator, tw, false);
		ImageView ivTab = (ImageView) indicator.findViewById(R.id.icon);
		ivTab.setImageResource(resImageId);
		TextView tv = (TextView) indicator.findViewById(R.id.text);
		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setText(resTextId);
		return indicator;
	}
	
	public int getTabWidgetHeight(){
		return tw.getHeight();
	}

	private void initTab() {
		mTabManager.addTab(mTabHost
				.newTabSpec("phone").setIndicator(phoneTabIndicator),
				PhoneFra.class, null);
		mTabManager.addTab(mTabHost
				.newTabSpec("sms").setIndicator(smsTabIndicator),
				SmsFra.class, null);
		mTabManager.addTab(mTabHost
				.newTabSpec("page").setIndicator(pageTabIndicator),
				YellowPageFra.class, null);
		mTabManager.addTab(mTabHost
				.newTabSpec("service").setIndicator(serviceTabIndicator),
				ServiceFra.class, null);
		if(!Tools.isNull(authCode)){
			mTabManager.addTab(mTabHost
					.newTabSpec("person").setIndicator(personTabIndicator),
					PersonalFra.class, null);
		}else{
			mTabManager.addTab(mTabHost
					.newTabSpec(Constant.LOGIN).setIndicator(personTabIndicator),
					LoginFra.class, null);
		}
	}
	
	public static String getCurrentTagId(){
		// Returns TabManager's static tag once a TabManager exists, and an empty string before the
		// first onCreate.
		if(mTabManager != null){
			return TabManager.CurrentTag;
		}
		return "";
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("tab", mTabHost.getCurrentTabTag());
	}
	
	private void exit() {
		// Example: BACK at t=0 shows the toast, and the runnable fires at 2000 ms and sends
		// message 0, which clears the flag. A second press at 1500 ms exits and stops both
		// heartbeat services by action within this package.
		if (isSecondTime) {
			SysApplication.getInstance().exit();
			Intent s_heartbeat = new Intent("ViceHeartbeatService").setPackage(getPackageName());
			stopService(s_heartbeat); // 停止心跳服务
			Intent s_update =new Intent("UpdateHeartbeatService").setPackage(getPackageName());
			stopService(s_update);
		} else {
			Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT).show();
			isSecondTime = true;
			mExitHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mExitHandler.sendEmptyMessage(0);
				}
			}, 2000);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// BACK is always consumed here, so the default handling never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Context mContext;
	private String tabTag;
	private Handler mHandler;
	@Override
	public boolean handleMessage(Message msg) {
		int actionCode =msg.what;
		switch (actionCode) {
		case 8005: // 获取全部副号结果
			CmccCommonInfo cmccCommonInfo =(CmccCommonInfo) msg.obj;
			// A success with an empty list and the no-subphone code are handled the same way;
			// other result codes change nothing.
			if(cmccCommonInfo.getId()==CmccCommonInfo.ERRCODE_SUCCESS){
				List<CmccSubphoneInfo> list =cmccCommonInfo.getSubPhoneList();
				if(list.size()>0){
					DBManager.updateOrCreateViceData(mContext.getContentResolver(), list);
				}else{
					dealWithNoVice();
				}
			}else if(cmccCommonInfo.getId()==CmccCommonInfo.ERRCODE_NO_SUBPHONE){
				dealWithNoVice();
			}
			break;

		default:
			break;
		}	
		return false;
	}

	private void dealWithNoVice() {
		// Deletes the local sub-number rows and resets the stored dial and SMS number choices to
		// "2".
		DBManager.deleteViceData(mContext.getContentResolver());
		Utils.insertChooseDialNumber(mContext,"2");
		Utils.insertChooseSmsNumber(mContext,"2");
	}
}
