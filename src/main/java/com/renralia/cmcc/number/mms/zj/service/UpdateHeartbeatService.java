/*
 * Checks the server for a newer app version once a stored auth code exists, and offers the
 * download in a system-alert dialog. onStartCommand starts a thread running run(), which checks
 * the auth code and posts UPDATE_VERSION to mHandler. The handler calls
 * ServcieHttpConnect.getVersion with itself, so the replies arrive back as message 8024 (version
 * info) or 8019 (error text). The dialog is created once and reused. A failed request or either
 * dialog button stops the service through its action intent.
 */
package com.renralia.cmcc.number.mms.zj.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.fra.download.ApkDownLoad;
import com.renralia.cmcc.number.net.ServcieHttpConnect;
import com.renralia.cmcc.number.net.entity.UpdateInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.io.File;

public class UpdateHeartbeatService  extends Service implements
Runnable{

	private Thread mThread;
	private Context mContext;
	/**
	 * Created on the first update reply and reused, so its listener keeps the URL from that first
	 * reply.
	 */
	private PromptDialog promptDialog;
	 private UpdateInfo updateInfo;
	/**
	 * Request code posted by run(); it must not clash with the reply codes 8024 and 8019 that the
	 * same handler receives.
	 */
	public static final int UPDATE_VERSION = 80;
	
	@Override
	public void run() {
		try {
			// Only the auth check runs on the worker thread; the network call itself is started
			// from the handler.
			String authCode=PreferenceUtils.getAuthcode(mContext);
			if(!Tools.isNull(authCode)){
				Log.e("YD", "=========UpdateHeartbeatService");
				mHandler.sendEmptyMessage(UPDATE_VERSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stop();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
			mContext = getApplicationContext();
		// Each non-null start spawns a new thread and replaces the reference, so stop() interrupts
		// only the latest one.
		mThread=new Thread(this);
		mThread.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	public synchronized void stop() {
		if (mThread!=null) {
			Thread m=mThread;
			// Clearing the field before interrupting makes a second stop() do nothing.
			mThread=null;
			m.interrupt();
		}
	}
	
	public  void stopViceHerat() {
		Intent i = new Intent("UpdateHeartbeatService").setPackage(getPackageName());
		stopService(i);
	}
	public  void startViceHerat() {
		Intent i = new Intent("UpdateHeartbeatService").setPackage(getPackageName());
		startService(i);
	}
	/**
	 * Built during field initialisation, so it runs on the looper of the thread that creates the
	 * service; it is also handed to getVersion to receive its replies.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VERSION:
				ServcieHttpConnect.getVersion(mContext,mHandler);
				break;
			
			// version check succeeded
			case 8024:
				updateInfo = (UpdateInfo) msg.obj;
				// Any value other than 1 leaves the dialog untouched and the service running.
				if (updateInfo.getHasVersion() == 1) {
					if(promptDialog==null){
					promptDialog = new PromptDialog(
							mContext,
							new MyOnClickListener(
									updateInfo.getUrl()),updateInfo.getTitle(), mContext.getResources()
									.getString(R.string.version_update), mContext
									.getResources().getString(R.string.versin_canle),false);
					// A dialog built on the application context needs a system alert window type
					// to be shown.
					promptDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					promptDialog.setCanceledOnTouchOutside(false);
					}
					// Keeps a later reply from showing the same dialog a second time.
					if(!promptDialog.isShowing()){
					promptDialog.show();
					}
				}
				
				break;
			// request failed
			case 8019:
				Utils.showToast(mContext, (String)msg.obj);
				stopViceHerat();
				break;
			}
		
			
		};
	};
	

	private void downApp(String url) {
		// 判断url是否为空
		if(url!=null&&!url.equals("")){
		String filePath=url.substring(url.lastIndexOf(File.separator));
		new ApkDownLoad(mContext.getApplicationContext(),url, mContext.getResources().getString(mContext.getApplicationInfo().labelRes),"版本升级",filePath).execute();
		}
		
	}
	
	
	public class MyOnClickListener implements View.OnClickListener {

		private String url;

		public MyOnClickListener(String url) {

			this.url = url;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both buttons dismiss the dialog and stop the service; only the confirm button starts
			// the download first.
			case R.id.ll_true:
				downApp(url);
				promptDialog.dismiss();
				stopViceHerat();
				break;
			case R.id.ll_false:
				promptDialog.dismiss();
				stopViceHerat();
				break;
			}

		}
	}
}
