/*
 * Keeps the app-wide contact list, full call log and missed-call list in SysApplication current.
 * Each start runs three asynchronous provider queries and registers observers on the call log and
 * on phone data. Each finished cursor goes to MAsyncTask or AllLogAsyncTask together with a
 * Handler made for that query. When that Handler gets message 17, it stores the built list in
 * SysApplication and notifies the matching screen's static handler, if one is set. Observer
 * changes post to this service's static handler, whose handleMessage reruns the matching queries,
 * so the whole chain repeats on every provider change.
 */
package com.renralia.cmcc.number.phone.contact.service;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.fra.PhoneFra;
import com.renralia.cmcc.number.fra.db.DBManagerCallLog;
import com.renralia.cmcc.number.phone.bean.CallLogBean;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;

import java.util.ArrayList;

public class T9Service extends Service implements Handler.Callback{
	
	private AsyncQueryHandler asyncQuery;
	private AsyncQueryHandler allLogasyncQuery;
	private AsyncQueryHandler missedLogasyncQuery;
	private SQLiteDatabase db;
	/**
	 * Assigned in onStartCommand, so it is null until the service has started at least once; other
	 * components post to it directly and must null-check it.
	 */
	public static Handler handler = null;
	private Context mContext;
	private int contactChage;
	private DBManagerCallLog callLogdb;
	private static final String LOGTAG = "T9Service";
	private LocationClient baduduManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Posts message 41, for which handleMessage reruns both the full and the missed call-log
	 * queries.
	 */
	private ContentObserver mCallLogObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange){
			handler.sendEmptyMessage(41);
		}
	};
	
	
	/**
	 * Posts message 56, for which handleMessage reruns only the contact query.
	 */
	private ContentObserver mContactObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange){
			handler.sendEmptyMessage(56);
		}
	};
	
	/**
	 * The handler is created before the observers are registered because both onChange callbacks
	 * dereference it, and the query handlers must exist before the three query methods use them.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = this;
		handler = new Handler(this);
		callLogdb = new DBManagerCallLog(mContext);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		// Type 1 merges the provider's full log with the local call-log table; type 2 passes the
		// missed-only cursor through unchanged.
		allLogasyncQuery = new MyAllLogAsyncQueryHandler(getContentResolver(), 1);
		missedLogasyncQuery = new MyAllLogAsyncQueryHandler(getContentResolver(), 2);
		initSQL();
		initAllLogSQL();
		MissedLogSQL();
		// A later start registers the observers again, so the earlier registration is dropped first.
		getContentResolver().unregisterContentObserver(mCallLogObserver);
		getContentResolver().unregisterContentObserver(mContactObserver);
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, mContactObserver);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private BDLocationListener mBdLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
		}
	};
	
	/**
	 * 启动百度定位。
	 */
	private void startBaidu(){
		// The client is built and configured only on the first call (high accuracy, gcj02
		// coordinates, GPS on, 5000 ms scan interval, address wanted); later calls just start it
		// again.
		if (null == baduduManager) {
			baduduManager = new LocationClient(this);
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			option.setOpenGps(true);
			option.setScanSpan(5000);
			option.setIsNeedAddress(true);
			baduduManager.setLocOption(option);
			baduduManager.registerLocationListener(mBdLocationListener);
		}
		baduduManager.start();
	}
	
	private void stopBaidu(){
		if (baduduManager != null) {
			baduduManager.stop();
		}
	}


	public void onStart(Intent intent, int startId) {
		
	}

	public void onRebind(Intent intent) {
		
	}

	public boolean onUnbind(Intent intent) {
		return true;
	}

	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		// Unregistering stops later provider changes from posting to handler.
		this.getContentResolver().unregisterContentObserver(mCallLogObserver);
		this.getContentResolver().unregisterContentObserver(mContactObserver);
		if (db != null) {
			db.close();
		}
		stopBaidu();
	}

	/* 查询数据库 */
	protected void initSQL() {
		Uri uri = Phone.CONTENT_URI;
		// 查询的字段
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID};
		// Localized collation on sort_key returns the contacts already in index order.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}
	
	protected void initAllLogSQL(){
		allLogasyncQuery.startQuery(0, null, CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	private void MissedLogSQL(){
		// The bound argument restricts rows to CallLog.Calls.MISSED_TYPE; newest first via
		// DEFAULT_SORT_ORDER.
		missedLogasyncQuery.startQuery(0, null, CallLog.Calls.CONTENT_URI, null, CallLog.Calls.TYPE + "=?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE) }, CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	private class MyAllLogAsyncQueryHandler extends AsyncQueryHandler {
		private int type;
		public MyAllLogAsyncQueryHandler(ContentResolver cr, int type) {
			super(cr);
			this.type = type;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie,
				Cursor cursor) {
			Cursor mCursor = cursor;
			// For the full log an empty or null provider cursor is closed and replaced by the
			// local cursor alone; otherwise both are combined, provider rows first.
			if(type == 1){
				if(cursor != null && cursor.getCount() > 0){
					mCursor = new MergeCursor(new Cursor[]{mCursor,callLogdb.queryVCallLog()});
				}else{
					if (cursor != null) cursor.close();
					mCursor = callLogdb.queryVCallLog();
				}
			}
			queryAllLog(mCursor,type);
		}
	}
	
	/**
	 * The Handler built here captures type, so one method serves both logs: type 1 stores via
	 * setAllLogList and sends 53, any other type stores via setMissedList and sends 54, each
	 * carrying the list.
	 */
	private void queryAllLog(Cursor cursor,final int type){
		Handler handlerInsertOrder = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 7:
					System.out.println("begin to sort out t9");
					break;
					
				case 17:
					// The task puts the finished list in the message bundle under this key; the
					// cast is unchecked.
					ArrayList<CallLogBean> logData = (ArrayList<CallLogBean>)msg.getData().get("完成");
					SysApplication ma = SysApplication.getInstance();
					if(type == 1){
						ma.setAllLogList(logData);
						if(PhoneFra.handler != null){
							PhoneFra.handler.sendMessage(PhoneFra.handler.obtainMessage(53,logData));
						}
					}else{
						ma.setMissedList(logData);
						if(PhoneFra.handler != null){
							PhoneFra.handler.sendMessage(PhoneFra.handler.obtainMessage(54,logData));
						}
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		// The cursor is handed on here; this method does not close it.
		AllLogAsyncTask.startRequestServerData(T9Service.this, handlerInsertOrder,cursor,type);
	}
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}
		
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			querying(cursor);
		}
	}
	
	/**
	 * Same pattern as queryAllLog for contacts, except message 47 carries no list, so
	 * HomeContactAct has to read it from SysApplication.
	 */
	private void querying(Cursor cursor){
		
		Handler handlerInsertOrder = new Handler(){
			@SuppressWarnings("unchecked")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 7:
					System.out.println("begin to sort out t9");
					break;
					
				case 17:
					ArrayList<ContactBean> contactData = (ArrayList<ContactBean>)msg.getData().get("完成");
					SysApplication ma = SysApplication.getInstance();
					ma.setContactBeanList(contactData);
					if(HomeContactAct.handler != null){
						HomeContactAct.handler.sendMessage(HomeContactAct.handler.obtainMessage(47));
					}
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			};
		};
		
		MAsyncTask.startRequestServerData(T9Service.this, handlerInsertOrder,cursor);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 41:
			initAllLogSQL();
			MissedLogSQL();
			break;
			
		case 56:
			initSQL();
			break;

		default:
			break;
		}
		return false;
	}
}
