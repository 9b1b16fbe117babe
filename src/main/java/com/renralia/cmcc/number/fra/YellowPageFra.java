/*
 * Shows a grid of four tile rows, each a large image with caption plus two small images with
 * captions, built from resource arrays, and a keyword box that opens the "yellowpages.nearby"
 * intent when a network is available or the no-network prompt otherwise. Each shake, while MainAct
 * reports the "page" tag, vibrates, steps num and refills the grid. Pages 1 to 4 take fixed slices
 * of the "one" arrays, and later pages draw random tiles. The shake callback is attached in
 * onResume and detached in onPause, and the listener is stopped in onDestroyView. rootView is
 * inflated once and reused when the view is recreated.
 */
package com.renralia.cmcc.number.fra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.renralia.cmcc.number.MainAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.page.adapter.PageGridAdapter;
import com.renralia.cmcc.number.util.NetworkUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.renralia.cmcc.number.view.sensor.listener.ShakeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Recycle")
public class YellowPageFra extends Fragment{
	private View rootView;
	private GridView gvPage;
	private PageGridAdapter categroyAdapter;
	private PromptDialog promptDialog;
	
	/**
	 * Resource arrays loaded once in initView; the "one" arrays feed the fixed pages through
	 * getData, while the "random" arrays together with smallImagesOne feed getRandomData.
	 */
	private TypedArray bigImagesRandom;
	private String[] bigContentRandom;
	private TypedArray bigImagesOne;
	private String[] bigContentOnes;
	private TypedArray smallImagesOne;
	private String[] smallContentOnes;
	private List<Map<String, Object>> data;
	/**
	 * Current page, starting at 1 and raised by one on each handled shake; values 1 to 4 select
	 * fixed slices, and 5 and up switch to random tiles.
	 */
	private int num = 1;

	private ShakeListener mShakeListener;
	/**
	 * The callback instance that onResume attaches; onCreateView also registers a separate
	 * instance directly.
	 */
	private mshakeLisener mshakelistener;
	Vibrator mVibrator;  //震动

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
		num = 1;
		// 提示对话框
		promptDialog=new PromptDialog(getActivity(), new MyOnClickListener(),"没有网络，请您去设置", "立即设置","稍后设置",true);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated and wired only on the first call, so the grid, its data and num survive the
		// fragment's view being destroyed and recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fra_yellowpage, null);
			initView(rootView);
		}
//		复用rootView前先从原父容器移除
		ViewGroup p = (ViewGroup) rootView.getParent();
		// A view can have only one parent; returning one that is still attached would make the
		// container's addView throw IllegalStateException.
		if (p != null) {
			p.removeView(rootView);
		}
		// A new ShakeListener is built on every onCreateView because onDestroyView stops and nulls
		// the old one; onResume relies on it being non-null.
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(new mshakeLisener());
		mshakelistener = new mshakeLisener();
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Detaches the callback so shakes while paused do nothing; onResume puts mshakelistener
		// back.
		mShakeListener.setOnShakeListener(null);
		//统计
		MobclickAgent.onPageEnd("YellowPageFra"); 
	}

	@SuppressLint("Recycle")
	private void initView(View view) {
		final EditText keywordsEditView = (EditText) view.findViewById(R.id.keywordsEditText);
		LinearLayout keywordButton=(LinearLayout)view.findViewById(R.id.keywordsButton);
		keywordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				String keywords=keywordsEditView.getText().toString();
				// Network is checked before the text, so with no network the prompt shows even for
				// empty input.
				if (!NetworkUtils.isNetworkAvailable(getActivity())) {
					promptDialog.show();
				}else if(!Tools.isNull(keywords.trim())){

					// Validity is judged on the trimmed text, but the untrimmed text is what is
					// sent under "search_keyword"; the box is cleared after the activity is
					// started.
					if (!Tools.isNull(keywords)) {
						Intent intent = new Intent("yellowpages.nearby");
						intent.putExtra("search_keyword", keywords);
						getActivity().startActivity(intent);
						keywordsEditView.setText("");
					}
				}else{
					Utils.showToast(getActivity(),"搜索内容不能为空" );
				}
			}
		});
		
		gvPage = (GridView) view.findViewById(R.id.grid_page);
		// An empty adapter is set first, then replaced below by a new adapter holding page 1.
		data=new ArrayList<Map<String,Object>>();
		setAdapter(data);
		
		bigImagesOne = getResources().obtainTypedArray(R.array.page_big_images_one);
		bigContentOnes = getResources().getStringArray(R.array.page_big_images_one_content);
		smallImagesOne = getResources().obtainTypedArray(R.array.page_small_images_one);
		smallContentOnes = getResources().getStringArray(R.array.page_small_images_one_cotent);
		
		bigImagesRandom = getResources().obtainTypedArray(R.array.page_big_images_random);
		bigContentRandom = getResources().getStringArray(R.array.page_big_images_random_content);
		
		data.clear();
		data=getData(num, bigImagesOne,smallImagesOne, bigContentOnes, smallContentOnes);
		setAdapter(data);
	}
	private void setAdapter(List<Map<String, Object>> data) {
		categroyAdapter = new PageGridAdapter(data, getActivity());
		gvPage.setAdapter(categroyAdapter);
	}
	
	/**
	 * @Description 获得本地图片数据
	 * @return List<Map<String,Object>>
	 */
	private List<Map<String, Object>> getData(int num,TypedArray bigImagesOne,TypedArray smallImagesOne,String[] bigContentOnes,String smallContentOnes[]) {
		List<Map<String, Object>> listOne=new ArrayList<Map<String,Object>>();
		// Page num covers big indices (num-1)*4 to num*4-1 and, for each big index i, small
		// indices 2i and 2i+1. For num = 2 that is big 4..7 and small 8..15, so page 4 needs at
		// least 16 big and 32 small entries. getResourceId yields -1 where an entry holds no
		// resource.
		for (int i =(num-1)*4;i<num*4;i++) {
			Map<String, Object> bigImagesMap=new HashMap<String, Object>();
			bigImagesMap.put("image_big", bigImagesOne.getResourceId(i, -1));
			bigImagesMap.put("image_big_content", bigContentOnes[i]);
			bigImagesMap.put("image_small_one", smallImagesOne.getResourceId(i*2, -1));
			bigImagesMap.put("image_small_one_content", smallContentOnes[i*2]);
			bigImagesMap.put("image_small_two",smallImagesOne.getResourceId(i*2+1, -1));
			bigImagesMap.put("image_small_two_content",smallContentOnes[2*i+1]);
			listOne.add(bigImagesMap);
		}
		return listOne;
	}
	
//	生成随机数
	private int getRandom(int length,ArrayList<Integer> list){
		// Draws in [0, length) until it finds a value not in list, records it and returns it; list
		// must hold fewer than length distinct values or the loop never ends.
		int num;
		do {
			num=(int)(Math.random()*length);
		} while (list.contains(num));
		list.add(num);
		return num;
	}
	

	/**
	 * Also avoids every index in avoided, but records the pick only in list.
	 */
	private int getRandomAvoiding(int length,ArrayList<Integer> list, ArrayList<Integer> avoided){
		// Lets a row's second small tile avoid every first small tile already picked in the same
		// refresh, its own row's included.
		int num;
		do {
			num=(int)(Math.random()*length);
		} while (avoided.contains(num)||list.contains(num));
		list.add(num);
		return num;
	}
	
	/**
	 * Row 0 always gets the fixed "more" drawable with an empty caption; rows 1 to 3 get three
	 * distinct random big tiles, so bigImagesRandom needs at least 3 entries. A second small tile
	 * avoids all first tiles picked so far, but a later first tile may repeat an earlier second
	 * one. With at least 8 small entries every pick loop is sure to end.
	 */
	private List<Map<String, Object>>  getRandomData(TypedArray bigImagesRandom,TypedArray smallImagesOne,String[] bigContentRandom ,String[] smallContentOnes){
		List<Map<String, Object>> listOne=new ArrayList<Map<String,Object>>();
		ArrayList<Integer> bigPicks = new ArrayList<Integer>();
		ArrayList<Integer> smallOnePicks = new ArrayList<Integer>();
		ArrayList<Integer> smallTwoPicks = new ArrayList<Integer>();
		for (int i = 0; i<4;i++) {
			Map<String, Object> bigImagesMap=new HashMap<String, Object>();
			if(i ==0){
				bigImagesMap.put("image_big", R.drawable.page_common_more);
				bigImagesMap.put("image_big_content", "");
			}else{
				int bigrandom=getRandom(bigImagesRandom.length(), bigPicks);
				bigImagesMap.put("image_big", bigImagesRandom.getResourceId(bigrandom, -1));
				bigImagesMap.put("image_big_content", bigContentRandom[bigrandom]);
			}
			int smallonegrandom=getRandom(smallImagesOne.length(), smallOnePicks);
			int smalltwograndom=getRandomAvoiding(smallImagesOne.length(), smallTwoPicks, smallOnePicks);
			bigImagesMap.put("image_small_one", smallImagesOne.getResourceId(smallonegrandom, -1));
			bigImagesMap.put("image_small_one_content", smallContentOnes[smallonegrandom]);
			bigImagesMap.put("image_small_two", smallImagesOne.getResourceId(smalltwograndom, -1));
			bigImagesMap.put("image_small_two_content", smallContentOnes[smalltwograndom]);
			listOne.add(bigImagesMap);
			}
		return listOne;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reattaches the same callback instance on each resume; mShakeListener exists here because
		// onCreateView runs before onResume.
		mShakeListener.setOnShakeListener(mshakelistener);
		//统计
		MobclickAgent.onPageStart("YellowPageFra"); //统计页面
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.ll_true:
				// Only the positive button acts: it opens the airplane-mode settings screen and
				// closes the prompt. Any other id is ignored.
				Intent wifiSettingsIntent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				startActivity(wifiSettingsIntent);
				promptDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
//	震动效果  
	public void startVibrato(){  
		// With repeat -1 the pattern plays once: off 500 ms, on 200 ms, off 500 ms, on 200 ms. The
		// cancel scheduled 1000 ms after a shake comes before the second pulse would start at 1200
		// ms.
		mVibrator.vibrate(new long[]{500,200,500,200},-1);  
	}


	class mshakeLisener implements ShakeListener.OnShakeListener{
		@Override
		public void onShake() {
			// Shakes are handled only while MainAct's current tag is "page"; the listener is
			// stopped first, so further shakes are ignored until it is restarted 1000 ms later.
			if(MainAct.getCurrentTagId().equals("page")){
					mShakeListener.stop();
					startVibrato(); //启动震动
					//延迟500ms后刷新数据

					new Handler().postDelayed(new Runnable(){
						public void run() {
							// num grows without limit, so every page from 5 on draws fresh random
							// tiles. The old list is cleared before the new one is handed to the
							// adapter through setMdata.
							num++;
							data.clear();
							if(num<5){
								data=getData(num,bigImagesOne, smallImagesOne, bigContentOnes, smallContentOnes);
								categroyAdapter.setMdata(data);;
								categroyAdapter.notifyDataSetChanged();
							}else{
								data=getRandomData(bigImagesRandom, smallImagesOne, bigContentRandom, smallContentOnes);
								categroyAdapter.setMdata(data);;
								categroyAdapter.notifyDataSetChanged();
							}
						}
					}, 500); 
					//延迟1秒后停止震动并重新监听摇一摇

					new Handler().postDelayed(new Runnable(){
						public void run() {
							// The null check covers onDestroyView having nulled the listener
							// during the delay.
							mVibrator.cancel();
							if (mShakeListener!= null) {
								mShakeListener.start();
							}
						}
					}, 1000);
				}
			}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops sensor listening when the view goes; the next onCreateView builds a new
		// ShakeListener.
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
	}
}
