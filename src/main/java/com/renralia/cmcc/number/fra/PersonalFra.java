/*
 * Shows the user's vice numbers stored in the local database. It switches between a layout with a
 * list and an "empty" layout, and its buttons open the setting, detail, apply, bind and add
 * activities. Between onResume and onStop it listens to the "preference_vice_change" preferences
 * file and reloads the list when the vice-change flag is set. handleMessage handles 8005 replies:
 * a non-empty list is written to the database, while an empty list or ERRCODE_NO_SUBPHONE clears
 * the stored rows. Tapping a row opens ViceNoActivity for that number.
 */
package com.renralia.cmcc.number.fra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.AddViceNoActivity;
import com.renralia.cmcc.number.ApplyForViceNoActivity;
import com.renralia.cmcc.number.BinDingViceNoActivity;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.SettingActivity;
import com.renralia.cmcc.number.SubNumberDetailActivity;
import com.renralia.cmcc.number.ViceNoActivity;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.fra.adapter.VicephoneAdapter;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PersonalFra extends Fragment implements View.OnClickListener, Handler.Callback
,AdapterView.OnItemClickListener,SharedPreferences.OnSharedPreferenceChangeListener{

	public static final String PHONE = "phone";

	private Button btnSetting;
	private Button btnNewViceNo;
	private Button btnBinDing;
	private TextView btnDetails;
	private LinearLayout mLLHasVices;
	private LinearLayout mLLHasNotVices;
	private ImageView mBtnSetting;
	private View rootView;
	private Handler handler = null;
	private ListView mLvVicePhone;
	private VicephoneAdapter adapter;
	private Context mContext;
	private ProgressDialog pd;
	/**
	 * Held so onStop can unregister the listener that onResume registered on the same preferences
	 * object.
	 */
	private SharedPreferences sp;
	private TextView mTvNoVice;
	private TextView mTvAddVicePhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getActivity();
		handler = new Handler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is registered on every resume and removed in onStop. The list is reloaded
		// from the database each time, so changes made in other screens show up here.
		sp = mContext.getSharedPreferences("preference_vice_change",Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		List<CmccSubphoneInfo> vicePhones = DBManager.getVicePhones(mContext);
		adapter.setMdata(vicePhones);
		showPerson(vicePhones.size());
	}


	private void showPerson(int size) {
		// Any positive count shows the list layout; zero shows the empty layout.
		if(size > 0){
			mLLHasVices.setVisibility(View.VISIBLE);
			mLLHasNotVices.setVisibility(View.GONE);
		}else{
			mLLHasVices.setVisibility(View.GONE);
			mLLHasNotVices.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_personal_login_success,
					null);
			initView(rootView);
		}
		// A new, empty adapter is installed each time the view is created, even when the view is
		// reused. It stays empty until onResume fills it from the database, and because onResume
		// runs after onCreateView, adapter is already set there.
		List<CmccSubphoneInfo> vicePhones = new ArrayList<CmccSubphoneInfo>();
        adapter =  new VicephoneAdapter(mContext,vicePhones);
        mLvVicePhone.setAdapter(adapter);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initView(View view) {
		mTvAddVicePhone = (TextView) view.findViewById(R.id.tv_add_vice_phone);
		mLvVicePhone = (ListView) view.findViewById(R.id.lv_vice_phone);
		mBtnSetting = (ImageView) view.findViewById(R.id.btn_setting);
		mTvNoVice = (TextView) view.findViewById(R.id.tv_no_vice);
		mBtnSetting.setOnClickListener(this);
		mTvAddVicePhone.setOnClickListener(this);
		mLvVicePhone.setOnItemClickListener(this);
		btnSetting = (Button) view.findViewById(R.id.fra_vice_no_btn_setting);
		btnNewViceNo = (Button) view
				.findViewById(R.id.fra_vice_no_btn_new_vice_no);
		btnBinDing = (Button) view
				.findViewById(R.id.fra_vice_no_btn_binding_vice_no);
		btnDetails = (TextView) view.findViewById(R.id.fra_vice_no_tv_details);
		mLLHasVices = (LinearLayout) view.findViewById(R.id.ll_has_vices);
		mLLHasNotVices = (LinearLayout) view.findViewById(R.id.ll_has_not_vices);
		
		btnSetting.setOnClickListener(this);
		btnNewViceNo.setOnClickListener(this);
		btnBinDing.setOnClickListener(this);
		btnDetails.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fra_vice_no_btn_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.fra_vice_no_tv_details:
			startActivity(new Intent(getActivity(), SubNumberDetailActivity.class));
			break;
		case R.id.fra_vice_no_btn_new_vice_no:
			startActivity(new Intent(getActivity(), ApplyForViceNoActivity.class));
			break;
		case R.id.fra_vice_no_btn_binding_vice_no:
			startActivity(new Intent(getActivity(), BinDingViceNoActivity.class));
			break;
		case R.id.btn_setting:
			Log.e("", " --- onClick ---- ");
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.tv_add_vice_phone:
			startActivity(new Intent(getActivity().getApplicationContext(),AddViceNoActivity.class));
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message dismisses the progress dialog first, whatever its code.
		if (pd != null) {
			pd.dismiss();
		}
		pd = null;
		
		// A 8019 message carries plain text for a toast.
		if (msg.what == 8019){
			Utils.showToast(mContext, (String)msg.obj);

		}else {
			// Every other message is expected to carry a CmccCommonInfo.
			CmccCommonInfo cmccCommonInfo = (CmccCommonInfo)msg.obj;
			switch (msg.what) {
				case 8005:
					Log.e("xxx", "xxx  cmccCommonInfo.getId() ="+cmccCommonInfo.getId());
					// On success with rows, the list is shown and the rows are merged into the
					// database; with no rows, the same cleanup as ERRCODE_NO_SUBPHONE runs. In
					// both cases the adapter is refilled from the database rather than from the
					// reply.
					if(cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS){
						List<CmccSubphoneInfo> subPhoneList = cmccCommonInfo.getSubPhoneList();
						if(subPhoneList.size()>0){
							mTvNoVice.setVisibility(View.GONE);
							mLvVicePhone.setVisibility(View.VISIBLE);
							DBManager.updateOrCreateViceData(mContext.getContentResolver(), subPhoneList);
						}else {
							dealWithNoVice();
						}
						List<CmccSubphoneInfo> vicePhones = DBManager.getVicePhones(mContext);
						adapter.setMdata(vicePhones);
				} else if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_NO_SUBPHONE) {
					dealWithNoVice();
				} else {
					// Any other error is toasted only while no view has been built.
					if(rootView == null){
						Utils.showToast(mContext, cmccCommonInfo.getMsg());
					}
				}
				break;
				
				default:
				break;
			}
		}
		return false;
	}

	/**
	 * 没有副号
	 */
	private void dealWithNoVice() {
		// Stored vice rows are deleted, "2" is written as both the dial choice and the SMS choice,
		// and the empty layout is shown.
		DBManager.deleteViceData(mContext.getContentResolver());
		Utils.insertChooseDialNumber(mContext,"2");
		Utils.insertChooseSmsNumber(mContext,"2");
		mTvNoVice.setVisibility(View.VISIBLE);
		mLvVicePhone.setVisibility(View.GONE);
		showPerson(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the clicked row position in the adapter. The row's number is passed on under
		// PHONE.
		CmccSubphoneInfo subPhoneInfo = (CmccSubphoneInfo) adapter.getItem(position);
		Intent intent = new Intent(getActivity().getApplicationContext(),ViceNoActivity.class);
		intent.putExtra(PHONE, subPhoneInfo.getPhone());
		startActivity(intent);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// This fires for any key changed in the preferences file, but the list is reloaded only
		// while the vice-change flag reads true.
		boolean viceChange = PreferenceUtils.getViceChange(mContext);
		if(viceChange){
			List<CmccSubphoneInfo> vicePhones = DBManager.getVicePhones(mContext);
			adapter.setMdata(vicePhones);
			showPerson(vicePhones.size());
		}
	}
	
	@Override  
    public void onStop() {  
        super.onStop();  
		// Pairs with the registration in onResume, so the list is not refreshed while the fragment
		// is stopped.
		sp.unregisterOnSharedPreferenceChangeListener(this);
    }  
}
