/*
 * Places phone calls for other screens. callPhone with a mode checks for a stored auth code, then
 * callSamePhone rejects an empty number or airplane mode, rewrites the number through
 * Utils.dealWithNumber, and either shows a confirm dialog or goes straight to setCall. The
 * two-argument callPhone first lets the user pick a number in SelectPhoneDiaLog. setCall strips
 * spaces, and callHasNetWorkPhone dials with ACTION_CALL on single-card phones or through Phone on
 * dual-card ones. mContext is static, so every instance uses the context of the most recently
 * constructed one.
 */
package com.renralia.cmcc.number;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.renralia.cmcc.number.dualcard.ReSelectedDialog;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

public class CallPhoneUtils implements DialogInterface.OnDismissListener {
	 /**
	  * When true, callSamePhone asks for confirmation before dialing. The constructor sets it
	  * false, so calls go straight through unless setIstrycall(true) is called afterwards.
	  */
	 private boolean istrycall = true;
	 private static Context mContext;
	 private  SelectPhoneDiaLog selectPhoneDiaLog;
	 private  ReSelectedDialog reSelectedDialog;
	 private static final String BUNDLE_EXTRA_NUMBER = "NUMBER";
	 private int trySelectCard;
	 private String mCallingName;
	 private String mCallingNumber;
	 private PromptDialog promptDialog;
	 private  PromptDialog callDialog;   //拨号中的Dialog

	 /**
	  * Each instance registers a new call-state listener whose handler takes no action for any
	  * state.
	  */
	 public CallPhoneUtils(Context context) {
		mContext = context;
		TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		telManager.listen(new CancelPhoneStateListener(),PhoneStateListener.LISTEN_CALL_STATE);
		setIstrycall(false);
	}

	public int getTrySelectCard() {
		return trySelectCard;
	}
	
	public void setTrySelectCard(int trySelectCard) {
		this.trySelectCard = trySelectCard;
	}
	 
	public boolean isIstrycall() {
		return istrycall;
	}
	public void setIstrycall(boolean istrycall) {
		this.istrycall = istrycall;
	}	
	

	public void callPhone(final String phoneNumber,final String name,int mode) {
		String authCode=PreferenceUtils.getAuthcode(mContext);
		if (Tools.isNull(authCode)) {	
			Utils.showToast(mContext, R.string.ask_register);
		} else {
			callSamePhone(phoneNumber, name, mode);
		}
	}
	
	private void callSamePhone(final String phoneNumber,final String name,int mode){
		if (Tools.isNull(phoneNumber)) {
			Utils.showToast(mContext, R.string.not_phone);
		} else if(Tools.IsAirModeOn(mContext)){
			Utils.showToast(mContext, R.string.close_air_mode);
		} else {
			String processNumber=Utils.dealWithNumber(phoneNumber, mode);
			if(isIstrycall())
			{
				// The dialog shows the name, or the processed number when the name is empty. Its
				// listener gets an empty name, so a confirmed call reaches setCall with "" as the
				// name.
				callDialog=new PromptDialog(mContext,new MyCallOnClickListener(processNumber,""),
						Tools.isNull(name)?processNumber:name, mContext.getResources().getString(R.string.call),
						mContext.getResources().getString(R.string.cancle),true);	
				callDialog.setOnDismissListener(this);
				callDialog.setCanceledOnTouchOutside(false);
				if(!callDialog.isShowing()){
					callDialog.show();
				}
			}else{
				setCall(processNumber,name==null?"":name);
			}
		}
	}
	
	
	/**
	 * The order of the vice number picked in the dialog becomes the mode passed to callSamePhone;
	 * the main-number item has none and passes 0.
	 */
	public void callPhone(String phoneNumber,String name) {
		
		String authCode=PreferenceUtils.getAuthcode(mContext);
		
		if (Tools.isNull(authCode)) {
			
			Utils.showToast(mContext, R.string.ask_register);
			
		}else{
			
			selectPhoneDiaLog = new SelectPhoneDiaLog(mContext);
			selectPhoneDiaLog.setOnViceNumberItemClickListener(new MyOnItemClick(phoneNumber,name));
			selectPhoneDiaLog.setCancelable(true);
			selectPhoneDiaLog.show();
			
		}
	}
	
	private class MyOnItemClick implements AdapterView.OnItemClickListener {

		private String mCallingNumber;
		private String name;
		public MyOnItemClick(String phoneNumber,String name) {
			mCallingNumber = phoneNumber;
			this.name=name;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			if (selectPhoneDiaLog != null) {
				selectPhoneDiaLog.dismiss(); // 取消选择号码拨号的Dialog
			}

			callSamePhone(mCallingNumber,name,selectPhoneDiaLog.getItemOrder(position));
			
		}
	}
	/**
	 * Every space is removed, and a toast replaces dialing when nothing is left. mCallingName
	 * keeps the name of the last call placed.
	 */
	private void setCall(String aPhoneNumber, String name) {
		Log.e("xxx", "setCall  phonenumber="+aPhoneNumber+ " mCallingName="+name);
			mCallingName = name;
			String phonenumber = aPhoneNumber.replaceAll(" ", "");
			if (phonenumber.trim() == null || phonenumber.trim().equals("")) {
				Toast.makeText(mContext, "电话号码为空", 1000).show();
			} else {
				callHasNetWorkPhone(phonenumber);
			}
		
	}
	
	/**
	 * Returns true for Back key events with repeat count 0, so a dialog using this listener stays
	 * open on Back; other keys pass through.
	 */
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0;
		}

	};


	public void call(String aNumber) {
		 Uri uri = Uri.fromParts("tel", aNumber, null);
		    Intent intent = new Intent(Intent.ACTION_CALL, uri);
		    mContext.startActivity(intent);
	}
	
	/**
	 * SysApplication.isDualCard picks the route: ACTION_CALL with a tel: URI for a single card,
	 * otherwise the Phone singleton. mCallingNumber records the last number dialed.
	 */
	public void callHasNetWorkPhone(String aNumber) {
		mCallingNumber=aNumber;
				if(!SysApplication.isDualCard()){
				      Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", aNumber, null));
				      mContext.startActivity(intent);
				}else{
					
				    Phone.getInstance().callPhone(aNumber);
				}
		}

	
	private class MyCallOnClickListener implements View.OnClickListener {
		  private String phone;
		  private String mCallingName;
		  public MyCallOnClickListener(String phone,String name) {
		   this.phone=phone;
		   this.mCallingName=name;
		  }
		  @Override
		  public void onClick(View v) {
		   
			   switch (v.getId()) {
			    // Only the confirm control acts, closing the dialog before dialing; other ids do
			    // nothing here.
			    case R.id.ll_true://拨打号码
			   	  callDialog.dismiss();
				  setCall(phone,mCallingName);
			     break;
				default:
				 break;
			  }
		   
		  }
		 }
	
	
	public void onDismiss(DialogInterface dialog) {
		synchronized (dialog) {
		}
	}
	
	 class CancelPhoneStateListener extends PhoneStateListener{

	      @Override
	      public void onCallStateChanged(int state, String incomingNumber) {
	       super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE://无任何状态
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK://拨号或通话中状态
			break;

	        }
	       }

	    }
	
	
	/**
	 * The number is URI-encoded so characters such as '+' or '#' survive the phone-filter path.
	 * The method returns "" when the cursor is null or has no rows. Each loop pass moves back to
	 * the first row, so the first match's name is returned.
	 */
	public String queryNameByNum (String mNumber){
		
	    String name = "";// 创建一个空的name字符串
	    
	    final Uri contactUri = Uri.parse("content://com.android.contacts/data/phones/filter/" + Uri.encode(mNumber));
	    ContentResolver resolver = mContext.getContentResolver();
	    final Cursor contact = resolver.query(contactUri, new String[] { android.provider.ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
	    
	    if (contact != null) {
	        for (int i = 0; i < contact.getCount(); i++) { // 遍历查到的结果，找到对应的name值
	            contact.moveToFirst();
	            name = contact.getString(0);
	        }
	    }
	    if (contact != null) {
	    	contact.close();
	    }
	    
		return name;
	    
	}	
	

}
