/*
 * Shows a map centred on the device, turns each new location fix into an address and a
 * province/city code pair, and runs yellow-page searches whose results become tappable map
 * markers. The location listener feeds coordinates into the activity fields and asks the geocoder
 * for a reverse lookup. onGetReverseGeoCodeResult resolves mProvinceID and mCityID through
 * ProvinceDBHelper and, once per activity instance (guarded by isFirstLoc), fires the initial
 * keyword search. The keyword box and the distance/type popups start later searches, which share
 * the same coordinates, page settings and ID fields. Both result callbacks rebuild list in result
 * order, so a tapped marker's index selects the matching item for the detail popup with its dial
 * button.
 */
package com.renralia.cmcc.number.yellowpages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.renralia.cmcc.number.http.RequestCallBack;
import com.renralia.cmcc.number.util.NetworkUtils;
import com.renralia.cmcc.number.util.Tools;
import com.renralia.cmcc.number.util.Utils;
import com.renralia.cmcc.number.yellowpages.db.ProvinceDBHelper;
import com.renralia.cmcc.number.yellowpages.net.BeanOfSearchResult;
import com.renralia.cmcc.number.yellowpages.net.BeanOfSearchResultListItem;
import com.renralia.cmcc.number.yellowpages.net.HttpRequestInYellowpages;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

public class NearbyMainActivity extends BaseAct implements
		OnGetGeoCoderResultListener {
	private static final String TAG = "NearbyMainActivity";
	/**
	 * Initial search radius in metres, which matches the first entry of the distance choices.
	 */
	private static final int DEFAULT_DISTANCE = 500;

	ImageView nearbyNearbyCtrl;
	LinearLayout nearbyNearbyCtrlZone;

	ImageView nearbyTypeCtrl;
	LinearLayout nearbyTypeCtrlZone;

	TextView nearbyNearbyTextView;
	TextView nearbyTypeTextView;
	EditText nearbySearchTextView;
	ImageView nearbySearchCtrl;

	private SelectPhoneDiaLog selectPhoneDiaLog;
	private PopupWindow mPopupWindow;
	private PopupWindow mLocationDetaiPopupWindow;
	private View popView;
	private View popLocationDetailView;
	String[] objects;
	// 定位相关
	LocationClient mLocClient;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * Stay 0.0 until the first location fix arrives, so any search sent before then carries these
	 * zero coordinates.
	 */
	private Double mLatitude = 0.0;
	private Double mLongtitude = 0.0;
	private int mStartIndex;
	private int mReturnCount;
	private String mProvinceID;
	private String mCityID;
	/**
	 * Search radius in metres taken from the distance popup; 0 marks keyword mode, in which
	 * choosing a type alone sends no request.
	 */
	private int mLongth = 0;
	/**
	 * Category chosen in the type popup; null until one is picked, and a distance choice only
	 * triggers a nearby search once this is set.
	 */
	private String mSearchType = null;
	private String mSearchKeyword = null;
	String[] nearbyTypes;
	private PromptDialog promptDialog;
	private PromptDialog callDialog;
	private ProvinceDBHelper mydb;
	private Marker mMarker0;
	private Marker mMarker1;
	private Marker mMarker2;

	BeanOfSearchResult mBeanOfSearchResult;
	/**
	 * Markers in the same order as mBeanOfSearchResult.getList(), so position i in both refers to
	 * the same place; both result callbacks clear and refill it.
	 */
	private ArrayList<Marker> list = new ArrayList<Marker>();

	private Handler handler;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListenner();

	/**
	 * Allows exactly one automatic search per activity instance, whichever of the location or
	 * geocode callbacks gets to it first with the needed data.
	 */
	boolean isFirstLoc = true;
	GeoCoder mSearch = null;
	private String mCallingName;
	public long startCallTime;
	/**
	 * Single icon shared by every result marker; it is recycled only in onDestroy, after the map
	 * is gone.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.dt_tb);
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised before setContentView because the layout inflates a MapView,
		// which needs the SDK ready.
		SDKInitializer.initialize(getApplication());
		mSearchKeyword = getIntent().getStringExtra("search_keyword");

		promptDialog = new PromptDialog(this, new MyOnClickListener(),
				"没有网络，请您去设置", "立即设置", "稍后设置", true);

		setContentView(R.layout.nearby_main);
		mContext = this;
		mMapView = (MapView) findViewById(R.id.bmapView_mine);
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		this.mydb = new ProvinceDBHelper(getApplicationContext());
		// Finds the tapped marker's position in list by identity and opens the detail popup for
		// the result item at that same index; returning true consumes the click.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				for (int i = 0; i < list.size(); i++) {
					if (marker == list.get(i)) {
						showLocationDetailPop(popLocationDetailView,
								mBeanOfSearchResult.getList().get(i));
					}
				}
				return true;
			}
		});

		// "0" means the province and city are not yet known; the location and popup paths check
		// for it before sending nearby searches.
		mProvinceID = "0";
		mCityID = "0";
		// First page of results, up to 10 items per request.
		mStartIndex = 0;
		mReturnCount = 10;
		mLongth = DEFAULT_DISTANCE;

		String stringStart = getResources()
				.getString(R.string.str_nearby_location_tip);
		String startResult = String.format(stringStart, "");
		TextView tv = (TextView) findViewById(R.id.nearby_location_textView);
		tv.setText(startResult);

		// Distance labels must end in "m": the distance popup strips everything from the last "m"
		// onward and parses the rest as the radius.
		objects = new String[] { "500m", "1000m", "2000m", "3000m", "5000m" };
		nearbyTypes = getResources().getStringArray(R.array.nearby_type);
		initLocationFunction();
		initView();
	}

	private void initView() {
		Button back = (Button) this.findViewById(R.id.buttonBack);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		nearbyNearbyCtrlZone = (LinearLayout) this
				.findViewById(R.id.nearby_nearby_ctrl_zone);
		nearbyTypeCtrlZone = (LinearLayout) this
				.findViewById(R.id.nearby_type_ctrl_zone);
		popView = LayoutInflater.from(this).inflate(R.layout.view_phonelist,
				null);
		nearbySearchTextView = (EditText) this
				.findViewById(R.id.nearby_search_editView);
		nearbySearchTextView.setText(mSearchKeyword);
		nearbySearchCtrl = (ImageView) this
				.findViewById(R.id.nearby_search_imageview);
		// Keyword search: without a network it only shows the settings prompt; otherwise it
		// switches to keyword mode by zeroing mLongth and clearing the type and distance labels,
		// then searches with the current coordinates and IDs.
		nearbySearchCtrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(NearbyMainActivity.this)) {
					promptDialog.show();
				} else {
					hideSoftInputMethod(nearbySearchTextView);
					mSearchKeyword = nearbySearchTextView.getText().toString();
					if (!Tools.isNull(mSearchKeyword)) {
						mLongth = 0;
						String stringStart = getResources().getString(
								R.string.str_nearby_tip);
						String startResult = String.format(stringStart, "");
						nearbyNearbyTextView.setText(startResult);

						mSearchType = null;
						nearbyTypeTextView.setText("");

						HttpRequestInYellowpages.searchByKeywords(
								getApplicationContext(), mProvinceID, mCityID,
								mLatitude, mLongtitude, mStartIndex,
								mReturnCount, mSearchKeyword,
								mSearchRequestCallBack);
					} else {
						Utils.showToast(getApplicationContext(), "请输入搜索内容");
					}
				}
			}
		});

		nearbyNearbyCtrl = (ImageView) this
				.findViewById(R.id.nearby_nearby_imageview);
		nearbyTypeCtrl = (ImageView) this
				.findViewById(R.id.nearby_type_imageview);
		nearbyNearbyTextView = (TextView) this
				.findViewById(R.id.nearby_nearby_textView);
		nearbyTypeTextView = (TextView) this
				.findViewById(R.id.nearby_type_textView);

		String stringStart = getResources()
				.getString(R.string.str_nearby_tip);
		String startResult = String.format(stringStart, "");
		nearbyNearbyTextView.setText(startResult);

		// Highlights only the distance zone, flips its arrow icon, and opens the shared popup
		// filled with the distance labels; the dismiss listener flips the arrow back.
		nearbyNearbyCtrlZone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nearbyTypeCtrlZone.setSelected(false);
				nearbyNearbyCtrlZone.setSelected(true);
				nearbyNearbyCtrl.setImageResource(R.drawable.common_sj);
				showDistanceListPop(popView, objects);
			}
		});

		nearbyTypeTextView.setText(mSearchType);
		// Same as the distance zone but fills the shared popup with the category names from
		// resources.
		nearbyTypeCtrlZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nearbyTypeCtrlZone.setSelected(true);
				nearbyNearbyCtrlZone.setSelected(false);
				nearbyTypeCtrl.setImageResource(R.drawable.common_sj);
				showTypeListPop(popView, nearbyTypes);
			}
		});

		popLocationDetailView = LayoutInflater.from(this).inflate(
				R.layout.view_nearby_location_detail, null);
	}

	/**
	 * Starts continuous positioning: GPS on, coordinates in bd09ll, one fix requested every 1000
	 * ms, each delivered to MyLocationListenner. Geocoder results come back to this activity.
	 */
	public void initLocationFunction() {
		// 初始化搜索模块，注册事件监听
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);

		mBaiduMap.setMyLocationEnabled(true);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 清除地图覆盖物
	 */
	public void clearOverlay(View view) {
		// Guarded because the callbacks may reach here while the map reference is unset.
		if (mBaiduMap != null) {
			mBaiduMap.clear();
		}
	}

	/**
	 * 重置地图覆盖物
	 */
	public void resetOverlay(View view) {
		// Result callbacks call this before adding new markers so that earlier searches leave no
		// stale pins.
		clearOverlay(null);
	}

	@Override
	protected void onPause() {
		// The MapView is told about pause and resume alongside the activity, and each analytics
		// page start is paired with an end under the same name.
		mMapView.onPause();
		super.onPause();

		MobclickAgent.onPageEnd("NearbyMainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

		MobclickAgent.onPageStart("NearbyMainActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();

		// 释放地理编码检索实例
		mSearch.destroy();
		super.onDestroy();

		bdA.recycle();
	}

	/**
	 * Runs on every fix: it always refreshes the location dot, and only when the coordinates
	 * differ from the stored ones does it store them, animate the map there and request a reverse
	 * geocode. An unchanged fix therefore costs no geocoder call.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// mLatitude and mLongtitude are boxed Doubles; the comparison with the primitive
			// getters unboxes them, so this tests the numeric values.
			if (location.getLatitude() == mLatitude
					&& location.getLongitude() == mLongtitude) {
				return;
			}

			Log.d(TAG, "new location: lat=" + location.getLatitude() + " lon="
					+ location.getLongitude());
			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();

			LatLng ll = new LatLng(location.getLatitude(),
					location.getLongitude());
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(ll);
			mBaiduMap.animateMapStatus(mapStatusUpdate);
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));

			// On the very first fix the IDs are usually still "0", so this branch normally only
			// shows the tip, and the first search then comes from the reverse geocode callback.
			if (isFirstLoc) {
				Log.d(TAG, "mLatitude=" + Double.toString(mLatitude));
				if (!mProvinceID.equals("0")) {
					isFirstLoc = false;
					HttpRequestInYellowpages.searchByKeywords(
							getApplicationContext(), mProvinceID, mCityID,
							mLatitude, mLongtitude, mStartIndex, mReturnCount,
							mSearchKeyword, mSearchRequestCallBack);
				} else {
					Toast.makeText(NearbyMainActivity.this,
							getString(R.string.str_nearby_search_tip),
							Toast.LENGTH_LONG).show();
				}

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * The distance and type popups share one PopupWindow and one content view; each opening
	 * rebinds the adapter, item listener and dismiss listener, so the list and the arrow being
	 * reset follow whichever control opened it. The window is created once at full screen width
	 * and two fifths of its height, e.g. 1920 px tall gives 768 px.
	 */
	public void showDistanceListPop(View v, final String[] objects) {

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		final int width = metric.widthPixels;
		final int height = metric.heightPixels;
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(v, width, height * 2 / 5);
		}

		ListView allPhoneListView = (ListView) v.findViewById(R.id.lv_all_phone);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_phone, R.id.tv_side_phone, objects);
		allPhoneListView.setAdapter(adapter);
		allPhoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a distance leaves keyword mode: the search box and mSearchKeyword are
				// cleared before the radius is applied.
				nearbyTypeCtrlZone.setSelected(false);
				nearbyNearbyCtrlZone.setSelected(false);
				nearbySearchTextView.setText("");
				mSearchKeyword = null;
				String stringStart = getResources().getString(
						R.string.str_nearby_tip);
				String startResult = String.format(stringStart,
						objects[position]);

				// Parses the radius from the label, e.g. "2000m": lastIndexOf("m") is 4,
				// substring(0, 4) is "2000", giving 2000. A label without "m" throws and is only
				// logged, and the popup is still dismissed.
				try {
					mLongth = Integer.valueOf(objects[position].substring(0,
							objects[position].lastIndexOf("m")));

					nearbyNearbyTextView.setText(startResult);

					// A nearby search needs both a category and known IDs; with no category yet,
					// only the radius and label change.
					if (mSearchType != null) {
						if (!mProvinceID.equals("0")) {
							HttpRequestInYellowpages.searchNearby(
									getApplicationContext(), mProvinceID,
									mCityID, mLatitude, mLongtitude,
									mStartIndex, mReturnCount, mSearchType,
									mLongth, mNearbyRequestCallBack);
						} else {
							Toast.makeText(NearbyMainActivity.this,
									getString(R.string.str_nearby_search_tip),
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "UNEXPECTED exception:" + e.toString());
				}
				mPopupWindow.dismiss();
			}
		});
		adapter.notifyDataSetChanged();
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		// Without a background drawable, PopupWindow does not close on an outside touch or the
		// back key on older Android versions, so the outside-touch setting above depends on it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 一定要设置
		int[] location = new int[2];
		nearbyNearbyCtrlZone.getLocationOnScreen(location);
		// Showing is posted 100 ms later on a new Handler bound to the main looper, so update()
		// and the dismiss listener below are applied before the window appears.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPopupWindow.showAsDropDown(nearbyNearbyCtrlZone, 0, 0);
			}
		}, 100);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				nearbyNearbyCtrl.setImageResource(R.drawable.common_xj);
			}
		});
	}

	/**
	 * Mirror of showDistanceListPop for categories, using the same shared window but anchored
	 * under the type label.
	 */
	public void showTypeListPop(View v, final String[] objects) {

		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		final int width = metric.widthPixels;
		final int height = metric.heightPixels;
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(v, width, height * 2 / 5);
		}

		ListView allPhoneListView = (ListView) v.findViewById(R.id.lv_all_phone);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_phone, R.id.tv_side_phone, objects);
		allPhoneListView.setAdapter(adapter);
		allPhoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				nearbyTypeCtrlZone.setSelected(false);
				nearbyNearbyCtrlZone.setSelected(false);
				nearbySearchTextView.setText("");
				mSearchKeyword = null;
				mSearchType = objects[position];

				nearbyTypeTextView.setText(mSearchType);

				// In keyword mode mLongth is 0, so picking a type only records it; the search runs
				// once a distance has also been chosen.
				if (mLongth != 0) {
					if (!mProvinceID.equals("0")) {
						HttpRequestInYellowpages.searchNearby(
								getApplicationContext(), mProvinceID, mCityID,
								mLatitude, mLongtitude, mStartIndex,
								mReturnCount, mSearchType, mLongth,
								mNearbyRequestCallBack);
					} else {
						Toast.makeText(NearbyMainActivity.this,
								getString(R.string.str_nearby_search_tip),
								Toast.LENGTH_LONG).show();
					}
				}
				mPopupWindow.dismiss();
			}
		});
		adapter.notifyDataSetChanged();
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 一定要设置
		int[] location = new int[2];
		nearbyNearbyCtrlZone.getLocationOnScreen(location);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mPopupWindow.showAsDropDown(nearbyTypeTextView, 0, 0);
			}
		}, 100);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				nearbyTypeCtrl.setImageResource(R.drawable.common_xj);
			}
		});
	}

	/**
	 * Fills the detail view with the tapped item's name, phone and address and shows it centred
	 * over the root layout. The window is created once at four fifths of the screen width, e.g.
	 * 1080 px gives 864 px, with height fitted to its content. Each call rebinds close and dial to
	 * the current item.
	 */
	public void showLocationDetailPop(View v,
			final BeanOfSearchResultListItem currItem) {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);

		final int width = metric.widthPixels;
		final int height = metric.heightPixels;
		if (mLocationDetaiPopupWindow == null) {
			mLocationDetaiPopupWindow = new PopupWindow(v, width * 4 / 5,
					LayoutParams.WRAP_CONTENT);
		}

		TextView nearbyNameCtrl = (TextView) v.findViewById(R.id.nearby_name);
		nearbyNameCtrl.setText(currItem.getName());

		TextView nearbyPhonenumberCtrl = (TextView) v
				.findViewById(R.id.nearby_phonenumber);
		nearbyPhonenumberCtrl.setText(currItem.getPhone());

		TextView nearbyAddressCtrl = (TextView) v
				.findViewById(R.id.nearby_address);
		nearbyAddressCtrl.setText(currItem.getAddress());

		ImageView nearbyCloseCtrl = (ImageView) v.findViewById(R.id.nearby_close);
		nearbyCloseCtrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLocationDetaiPopupWindow.dismiss();
			}
		});

		ImageView nearbyDialCtrl = (ImageView) v.findViewById(R.id.nearby_dial);
		nearbyDialCtrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Dials the phone string of the item captured when the popup was opened, then
				// closes the popup.
				String phone = currItem.getPhone();

				new CallPhoneUtils(mContext).callPhone(phone, "");

				mLocationDetaiPopupWindow.dismiss();
			}
		});

		mLocationDetaiPopupWindow.setOutsideTouchable(true);
		mLocationDetaiPopupWindow.setFocusable(true);
		mLocationDetaiPopupWindow.setTouchable(true);
		mLocationDetaiPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 一定要设置

		int[] location = new int[2];
		nearbyNearbyCtrlZone.getLocationOnScreen(location);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mLocationDetaiPopupWindow.showAtLocation(
						(View) findViewById(R.id.nearby_root), Gravity.CENTER, 0, 0);
			}
		}, 100);
		mLocationDetaiPopupWindow.update();
	}

	/**
	 * Handles keyword search replies: an empty body is ignored, a reply with no items shows the
	 * none-found toast, and otherwise one marker per item is drawn in list order. The map view is
	 * not moved here.
	 */
	RequestCallBack mSearchRequestCallBack = new RequestCallBack() {
		public void onFailure(Exception e) {
			Log.i(TAG, "onFailure" + e.toString());
		}

		public void onSuccess(String msg) {
			Log.i(TAG, "自动注册返回值 onSuccess" + msg);
			try {
				if (!Tools.isNull(msg)) {
					// Overlays are cleared before parsing, so a reply that yields no items leaves
					// the map empty.
					resetOverlay(null);
					mBeanOfSearchResult = HttpRequestInYellowpages
							.parseJsonSearchNearbyResult(msg);

					if (mBeanOfSearchResult == null
							|| mBeanOfSearchResult.getList() == null
							|| mBeanOfSearchResult.getList().size() <= 0) {

						Toast.makeText(NearbyMainActivity.this,
								getString(R.string.str_nearby_search_none_tip),
								Toast.LENGTH_SHORT).show();
						return;
					}
					int nLength = mBeanOfSearchResult.getList().size();

					Log.e("DEV", "nlength:" + nLength);

					int i;
					// list is cleared right before the loop so its indices line up with the newly
					// parsed result list that the marker tap handler reads.
					list.clear();
					for (i = 0; i < nLength; i++) {
						BeanOfSearchResultListItem item = mBeanOfSearchResult
								.getList().get(i);
						LatLng latLng = new LatLng(item.getLa(), item.getLo());
						OverlayOptions options = new MarkerOptions()
								.position(latLng).icon(bdA).zIndex(9)
								.draggable(true);
						Marker marker = (Marker) mBaiduMap.addOverlay(options);
						list.add(marker);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Result handler for type and distance searches. It draws markers, fills list for tap lookup,
	 * keeps the first three in mMarker0 to mMarker2, and recentres on the user.
	 */
	RequestCallBack mNearbyRequestCallBack = new RequestCallBack() {
		// Failures are only logged; the map and list keep their previous contents.
		public void onFailure(Exception e) {
			Log.i("dev_debug", " onFailure" + e.toString());
		}

		public void onSuccess(String msg) {
			Log.i("dev_debug", "自动注册返回值 onSuccess" + msg);
			try {
				if (!Tools.isNull(msg)) {
					resetOverlay(null);
					mBeanOfSearchResult = HttpRequestInYellowpages
							.parseJsonSearchNearbyResult(msg);

					// Unlike the keyword callback, a parsed but empty result returns without a
					// toast; the toast below is shown only for an empty response body.
					if (mBeanOfSearchResult == null
							|| mBeanOfSearchResult.getList() == null
							|| mBeanOfSearchResult.getList().size() <= 0) {
						return;
					}
					int nLength = mBeanOfSearchResult.getList().size();

					Log.e("DEV", "nLength:" + nLength);

					int i;
					list.clear();
					for (i = 0; i < nLength; i++) {
						BeanOfSearchResultListItem item = mBeanOfSearchResult
								.getList().get(i);
						LatLng latLng = new LatLng(item.getLa(), item.getLo());
						OverlayOptions options = new MarkerOptions()
								.position(latLng).icon(bdA).zIndex(9)
								.draggable(true);

						Marker marker = (Marker) mBaiduMap.addOverlay(options);
						list.add(marker);
						if (i == 0) {
							mMarker0 = marker;
						} else if (i == 1) {
							mMarker1 = marker;
						} else if (i == 2) {
							mMarker2 = marker;
						}
					}
					// Recentres on the stored device position without animation, so the user's
					// surroundings stay in view after markers are placed.
					LatLng centerPoint = new LatLng(mLatitude, mLongtitude);
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
							.newLatLng(centerPoint);
					mBaiduMap.setMapStatus(mapStatusUpdate);
				} else {
					Toast.makeText(NearbyMainActivity.this,
							getString(R.string.str_nearby_search_none_tip),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {

	}

	/**
	 * Any geocoder error or null result shows a toast and leaves the IDs unchanged; otherwise the
	 * address text is refreshed before the province lookup.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}

		String stringStart = getResources().getString(
				R.string.str_nearby_location_tip);
		if (result != null) {
			String startResult = String.format(stringStart,
					result.getAddress());
			TextView tv = (TextView) findViewById(R.id.nearby_location_textView);
			tv.setText(startResult);

			if (result.getAddressDetail() == null) {
				return;
			}

			String pro = result.getAddressDetail().province;
			String city = result.getAddressDetail().city;

			Log.d(TAG, "pro=" + pro + " city=" + city);
			Log.e(TAG, pro + "," + city);

			Map<String, String> map = null;

			// The database is keyed by the first two characters of the city name; a name of two
			// characters or fewer is not looked up, so the previous IDs stay in effect.
			if (city != null && city.length() > 2) {
				map = mydb.query(city.substring(0, 2));
			}

			if (map != null) {
				Log.e(TAG, "获取数据成功");
				mProvinceID = map.get("procode");
				mCityID = map.get("citycode");
			} else {
				Log.e(TAG, "获取数据失败");
			}
			
			// The first successful reverse geocode starts the initial keyword search even if the
			// lookup above failed, in which case the IDs sent are the current ones, possibly still
			// "0".
			if (isFirstLoc) {
				isFirstLoc=false;
				HttpRequestInYellowpages.searchByKeywords(
						getApplicationContext(), mProvinceID, mCityID,
						mLatitude, mLongtitude, mStartIndex,
						mReturnCount, mSearchKeyword,
						mSearchRequestCallBack);
			}
				
			
		}
	}

	/**
	 * Handles clicks from the no-network prompt: the confirm button opens the system airplane-mode
	 * settings screen and closes the prompt, and any other view id does nothing here.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_true:// 立即设置
				Intent wifiSettingsIntent = new Intent(
						"android.settings.AIRPLANE_MODE_SETTINGS");
				startActivity(wifiSettingsIntent);
				promptDialog.dismiss();
				break;
			default:
				break;
			}
		}
	}
}
