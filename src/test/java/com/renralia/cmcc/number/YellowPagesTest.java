/*
 * Robolectric tests for the yellow-pages screens: MainAct's "page" tab grid is driven by shaking a
 * registered accelerometer, and NearbyMainActivity is driven by a set device position, a geocoded
 * address and HTTP sent through a local StubServer. The grid tests share the accelerometer and a
 * sensor clock that moves forward with each shake. The nearby tests share the server; openNearby
 * starts it and points the JDK proxy properties at it, and tearDown stops it and clears them.
 * Search replies can land after a wait, so the nearby helpers poll the map's markers, then tap one
 * and read the popup it shows.
 */
package com.renralia.cmcc.number;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.yellowpages.NearbyMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import server.StubServer;

/** Yellow pages: the category grid on MainAct's "page" tab and the nearby map screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = YellowPagesTest.HostGeocoder.class)
public class YellowPagesTest {

	/**
	 * The device's geocoder: every Geocoder answers with the host's address (Robolectric's own
	 * shadow keeps its answer per instance, and the GeoCoder stand-in makes one per lookup).
	 */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Static so that every Geocoder made during a test returns the list openNearby set; while
		 * empty, no address is found.
		 */
		static List<Address> addresses = Collections.emptyList();

		/**
		 * Ignores the coordinates and maxResults and returns the shared list as it is.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null unless a nearby test ran openNearby; tearDown uses this to skip cleanup.
	 */
	private StubServer server;
	/**
	 * Event timestamp in nanoseconds, raised by 100 ms on each shake; JUnit makes a new instance
	 * per test, so each test starts at zero.
	 */
	private long sensorTime;

	@After
	public void tearDown() {
		// Clearing the proxy properties keeps later tests in the same JVM from sending HTTP to a
		// stopped port.
		if (server != null) {
			server.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	// ---- grid ----

	private Sensor accelerometer;

	private MainAct openPageTab() {
		// The accelerometer is added before setup() so that it already exists when the activity
		// starts.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		((TabHost) act.findViewById(android.R.id.tabhost)).setCurrentTabByTag("page");
		// Runs the work the tab switch posted, so the grid has its children before a test reads
		// them.
		shadowOf(getMainLooper()).idle();
		return act;
	}

	/**
	 * getChildAt indexes the laid-out children, so 0 is the first cell shown.
	 */
	private static View row(MainAct act, int i) {
		return ((GridView) act.findViewById(R.id.grid_page)).getChildAt(i);
	}

	private static String smallOne(View row) {
		return ((TextView) row.findViewById(R.id.tv_small_one_title)).getText().toString();
	}

	/** Shakes the phone: one accelerometer jolt, then the 1 s the page takes to reload. */
	private void shake() {
		sensorTime += 100_000_000L;
		// The sign alternates so consecutive readings differ sharply: the first shake (100000000
		// ns) gives +40, the second (200000000 ns) gives -40, and so on.
		float x = sensorTime % 200_000_000L == 0 ? -40 : 40;
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setTimestamp(sensorTime)
						.setValues(new float[] { x, 0, 0 }).build());
		// Lets the delayed reload run before the caller reads the grid.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	@Test
	public void shakeLoadsTheNextFixedPagesThenRandomOnes() {
		MainAct act = openPageTab();
		// The first page's big image carries its keyword as its tag.
		assertEquals("美食", row(act, 0).findViewById(R.id.iv_big).getTag());
		assertEquals("火锅", smallOne(row(act, 0)));
		// Each shake brings the next fixed page, and these are the first small entries of pages 2
		// and 3.
		for (String first : new String[] { "加油站", "干洗" }) {
			shake();
			assertEquals(first, smallOne(row(act, 0)));
		}
		// leaving the tab and coming back keeps page 3, and the next shake goes on from it
		TabHost tabs = act.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("phone");
		tabs.setCurrentTabByTag("page");
		shadowOf(getMainLooper()).idle();
		shake(); // the view's new listener takes this first reading as its start
		shake();
		assertEquals("培训", smallOne(row(act, 0)));
		shake();
		// from the fifth page on: the "more" image first, with no search, then random entries
		assertEquals("", row(act, 0).findViewById(R.id.iv_big).getTag());
		assertFalse(row(act, 0).findViewById(R.id.iv_big).hasOnClickListeners());
		// By then the grid holds four cells.
		assertEquals(4, ((GridView) act.findViewById(R.id.grid_page)).getCount());
	}

	@Test
	public void entryAndSearchBoxOpenNearbyWithTheirWord() {
		MainAct act = openPageTab();
		row(act, 0).findViewById(R.id.iv_big).performClick();
		// Each entry's click starts an intent that carries its word as "search_keyword".
		assertEquals("美食", shadowOf(act).getNextStartedActivity().getStringExtra("search_keyword"));
		row(act, 0).findViewById(R.id.ll_small_one).performClick();
		Intent opened = shadowOf(act).getNextStartedActivity();
		assertEquals("yellowpages.nearby", opened.getAction());
		assertEquals("火锅", opened.getStringExtra("search_keyword"));
		// Resolving the intent shows that the manifest sends this action to NearbyMainActivity.
		assertEquals(NearbyMainActivity.class.getName(), app.getPackageManager()
				.resolveActivity(opened, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);

		EditText box = (EditText) act.findViewById(R.id.keywordsEditText);
		box.setText("洗车");
		act.findViewById(R.id.keywordsButton).performClick();
		assertEquals("洗车", shadowOf(act).getNextStartedActivity().getStringExtra("search_keyword"));
		// After a search is sent, the box is emptied.
		assertEquals("", box.getText().toString());
	}

	@Test
	public void emptySearchToastsAndNoNetworkPrompts() {
		MainAct act = openPageTab();
		act.findViewById(R.id.keywordsButton).performClick();
		// The toast uses a custom layout, so its text is matched through R.id.tv_toast.
		assertTrue(ShadowToast.showedCustomToast("搜索内容不能为空", R.id.tv_toast));

		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((EditText) act.findViewById(R.id.keywordsEditText)).setText("美食");
		act.findViewById(R.id.keywordsButton).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("没有网络，请您去设置", ((TextView) prompt.findViewById(R.id.tv_prompt_content)).getText().toString());
		// While offline, only the prompt appears and no screen opens.
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	// ---- nearby ----

	/** Opens the nearby screen with word at the host's position (Tiananmen, in Beijing). */
	private NearbyMainActivity openNearby(String word) throws Exception {
		// The default city is one that the app's city database knows (see the province ID checked
		// below).
		return openNearby(word, "北京市");
	}

	private NearbyMainActivity openNearby(String word, String city) throws Exception {
		// The server starts first because its port becomes the proxy port.
		server = StubServer.start(0);
		// These are the JDK's standard proxy properties, so HTTP clients that honour them reach
		// the stub server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// Granted before setup so that the activity is allowed to read the last known location.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9087);
		here.setLongitude(116.3975);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "北京市东城区东长安街");
		address.setAdminArea("北京市");
		address.setLocality(city);
		// Set before the activity is built, because the reverse geocode follows its first position
		// fix.
		HostGeocoder.addresses = Collections.singletonList(address);
		// The same action and extra that the grid's entries send.
		return Robolectric.buildActivity(NearbyMainActivity.class,
				new Intent("yellowpages.nearby").putExtra("search_keyword", word)).setup().get();
	}

	private static BaiduMap map(NearbyMainActivity act) {
		return ((MapView) act.findViewById(R.id.bmapView_mine)).getMap();
	}

	/** Lets the search reply land until the map holds n markers. */
	private static List<Marker> awaitMarkers(NearbyMainActivity act, int n) throws InterruptedException {
		// Up to 100 rounds of sleeping 50 ms and draining the main looper, about 5 s in all. If n
		// never appears, the current markers are returned and the caller's size check reports it.
		for (int i = 0; i < 100 && map(act).getMarkers().size() != n; i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		return map(act).getMarkers();
	}

	/** Taps a marker and hands back the detail it shows. */
	private static View detail(NearbyMainActivity act, Marker marker) {
		map(act).performMarkerClick(marker);
		// 100 ms lets the marker's popup show before it is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static String name(View detail) {
		return ((TextView) detail.findViewById(R.id.nearby_name)).getText().toString();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void nearbyCentresOnTheHostAndSearchesItsWordInTheGeocodedCity() throws Exception {
		NearbyMainActivity act = openNearby("美食");
		List<Marker> markers = awaitMarkers(act, 3);
		assertEquals(3, markers.size());
		// The map keeps the last status update it was given, so its target is the last centre that
		// the activity set.
		LatLng centre = (LatLng) field(field(map(act), "mapStatus"), "target");
		assertEquals(39.9087, centre.latitude, 1e-9);
		assertEquals(116.3975, centre.longitude, 1e-9);
		assertEquals("当前位置：北京市东城区东长安街",
				((TextView) act.findViewById(R.id.nearby_location_textView)).getText().toString());
		// the city database gave Beijing's codes; the nearest place comes first
		assertEquals("110000", field(act, "mProvinceID"));
		assertEquals("南池子川菜馆", name(detail(act, markers.get(0))));
	}

	@Test
	public void searchButtonSearchesTheTypedWord() throws Exception {
		NearbyMainActivity act = openNearby("美食");
		awaitMarkers(act, 3);
		((EditText) act.findViewById(R.id.nearby_search_editView)).setText("超市");
		act.findViewById(R.id.nearby_search_imageview).performClick();
		// Waiting for 2 rather than 3 markers tells the typed word's reply apart from the first
		// search's.
		List<Marker> markers = awaitMarkers(act, 2);
		assertEquals(2, markers.size());
		assertEquals("东华门便利超市", name(detail(act, markers.get(0))));
	}

	private static void pick(View zone, int position) {
		zone.performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv_all_phone);
		// Passes a null view, with the position as the row id.
		list.performItemClick(null, position, position);
	}

	@Test
	public void distanceAndTypeSearchNearby() throws Exception {
		NearbyMainActivity act = openNearby("美食");
		awaitMarkers(act, 3);
		pick(act.findViewById(R.id.nearby_nearby_ctrl_zone), 1); // 1000m
		pick(act.findViewById(R.id.nearby_type_ctrl_zone), 0); // 美食
		assertEquals("附近1000m", ((TextView) act.findViewById(R.id.nearby_nearby_textView)).getText().toString());
		// of the three places serving food, the one farther than 1000 m is left out
		List<Marker> markers = awaitMarkers(act, 2);
		assertEquals(2, markers.size());
		assertEquals("南池子川菜馆", name(detail(act, markers.get(0))));
	}

	@Test
	public void cityMissingFromTheDatabaseHoldsTheNearbySearch() throws Exception {
		NearbyMainActivity act = openNearby("美食", "拉萨市");
		awaitMarkers(act, 3);
		pick(act.findViewById(R.id.nearby_nearby_ctrl_zone), 1);
		pick(act.findViewById(R.id.nearby_type_ctrl_zone), 0);
		// The tip toast replaces the filtered search.
		assertEquals(act.getString(R.string.str_nearby_search_tip), ShadowToast.getTextOfLatestToast());
		// The markers from the first search stay, which shows that no new search ran.
		assertEquals(3, map(act).getMarkers().size());
	}

	@Test
	public void markerDetailDialsItsNumber() throws Exception {
		PreferenceUtils.saveAuthcode(app, "code");
		NearbyMainActivity act = openNearby("美食");
		// The first marker added is the nearest place.
		View detail = detail(act, awaitMarkers(act, 3).get(0));
		assertEquals("01065550102", ((TextView) detail.findViewById(R.id.nearby_phonenumber)).getText().toString());
		detail.findViewById(R.id.nearby_dial).performClick();
		// CallPhoneUtils asks which number to call with; the main number dials it as it is
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_phone_listView);
		// The first choice dials the number unchanged.
		choices.performItemClick(null, 0, 0);
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:01065550102", call.getDataString());
	}
}
