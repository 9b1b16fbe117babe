/*
 * Lists service entries built from three parallel resource arrays, holding icons, titles and phone
 * numbers. Tapping a row dials the number at the same index through CallPhoneUtils. The adapter is
 * built in onCreate, before any view exists, and initView attaches it to the list when the view is
 * first inflated. The arrays must line up by index, because the row position is used directly to
 * pick a number from phones.
 */
package com.renralia.cmcc.number.fra;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceFra extends Fragment implements AdapterView.OnItemClickListener{
	
	private Context mContext;
	private SimpleAdapter menusAdapter;
	private View rootView;
	private String[] contents;
	private ListView lvService;
	private String[] phones;
	private int currentPosition;
	private SelectPhoneDiaLog selectPhoneDiaLog;
	public static Handler handler = null;
	private PromptDialog promptDialog;
	private long lastClickTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Icons, titles and numbers are matched by index, so row i uses entry i of each array.
		TypedArray imgs = getResources().obtainTypedArray(R.array.service_imags);
		contents = getResources().getStringArray(R.array.service_content);
		phones = getResources().getStringArray(R.array.service_phone);
		menusAdapter = new SimpleAdapter(mContext, getData(imgs,contents), R.layout.item_service, new String[]{"img","content"}, new int[]{R.id.img,R.id.tv_title});
		// The TypedArray is recycled only after getData has copied every resource id into the row
		// maps.
		imgs.recycle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fra_service, null);
			initView(rootView);
		}
		
		ViewGroup parent=(ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
		return rootView;
	}


	private void initView(View view) {
		lvService = (ListView) view.findViewById(R.id.lv_service);
		lvService.setAdapter(menusAdapter);
		lvService.setOnItemClickListener(this);
	}

	private List<Map<String, Object>> getData(TypedArray imgs,String[] contents) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// One row per icon, so contents must have at least as many entries as imgs; an icon entry
		// with no resource stores -1.
		for(int i = 0;i<imgs.length();i++){
			Map<String,Object>map = new HashMap<String,Object>();
			map.put("img", imgs.getResourceId(i, -1));
			map.put("content",contents[i]);
			list.add(map);
		}
		return list;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ServiceFra"); //统计页面
		// mContext is refreshed on each resume, so calls started from item clicks use the current
		// activity.
		mContext = getActivity();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ServiceFra");
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentPosition = position;
		
		@SuppressWarnings("unchecked")
		Map<String ,Object> map = (Map<String, Object>) menusAdapter.getItem(currentPosition);
		
		// Dashes are removed before dialing: for example, "12-34" becomes "1234". The phones array
		// needs an entry for every row position.
		String phone = phones[currentPosition].toString().replace("-", "").trim();
		String name  = map.get("content").toString();
		new CallPhoneUtils(mContext).callPhone(phone,name);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
