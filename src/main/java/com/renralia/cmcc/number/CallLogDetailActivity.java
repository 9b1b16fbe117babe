/*
 * Shows the call history for one phone number, grouped under day headings, with buttons to call,
 * message, edit or add the contact and to clear that number's history. onCreate reads the "number"
 * and "name" extras and strips a vice prefix. Each onResume re-resolves the contact and starts a
 * background query of the system call log. The worker thread fills categoryList through initData
 * and posts SHOW_LIST to mHandler, which hides any progress dialog and hands the list to the
 * adapter on the UI thread. Clearing deletes the same rows on another thread and then reruns the
 * query.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.renralia.cmcc.number.fra.adapter.CallLogAdapter;
import com.renralia.cmcc.number.fra.adapter.Category;
import com.renralia.cmcc.number.fra.adapter.CategoryItem;
import com.renralia.cmcc.number.mms.zj.ZjMmsSessionAct;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.util.PhoneNumberUtil;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogDetailActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "CallLogDetail";
	
	private ProgressDialog dialog;
	private ImageView backImageView;
	private ImageView editImageView;
	private ImageView callImageView;
	private ImageView addContactImageView;
	private ImageView smsImageView;
	private CallLogAdapter adapter;
	/**
	 * Set once in onCreate and not refreshed in onResume, so "today" and "yesterday" in getTitle
	 * are measured from when the activity was created.
	 */
	private Calendar currentCalendar;
	private String phoneNumber;
	private TextView nameTv;
	private TextView numberTv;
	private Context mContext;
	private ListView list;
	
	/**
	 * The order of this array fixes the cursor indexes DATE through LOOKUP_URI below; reordering
	 * it means changing those constants too.
	 */
	private String[] projections = {Calls.DATE, Calls.TYPE, Calls.DURATION, Calls.NUMBER, Calls.CACHED_LOOKUP_URI};
	private final int DATE = 0;
	private final int TYPE = 1;
	private final int DURATION = 2;
	private final int NUMBER = 3;
	private final int LOOKUP_URI = 4;
	
	private List<Category> categoryList = new ArrayList<Category>();
	
	/**
	 * SHOW_LOADING_DIALOG and SHOW_DELETE_DIALOG are sent with a 500 ms delay and withdrawn if the
	 * work finishes first, so fast operations never flash a dialog.
	 */
	private final int SHOW_LIST = 1;
	private final int SHOW_LOADING_DIALOG = 2;
	private final int SHOW_DELETE_DIALOG = 3;
	private String name;
	private SelectPhoneDiaLog selectPhoneDiaLog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_detail_layout);
		mContext = this;
		currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		phoneNumber = getIntent().getStringExtra("number");
		// The six characters removed below match the pattern query() and deleteAllCallLog() use
		// for a vice number: "12583" plus one LIKE wildcard, then the bare number.
		if (Utils.isContainVice(phoneNumber)) {
			// strip the vice-number prefix
			isVice = true;
			phoneNumber = phoneNumber.substring(6, phoneNumber.length());
		}
		name = getIntent().getStringExtra("name");
		
		initView();
		
		
		
	}
	
	
	
	private void initView() {
		
		nameTv = (TextView) findViewById(R.id.name);
		numberTv = (TextView) findViewById(R.id.number);
		
		backImageView = (ImageView) findViewById(R.id.back_image);
		backImageView.setOnClickListener(this);
		editImageView = (ImageView) findViewById(R.id.edit_contact);
		editImageView.setOnClickListener(this);
		callImageView = (ImageView) findViewById(R.id.call_image);
		callImageView.setOnClickListener(this);
		smsImageView = (ImageView) findViewById(R.id.sms_image);
		smsImageView.setOnClickListener(this);
		addContactImageView = (ImageView) findViewById(R.id.add_contact_image);
		addContactImageView.setOnClickListener(this);
	
		adapter = new CallLogAdapter(this, categoryList);
		adapter.setOnClearClickListener(this);
		
		list = (ListView) findViewById(R.id.list);
		list.setDivider(null);
		list.setAdapter(adapter);
		
		
	}

	/**
	 * Resolves phoneNumber to a contact lookup URI, or null when PhoneNumberUtil finds no match.
	 * The result is split as contactId:lookupKey:name, and everything after the second colon
	 * becomes name, so a display name containing colons stays whole. The key and id form
	 * CONTENT_LOOKUP_URI/<key>/<id>, which the edit button opens.
	 */
	private Uri initLookupUri() {
		String result = PhoneNumberUtil.queryNameContacctIdByMmsNumber(this, phoneNumber);
		Uri lookupUri = null;
		if ( result != null) {
			long contactId = Long.parseLong(result.substring(0,result.indexOf(":")));
			result = result.substring(result.indexOf(":")+1);
			String lookup = result.substring(0, result.indexOf(":"));
			name = result.substring(result.indexOf(":")+1);
			Log.e(TAG, " result="+result+" contactId="+contactId+" lookup="+lookup+" name="+name);
			
			lookupUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
	                      lookup), contactId);
		}
		return lookupUri;
	}
	
	

	/**
	 * Runs on every return to the screen, so a contact added or edited through these buttons is
	 * picked up and the history is reloaded.
	 */
	protected void onResume() {
		super.onResume();
		lookupUri = initLookupUri();
		Log.e("xxx", " lookupUri ="+lookupUri);
        updateUi(lookupUri != null);
        numberTv.setText(phoneNumber);
        
        query();
        
	}
	
	
	/**
	 * Exactly one of the edit and add buttons is visible, and edit shows only when a lookup URI
	 * was found, so ACTION_EDIT always gets a non-null lookupUri.
	 */
	private void updateUi(boolean hasContact) {
		if (hasContact) {
			nameTv.setText(name);
			nameTv.setVisibility(View.VISIBLE);
			addContactImageView.setVisibility(View.GONE);
			editImageView.setVisibility(View.VISIBLE);
		} else {
			nameTv.setVisibility(View.GONE);
			editImageView.setVisibility(View.GONE);
			addContactImageView.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * If the query takes more than 500 ms the loading dialog appears. removeMessages cancels it
	 * when the query finishes sooner, and SHOW_LIST then hides whichever dialog is up.
	 */
	private void query() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.e(TAG, "  --- query ---- ");
				mHandler.sendEmptyMessageDelayed(SHOW_LOADING_DIALOG, 500);	
              
               String selection = null;
               String[] selectionArgs = null;
               
               if (isVice) {
            	   // In LIKE, '_' matches any single character, so this selects rows stored with
            	   // the vice prefix. Otherwise the stored number must equal phoneNumber exactly.
            	   selection = "number like ?";
            	   selectionArgs = new String[] {"12583_"+phoneNumber};
			   } else {
				   selection = "number=?";
				   selectionArgs = new String[] {String.valueOf(phoneNumber)};
			   }			
			   
			  // Calls.DEFAULT_SORT_ORDER puts the newest calls first, so each day's calls arrive
			  // together; initData's grouping relies on that.
			  Cursor cursor = getContentResolver().query(Calls.CONTENT_URI, projections, selection,
			 			selectionArgs, Calls.DEFAULT_SORT_ORDER); 
				
				initData(cursor);
				
				//hide dialog
				mHandler.removeMessages(SHOW_LOADING_DIALOG);
				mHandler.sendEmptyMessage(SHOW_LIST);
			}
		}).start();
	}
	
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though worker threads post to it.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_LIST:
				hideDialog();
				adapter.changeList(categoryList);
				break;
				
			case SHOW_LOADING_DIALOG:
				showDialog(getString(R.string.loading));
				break;
			case SHOW_DELETE_DIALOG:
				showDialog(getString(R.string.deleting));
				break;
			}
		}
		
	}; 
	
	
	private Uri lookupUri = null;
	private boolean isVice = false;
	
	
	/**
	 * Synchronized because onResume and deleteAllCallLog can both start query threads that would
	 * otherwise clear and refill categoryList at the same time. A new Category starts whenever the
	 * day title changes, and the finished one is appended unless its getCount() is 1. The last
	 * category is added after the loop. A null or empty cursor leaves the list empty, and the
	 * cursor is closed in finally.
	 */
	private synchronized void initData(Cursor cursor) {
		
		categoryList.clear();
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					Category category = new Category();
					
					do{
						
						long date = cursor.getLong(DATE);
						String title = getTitle(date);
						
						if (!title.equals(category.getTitle())) {
							if (category.getCount() != 1) {
								categoryList.add(category);
							}
							category = new Category();
							category.setTitle(title);
						}
						
						CategoryItem item = new CategoryItem(this, date, cursor.getInt(TYPE), cursor.getInt(DURATION),
								cursor.getString(NUMBER));
						category.addItem(item);
					}while (cursor.moveToNext());
					
					categoryList.add(category);
				}
			}
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		
	}

	/**
	 * Months are zero-based in Calendar, hence the +1 below. For example, a call on day 5 of month
	 * index 0 in the current year gets the title "1-5"; a call from an earlier year also gets the
	 * year in front.
	 */
	private String getTitle(long date) {
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(date);
		String title;
		if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
				&& calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
			title = getString(R.string.today);
		} else {
			// This adds a day to the call's date rather than subtracting one from now. The lenient
			// Calendar rolls DATE past a month's end into the next month or year, so year
			// boundaries still compare correctly.
			calendar.set(calendar.DATE, calendar.get(calendar.DATE)+1);
			if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
					&& calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR)) {
				title = getString(R.string.yesterday);
			} else {
				// back to the call's own date
				calendar.setTimeInMillis(date);
				int year = calendar.get(Calendar.YEAR);
				if (year == currentCalendar.get(Calendar.YEAR)) {
           		 	title = (calendar.get(Calendar.MONTH)+1)+ "-" + calendar.get(Calendar.DATE) ;

				} else {
               	 	title = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH)+1) +"-"+ calendar.get(Calendar.DATE) ;

				
				}
			}
		}
		
		return title;
		
	}



	/**
	 * Logs each row as name=value pairs and closes the cursor, so the cursor cannot be read again
	 * afterwards.
	 */
	private void dumpCursor(Cursor cursor) {
		try {
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					do{
			 			 
						int count = cursor.getColumnCount();
						String content = "";
						for (int i = 0; i < count; i++) {
							content += cursor.getColumnName(i) + "=" + cursor.getString(i) + "  ";
						}
			 		 	 Log.e(TAG, "cursor=" + content);
					}while (cursor.moveToNext());
				}
			}
			
		}
		finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	} 
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.edit_contact:
			Intent edit = new Intent(Intent.ACTION_EDIT, lookupUri);
			startActivity(edit);
			break;
		case R.id.call_image:
			dial();
			break;
		case R.id.sms_image:
			editSms(phoneNumber, name); 
			break;
		case R.id.add_contact_image:
			// Each setType call replaces the previous type, so the intent leaves with the
			// raw_contact directory type; the extras prefill a mobile number.
			Intent addItent = new Intent(Intent.ACTION_INSERT);
			addItent.setType("vnd.android.cursor.dir/person");
			addItent.setType("vnd.android.cursor.dir/contact");
			addItent.setType("vnd.android.cursor.dir/raw_contact");
			addItent.putExtra("phone_type", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			addItent.putExtra("phone", phoneNumber);
			startActivity(addItent);
			 break;
		// This id comes from the adapter's clear control, wired in initView through
		// setOnClearClickListener.
		case R.id.clear_text:
			deleteAllCallLog();
			break;
		}
	}
	
	/**
	 * A session id above zero from DBManager opens the existing conversation; otherwise a
	 * new-message screen opens.
	 */
	private void editSms(String phone, String nickName){
		int sessionId = DBManager.queryHasSms(mContext.getContentResolver(), phone);
		Intent intent;
		if (sessionId > 0) {
			intent = new Intent(mContext, ZjMmsSessionAct.class);
		}
		else {
			intent = new Intent(mContext, ZjNewMmsAct.class);
		}
		
		intent.putExtra("phone", phone);
		intent.putExtra("nickName", nickName);
		startActivity(intent);
	}
	
	/**
	 * Dial mode "1" asks the user to pick a number each time and "2" always uses sub 0. Any other
	 * value goes through Utils.getSubIndex, and a result of -1 falls back to 0.
	 */
	private void dial() {
		String number = Utils.getDialMode(this);
		if (number.equals("1")) {
			showDialog();
		} else {
			int sub;
			if (number.equals("2")) {
				sub = 0;
			} else {
				sub = Utils.getSubIndex(this, number);
			}
			
			if (sub == -1) {
				sub = 0;
			}
			dial(sub);
			
		}
		
	}


	/**
	 * Taps that Tools.isFastDoubleClick flags are ignored, and a toast refuses the call while no
	 * auth code is stored.
	 */
	private void dial(int sub) {
		if(!Tools.isFastDoubleClick()){
			String namephone=Tools.queryNameByNum(this, phoneNumber);
			String authCode = PreferenceUtils.getAuthcode(mContext);		
	     	if(Tools.isNull(authCode)){
	     		Utils.showToast(mContext, R.string.ask_register);
	     	}else{
	     		new CallPhoneUtils(this).callPhone(phoneNumber, namephone, sub);
	     	}
	     		
		}
		
		
	}

	
	private void showDialog(){
		selectPhoneDiaLog=new SelectPhoneDiaLog(this);
		selectPhoneDiaLog.setOnViceNumberItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					selectPhoneDiaLog.dismiss();
					// The picked vice number's order is the sub index; the main number has none.
					dial(selectPhoneDiaLog.getItemOrder(position));
				}
			});
		selectPhoneDiaLog.setCancelable(true);
		selectPhoneDiaLog.show();
		
	}

	
	private void deleteAllCallLog() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
               // The same delayed-dialog pattern as query(). The delete dialog, if it appeared, is
               // dismissed when the reload's dialog replaces it or by the SHOW_LIST that query() posts.
               mHandler.sendEmptyMessageDelayed(SHOW_DELETE_DIALOG, 500);	
				
			     String selection = null;
			     String[] selectionArgs = null;
               
	               if (isVice) {
	            	   selection = "number like ?";
	            	   selectionArgs = new String[] {"12583_"+phoneNumber};
				   } else {
					   selection = "number=?";
					   selectionArgs = new String[] {String.valueOf(phoneNumber)};
				   }
				   
				   getContentResolver().delete(Calls.CONTENT_URI, selection, selectionArgs);
	
				//hide dialog
				mHandler.removeMessages(SHOW_DELETE_DIALOG);
				
				query();
			}
		}).start();
	}
	
	private void showDialog(String content) {
		hideDialog();
		dialog = ProgressDialog.show(this, null, content);
	}
	
	private void hideDialog() {
		if (null != dialog) {
			dialog.dismiss();
		}
			
	}

}
