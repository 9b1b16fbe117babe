/*
 * Lists a contact's phone numbers, one row per string in the list, each with a message icon and a
 * call icon. A tap on the call icon goes through the supplied CallPhoneUtils together with the
 * contact name. A tap on the message icon opens a screen only when an auth code is saved. It opens
 * the existing conversation if any SMS with that number is stored, and a new-message screen
 * otherwise.
 */
package com.renralia.cmcc.number.phone.dial.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.renralia.cmcc.number.mms.zj.ZjMmsSessionAct;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;

import java.util.List;

public class HomeDialAdapterDetail extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> list ;
	private int mPosition;
	private PromptDialog payDialog;
	private Context mContext;
	private String name;
	private CallPhoneUtils callPhoneUtils;
	private SelectPhoneDiaLog selectPhoneDiaLog;
	private PromptDialog promptDialog;
	private PromptDialog callDialog;
	public HomeDialAdapterDetail(Context context,List<String> list,CallPhoneUtils callPhoneUtils,String name){
		this.mContext = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.callPhoneUtils = callPhoneUtils;
		this.name = name;
		
	}
	/**
	 * Replaces the backing list and redraws; the list must be non-null because getCount reads its
	 * size.
	 */
	public void setmData(List<String> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// mPosition is overwritten on every call and only refers to the row being built at that
		// moment; the click listeners use the captured position parameter instead.
		mPosition = position;
		// Rows are reused through the ViewHolder tag, so every bind resets the text and both
		// listeners.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.contact_detail_list, null);
			holder = new ViewHolder();
			holder.mmsimg = (ImageView)convertView.findViewById(R.id.mms);
			holder.numberimg = (ImageView)convertView.findViewById(R.id.call);
			holder.numbertv = (TextView)convertView.findViewById(R.id.call_phone);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.numbertv.setText(list.get(mPosition).toString());
		
		holder.mmsimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editSms(list.get(position).toString(),name);
			}
		});
		holder.numberimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callPhoneUtils.callPhone(list.get(position).toString(), name);
			}
		});
		return convertView;
	}
	private static class ViewHolder{
		private ImageView mmsimg;
		private ImageView numberimg;
		private TextView numbertv;
		
		
	}
	
	/**
	 * 进入短信编辑界面
	 */
	private void editSms(String phone, String nickName) {
		String authCode = PreferenceUtils.getAuthcode(mContext);
		// Without a saved auth code the user is asked to register and no screen opens.
		if (Tools.isNull(authCode)) {
			Utils.showToast(mContext, R.string.ask_register);
			return;
		}
		Intent intent;
		// A positive count of stored messages for this number selects the conversation screen;
		// zero selects a blank new message.
		if (DBManager.queryHasSms(mContext.getContentResolver(), phone) > 0) {// 已经有短信往来
			intent = new Intent(mContext, ZjMmsSessionAct.class);
		} else {// 没有短信往来
			intent = new Intent(mContext, ZjNewMmsAct.class);
		}
		// 没有联系人姓名时以号码代替
		if (!Tools.isNull(nickName)) {
			intent.putExtra("nickName", nickName);
		} else {
			intent.putExtra("nickName", phone);
		}
		intent.putExtra("phone", phone);
		mContext.startActivity(intent);
	}

}
