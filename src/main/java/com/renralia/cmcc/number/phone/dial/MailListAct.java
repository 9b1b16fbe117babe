/*
 * Shows one contact's name and phone numbers, picked by the "id" extra, and lets the user open it
 * in the system editor or delete it. queryContact starts two asynchronous queries: one reads the
 * display name and finishes the activity when no row is found, the other reads the phone-type data
 * rows into the list adapter. A contacts observer posts message 42 to this activity's handler,
 * which re-queries only after the editor was opened. Coming back from the editor also asks
 * T9Service to rebuild its contact list. Deletion goes through a confirm dialog and returns
 * RESULT_OK on success.
 */
package com.renralia.cmcc.number.phone.dial;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.phone.contact.service.T9Service;
import com.renralia.cmcc.number.phone.dial.adapter.HomeDialAdapterDetail;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListAct extends BaseAct implements View.OnClickListener,Handler.Callback{

	private int contactId;
	private Context mContext;
	private HomeDialAdapterDetail homeadapter;
	private List<String> phoneNumberList;
	private Map<String,String> phonMap;
	private TextView call_name;
	private TextView call_phone;
	private boolean iscall;
	private String mCallingName;
	private String mCallingNumber;
	private ImageView call,mms;
	private PromptDialog callDialog;
	private ListView mcontact_detail_list;
	private String name;
	private Handler handler;
	private TextView editor;
	private boolean EditcontactFlag = false;
	private TextView deleteContact;
	private PromptDialog promptDialog;
	private PromptDialog deleteDialog;
	private String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_maillist);
		setContentTitle(R.string.MainContactTitle);
		mContext = this;
		// Paired with the unregister in onDestroy.
		getContentResolver().registerContentObserver(Contacts.CONTENT_URI, true,mObserver);
		SysApplication.getInstance().addActivity(this);
		initIntent();
		init();
		setonclick();
	}
	
	/* 联系人数据变化时通知刷新 */
	public ContentObserver mObserver = new ContentObserver(new Handler()){
		@Override
		public void onChange(boolean selfChange) {
			handler.sendEmptyMessage(42);
		}
	};
	
	private void initIntent(){
		Intent intent = getIntent();
		// A missing extra yields 0, which matches no contact, so the name query finishes the
		// activity.
		contactId = intent.getIntExtra("id", 0);
		name = intent.getStringExtra("name");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0){
			// Request code 0 is the editor launch; message 56 makes T9Service re-query contacts,
			// and its handleMessage reads only what, not the attached object.
			if(T9Service.handler != null)
				T9Service.handler.sendMessage(T9Service.handler.obtainMessage(56,Constant.SEARCH_CHANGE));
		}
	}

	
	private void init(){
		mContext = this;
		handler = new Handler(this);
		mcontact_detail_list = (ListView)findViewById(R.id.contact_detail_list);
		call_name = (TextView)findViewById(R.id.call_name);
		editor = (TextView)findViewById(R.id.editor);
		deleteContact = (TextView)findViewById(R.id.deleteContact);
		queryContact(contactId+"");
		
	}
	
	/**
	 * Index 1 (DISPLAY_NAME) is the only column ContactAsyncQueryHandler reads.
	 */
	private static String[] PROJECTION_CONTACT = new String[] {
		Contacts._ID, //id
		Contacts.DISPLAY_NAME, //名字
		Contacts.PHOTO_ID, //头像
	};
	
	/**
	 * 查询联系人的名字和电话号码
	 */
	private void queryContact(String id){
		
		new ContactAsyncQueryHandler(getContentResolver()).startQuery(0, null,Contacts.CONTENT_URI , 
				PROJECTION_CONTACT, Contacts._ID + "=?", 
				new String[]{contactId + ""}, null);
		
		// The selection keeps only phone-number MIME rows belonging to this contact; token 4 is
		// not read by the completion callback.
		new PhoneAsyncQueryHandler(getContentResolver()).startQuery(4, null, Data.CONTENT_URI, PROJECTION_PHONENUMBER_CONTACT, "mimetype =? and contact_id =? " , new String[]{"vnd.android.cursor.item/phone_v2",contactId+""}, null);
		
	}
	
	private void setonclick(){
		editor.setOnClickListener(this);
		deleteContact.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editor:
			EditcontactFlag = true;
			// EditcontactFlag is set first so that observer changes made while editing trigger a
			// refresh.
			Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/"+contactId));
			startActivityForResult(intent,0);
			break;
		case R.id.deleteContact:
			// Cleared so that the change caused by deleting does not start a re-query.
			EditcontactFlag = false;
			showDelete(contactId);
			break;
		}

	}
	
	private void deletePhoneNotes(String id){
		ContentResolver cr = mContext.getContentResolver();
		cr.delete(RawContacts.CONTENT_URI, "_id=?", new String[]{id});
		finish();
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 42:
			// Changes are ignored unless the editor was opened from this screen.
			if(EditcontactFlag){
				queryContact(contactId+"");
			}
			break;

		default:
			break;
		}
		return false;
	}
	
	private class ContactAsyncQueryHandler extends AsyncQueryHandler {
		public ContactAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			super.onQueryComplete(token, cookie, c);
			try {
				// No row means the contact no longer exists, so the activity closes; the cursor is
				// closed in finally on every path.
				if (c != null && c.moveToFirst()) {
					name = c.getString(c.getColumnIndex(PROJECTION_CONTACT[1]));
					call_name.setText(name);
				}else{
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}
	
	private static final String[] PROJECTION_PHONENUMBER_CONTACT = new String[] {
		Data.DATA1, //号码
		Data.DATA2, //号码类型
		Data.DATA3 //常规
	};
	
	private class PhoneAsyncQueryHandler extends AsyncQueryHandler {
		public PhoneAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor c) {
			super.onQueryComplete(token, cookie, c);
			try {
				// The list is rebuilt on each completion from DATA1 only, so a re-query replaces
				// old numbers instead of appending.
				phoneNumberList = new ArrayList<String>();
				if (c != null) {
					if (c.moveToFirst()) {
						do {
							phonMap = new HashMap<String,String>();
							String phoneNumber = c.getString(c.getColumnIndex(PROJECTION_PHONENUMBER_CONTACT[0])); 
							phoneNumberList.add(phoneNumber);
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				if (c != null) {
					c.close();
				}
			}
			// With zero numbers the adapter is left as it was, so an earlier list stays on screen.
			if(phoneNumberList.size() >= 1){
				homeadapter = new HomeDialAdapterDetail(mContext, phoneNumberList, new CallPhoneUtils(MailListAct.this), name);
				mcontact_detail_list.setAdapter(homeadapter);
				
			}
		}
	}
	
	
	private void showDelete(int contactsID){
		// The listener reacts only to the confirm view (ll_true); other clicks do nothing here.
		deleteDialog = new PromptDialog(mContext,new MyDeleteOnClickListener(contactsID),"是否删除此联系人","确定","取消",true);
		deleteDialog.show();
	}
	
	public class MyDeleteOnClickListener implements View.OnClickListener {
		private int contactsID;

		public MyDeleteOnClickListener(int contactsID) {
			this.contactsID = contactsID;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_true:
				deleteDialog.dismiss();
				Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactsID);
				// The delete is attempted only when the returned lookup URI is not the Uri.EMPTY
				// instance.
				Uri lookupUri = Contacts.getLookupUri(getContentResolver(), uri);
				if(lookupUri != Uri.EMPTY){
					// Deleting through the contact URI removes the whole contact; a count above
					// zero is treated as success and RESULT_OK goes back to the caller.
					int deleted = getContentResolver().delete(uri,null, null);
					if(deleted > 0){
						Utils.showToast(MailListAct.this, "删除成功");
						Intent intent = new Intent(mContext,HomeContactAct.class);
						setResult(RESULT_OK, intent);
						finish();
						finish();
					}else{
						Utils.showToast(MailListAct.this, "删除失败");
					}
				}
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops contact changes from posting to handler after the activity is gone.
		getContentResolver().unregisterContentObserver(mObserver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page-start and session tracking here are matched by the end and pause calls in onPause.
		MobclickAgent.onPageStart("MailListAct"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MailListAct");
		MobclickAgent.onPause(this);
	}
}
