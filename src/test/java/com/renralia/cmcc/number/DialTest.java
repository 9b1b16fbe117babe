/*
 * Robolectric tests of MainAct's dial tab (the keypad, the call button, the dial choice, the call
 * log list and its edit mode) and of T9Service. They also cover the local call records, the failed
 * copy of the location database, the service tab and the card dialog. Device, an in-memory
 * provider, is registered in setUp for both the call log and contacts authorities; vice numbers go
 * through the app's own provider. open builds MainAct and switches tab. click, idle and waitFor
 * drive the main looper, and lastCall reads the next started activity and checks that it is a
 * call. CallLogTest also uses Device and pick.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.dialog.RegisterDialog;
import com.renralia.cmcc.number.dialog.SelectPhoneDiaLog;
import com.renralia.cmcc.number.dualcard.ReSelectedDialog;
import com.renralia.cmcc.number.belong.NumberBelongProviderTask;
import com.renralia.cmcc.number.fra.db.DBHelper;
import com.renralia.cmcc.number.fra.db.DBManagerCallLog;
import com.renralia.cmcc.number.phone.bean.CallLogBean;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.phone.contact.service.T9Service;
import com.renralia.cmcc.number.phone.dial.adapter.T9Adapter;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The dial tab, calling, the call log, T9Service and the service tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp") // tall enough that the call log shows all its rows above the keypad
public class DialTest {

	Application app;
	Device callLog, contacts;
	MainAct act;
	/**
	 * Fixed once per test, so call dates set as offsets from it keep a known newest-first order.
	 */
	long now = System.currentTimeMillis();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The app's own database outlives each test's application.
		app.getContentResolver().delete(CmccNumberProvider.URI_SUB_NUMBER, null, null);
		callLog = Robolectric.setupContentProvider(Device.class, "call_log");
		contacts = Robolectric.setupContentProvider(Device.class, ContactsContract.AUTHORITY);
		ContactsTest.allowTap(); // an earlier class's tap must not make this one's a double click
	}

	/** A signed-out start shows the login tab; the user then picks the tab (the dial tab is "phone"). */
	void open(String tab) {
		act = Robolectric.buildActivity(MainAct.class).setup().get();
		host().setCurrentTabByTag(tab);
		idle();
	}

	TabHost host() {
		return act.findViewById(android.R.id.tabhost);
	}

	/**
	 * Clicks the ids in order and then runs the looper once after the last one.
	 */
	void click(int... ids) {
		for (int id : ids) {
			act.findViewById(id).performClick();
		}
		idle();
	}

	String text(int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	ListView list() {
		return act.findViewById(R.id.call_log_list);
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The number of the last ACTION_CALL the app started. */
	String lastCall() {
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The scheme-specific part of the tel: URI is the dialled number. The method fails if no
		// activity was started.
		return call.getData().getSchemeSpecificPart();
	}

	static void pick(Dialog dialog, int position) {
		assertTrue(dialog instanceof SelectPhoneDiaLog && dialog.isShowing());
		ListView lv = dialog.findViewById(R.id.dialog_select_phone_listView);
		// No view is passed; the position doubles as the row id.
		lv.performItemClick(null, position, position);
	}

	void vice(String phone, int order) {
		ContentValues v = new ContentValues();
		v.put("phone_number", phone);
		v.put("order_id", order);
		// Each row stores the sub number and its order; orders need not start at 1, as the dialing
		// test shows.
		app.getContentResolver().insert(CmccNumberProvider.URI_SUB_NUMBER, v);
	}

	void typeNumber(String digits) {
		for (char c : digits.toCharArray()) {
			// Resolves the "dialNum" id by name, so only digits work here; * and # have their own
			// ids.
			click(app.getResources().getIdentifier("dialNum" + c, "id", app.getPackageName()));
		}
	}

	@Test
	public void keypadTypesAndDeletes() {
		open("phone");
		// The expected text shows that dialx types * and dialj types #.
		click(R.id.dialNum1, R.id.dialNum0, R.id.dialx, R.id.dialj, R.id.dialNum9);
		assertEquals("10*#9", text(R.id.phoneView));
		// Each delete removes the last character: "10*#9" becomes "10*#" and then "10*".
		click(R.id.delete, R.id.delete);
		assertEquals("10*", text(R.id.phoneView));
	}

	@Test
	public void callWithoutAuthCodeAsksToRegisterAndOpensLogin() {
		open("phone");
		typeNumber("10086");
		click(R.id.LinearCall);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof RegisterDialog && prompt.isShowing());
		prompt.findViewById(R.id.ll_true).performClick();
		assertEquals(Constant.LOGIN, host().getCurrentTabTag());
		// Choosing to register switches to the login tab and places no call.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void callDialsAsTheDialChoiceSays() {
		PreferenceUtils.saveAuthcode(app, "auth");
		vice("13900000002", 2); // order 1 was cancelled
		vice("13900000003", 3);
		open("phone");
		click(R.id.LinearCall);
		// With nothing typed, the call button shows a toast and starts no call.
		assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.not_phone), R.id.tv_toast));

		typeNumber("10086");
		click(R.id.LinearCall);
		// The default choice, the main number, dials the number as typed.
		assertEquals("10086", lastCall());
		Utils.insertChooseDialNumber(app, "13900000002");
		click(R.id.LinearCall);
		// Choosing the order-2 vice number prefixes 125832, so "10086" becomes "12583210086".
		assertEquals("12583210086", lastCall());
		Utils.insertChooseDialNumber(app, "1");
		click(R.id.LinearCall);
		// Position 0 in this picker dials the number unprefixed, as the service and card tests
		// show.
		pick(ShadowDialog.getLatestDialog(), 1); // the first vice row: order 2
		assertEquals("12583210086", lastCall());
	}

	@Test
	public void dialChoiceIsStoredAndShown() {
		vice("13900000001", 1);
		vice("13900000002", 2);
		open("phone");
		assertEquals(app.getString(R.string.main_number_dial), text(R.id.number_choose_text));
		click(R.id.ll_choosenumber);
		PopupWindow window = shadowOf(app).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ListView rows = window.getContentView().findViewById(R.id.number_list);
		assertEquals(4, rows.getAdapter().getCount()); // ask, main, two sub numbers
		// Row 3 is the second sub number. Choosing it stores the number itself as the dial mode
		// and closes the popup.
		rows.getAdapter().getView(3, null, rows).findViewById(R.id.layout_content).performClick();
		assertFalse(window.isShowing());
		assertEquals("13900000002", Utils.getDialMode(app));
		assertEquals("副号2", text(R.id.number_choose_text));
	}

	@Test
	public void typedDigitsShowT9MatchesAndATapTakesTheNumber() throws Exception {
		List<ContactBean> beans = new ArrayList<ContactBean>();
		beans.add(contact("张三", "13800138000"));
		beans.add(contact("李四", "13911112222"));
		// The T9 match reads SysApplication's contact list, which is set directly here without any
		// provider.
		SysApplication.getInstance().setContactBeanList(beans);
		open("phone");
		typeNumber("9426"); // zhang
		// Typing swaps the list's adapter to a T9Adapter, and "9426" matches 张三 alone.
		waitFor(() -> list().getAdapter() instanceof T9Adapter && list().getAdapter().getCount() == 1);
		list().performItemClick(null, 0, 0);
		assertEquals("13800138000", text(R.id.phoneView));
	}

	static ContactBean contact(String name, String number) {
		ContactBean cb = new ContactBean();
		cb.setDisplayName(name);
		cb.setPhoneNum(number);
		return cb;
	}

	/** Rows as the list shows them: newest first. */
	void threeCalls() {
		// The calls are one, two and three minutes old, so the list shows them in the order 1, 2,
		// 3.
		callLog.call(1, "13800138000", now - 60000, CallLog.Calls.INCOMING_TYPE);
		callLog.call(2, "02112345678", now - 120000, CallLog.Calls.MISSED_TYPE);
		callLog.call(3, "10086", now - 180000, CallLog.Calls.OUTGOING_TYPE);
	}

	View row(int position) {
		// The tall screen qualifier keeps all three rows laid out as children, so the child index
		// equals the list position.
		return list().getChildAt(position);
	}

	@Test
	public void callLogShowsLocationsDialsOnTapAndOpensDetailFromArrow() throws Exception {
		PreferenceUtils.saveAuthcode(app, "auth");
		threeCalls();
		open("phone");
		waitFor(() -> list().getChildCount() == 3);
		final View[] rows = { row(0), row(1), row(2) };
		// The locations are resolved off the main thread, so the test waits until all three show.
		waitFor(() -> address(rows[0]).equals("北京") && address(rows[1]).equals("上海") && address(rows[2]).equals("中国移动"));

		rows[0].performClick();
		assertEquals("13800138000", lastCall());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		rows[1].findViewById(R.id.tv_arrow).performClick();
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLogDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("02112345678", detail.getStringExtra("number"));

		click(R.id.ll_missing_phone);
		// The missed filter keeps only call 2; column 2 of the row's cursor holds its number.
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("02112345678", ((Cursor) list().getAdapter().getItem(0)).getString(2));
	}

	static String address(View row) {
		return ((TextView) row.findViewById(R.id.addess)).getText().toString();
	}

	@Test
	public void editModeDeletesSelectedOrAllAndHidesTheTabBar() {
		threeCalls();
		open("phone");
		// Edit mode hides the tab bar and shows check boxes; tapping a row selects it for
		// deletion.
		click(R.id.ll_edit);
		assertEquals(View.GONE, host().getTabWidget().getVisibility());
		View first = row(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.btn_checkbox).getVisibility());
		first.performClick();
		click(R.id.ll_select_delete);
		assertEquals(2, callLog.count());
		assertEquals(2, list().getAdapter().getCount());

		// Selecting all and deleting empties the log; this also ends edit mode, bringing the tab
		// bar back, and disables edit.
		click(R.id.ll_all_select, R.id.ll_select_delete);
		assertEquals(0, callLog.count());
		assertEquals(View.VISIBLE, host().getTabWidget().getVisibility());
		assertFalse(act.findViewById(R.id.ll_edit).isEnabled());
	}

	@Test
	public void contactsEntryOpensAllContacts() {
		open("phone");
		click(R.id.ll_contact);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeContactAct.class.getName(), intent.getComponent().getClassName());
		assertEquals(Constant.ALL_CONTACT, intent.getIntExtra(Constant.CONTACT_TYPE, 0));
	}

	@Test
	public void t9ServiceLoadsContactsAndCallsAndHandsThemOn() throws Exception {
		contacts.phone(7, "张三", "13800138000");
		callLog.call(1, "13800138000", now - 60000, CallLog.Calls.INCOMING_TYPE);
		callLog.call(2, "02112345678", now - 120000, CallLog.Calls.MISSED_TYPE);
		CallLogBean local = new CallLogBean();
		local.setNumber("12583110010");
		local.setDate(now);
		// The local row is saved in the app's CallLogInfo table, not in the device log.
		new DBManagerCallLog(app).save(local);
		open("phone");
		// This call is added after the tab's first load, so only a reload triggered by the service
		// can bring the list to three rows.
		callLog.call(3, "10086", now - 180000, CallLog.Calls.OUTGOING_TYPE);
		final List<Integer> toContacts = new ArrayList<Integer>();
		// The static handler records the what code of each message sent to the contacts screen;
		// the finally block resets it so later tests do not inherit it.
		HomeContactAct.handler = new Handler(Looper.getMainLooper(), m -> toContacts.add(m.what));
		try {
			Robolectric.buildService(T9Service.class).create().startCommand(0, 1);
			SysApplication sys = SysApplication.getInstance();
			// The size check uses >= 3 because the local row is merged in as well.
			waitFor(() -> sys.getAllLogList().size() >= 3 && sys.getMissedList().size() == 1
					&& sys.getContactBeanList().size() == 1 && toContacts.contains(47));
		} finally {
			HomeContactAct.handler = null;
		}
		List<String> numbers = new ArrayList<String>();
		for (CallLogBean bean : SysApplication.getInstance().getAllLogList()) {
			numbers.add(bean.getNumber());
		}
		assertEquals(Arrays.asList("13800138000", "02112345678", "10086"), numbers.subList(0, 3));
		assertTrue(numbers.contains("12583110010")); // the local CallLogInfo row, merged after
		assertEquals("张三", SysApplication.getInstance().getContactBeanList().get(0).getDisplayName());
		assertEquals("02112345678", SysApplication.getInstance().getMissedList().get(0).getNumber());
		assertEquals(3, list().getAdapter().getCount()); // PhoneFra reloaded on 53
	}

	@Test
	public void localCallsAreReadForOneViceNumber() {
		DBManagerCallLog local = new DBManagerCallLog(app);
		local.delete();
		// Both rows share a type and date and differ only in vicePhone and number.
		String add = "INSERT INTO CallLogInfo (vicePhone, number, type, date) VALUES (?, ?, 4, 0)";
		DBHelper.getInstance(app).getWritableDatabase().execSQL(add, new Object[] { "13900000001", "10086" });
		DBHelper.getInstance(app).getWritableDatabase().execSQL(add, new Object[] { "13900000002", "10010" });
		// queryAll filters by vicePhone, so only the first row comes back.
		List<CallLogBean> calls = local.queryAll("13900000001");
		assertEquals(1, calls.size());
		assertEquals("10086", calls.get(0).getNumber());
	}

	@Test
	public void aFailedCopyOfTheLocationDatabaseLeavesNoFileAndNoOpenStream() {
		// The file is deleted first, so its existence afterwards could only come from this task.
		File copy = new File(app.getApplicationInfo().dataDir, "callHomeDB.db");
		copy.delete();
		final boolean[] closed = { false };
		final Resources res = app.getResources();
		Context failing = new ContextWrapper(app) { // the copy fails part way, as on a full storage
			@Override
			public Resources getResources() {
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new InputStream() {
							int n;

							@Override
							public int read() throws IOException {
								// The first 3000 reads return zero bytes and every read after that
								// throws, so the copy fails part way through.
								if (n++ >= 3000) throw new IOException("No space left on device");
								return 0;
							}

							@Override
							public void close() {
								closed[0] = true;
							}
						};
					}
				};
			}
		};
		// The test expects the copy to run inside the constructor: the assertions follow it
		// directly, and the failed copy must leave neither a partial file nor an open stream.
		new NumberBelongProviderTask(failing);
		assertFalse(copy.exists());
		assertTrue(closed[0]);
	}

	@Test
	public void serviceTabListsServicesAndATapCallsOne() {
		PreferenceUtils.saveAuthcode(app, "auth");
		open("service");
		ListView services = act.findViewById(R.id.lv_service);
		// The service list has seven entries. Item 4 opens the number picker, and position 0 calls
		// the service number as is.
		assertEquals(7, services.getAdapter().getCount());
		services.performItemClick(null, 4, 4);
		pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("95588", lastCall());
	}

	@Test
	public void cardDialogShowsSavedCardTriesTheCallAndSavesTheChoice() {
		PreferenceUtils.saveAuthcode(app, "auth");
		PreferenceUtils.saveCard(app, Constant.CARD_SELECT_NUM_TWO);
		open("phone");
		ReSelectedDialog dialog = new ReSelectedDialog(act, "10086");
		dialog.show();
		// The card saved before open is shown as selected when the dialog opens.
		assertTrue(dialog.findViewById(R.id.ivCardTwo).isSelected());
		assertFalse(dialog.findViewById(R.id.cardOne).isSelected());
		dialog.findViewById(R.id.trycall).performClick();
		pick(ShadowDialog.getLatestDialog(), 0);
		// Trying the call goes through the picker; position 0 places the call to 10010.
		assertEquals("10010", lastCall());
		dialog.findViewById(R.id.card_selection_card1).performClick();
		// Selecting card one and confirming saves it and dismisses the dialog.
		dialog.findViewById(R.id.btn_select_card).performClick();
		assertEquals(Constant.CARD_SELECT_NUM_ONE, PreferenceUtils.readCard(app));
		assertFalse(dialog.isShowing());
	}

	/**
	 * The device's call log ("call_log") and contacts ("com.android.contacts") providers, the host's part:
	 * an in-memory table each; phone lookups filter by the number in the path.
	 */
	public static class Device extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The calls table serves the call_log authority and the phones table serves the
			// contacts one.
			db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, type INTEGER, duration INTEGER, name TEXT, lookup_uri TEXT)");
			db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, sort_key TEXT, lookup TEXT)");
			return true;
		}

		void call(long id, String number, long date, int type) {
			// Every call gets a duration of 150 seconds.
			db.execSQL("INSERT INTO calls (_id, number, date, type, duration) VALUES (?, ?, ?, ?, 150)", new Object[] { id, number, date, type });
		}

		void phone(long contactId, String name, String number) {
			// The sort key is the name itself and the lookup key is "l" followed by the contact
			// id.
			db.execSQL("INSERT INTO phones (contact_id, display_name, data1, sort_key, lookup) VALUES (?, ?, ?, ?, ?)",
					new Object[] { contactId, name, number, name, "l" + contactId });
		}

		long count() {
			return android.database.DatabaseUtils.queryNumEntries(db, "calls");
		}

		String table(Uri uri) {
			// The table is chosen by authority alone, not by path.
			return uri.getAuthority().equals("call_log") ? "calls" : "phones";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A phone_lookup path ends in the number, and rows are matched on data1 exactly. For
			// example, phone_lookup/13800138000 returns contact 7 once Device.phone has added it.
			if (uri.getPathSegments().get(0).equals("phone_lookup")) {
				selection = "data1=?";
				args = new String[] { uri.getLastPathSegment() };
				// The contact id is returned under _id, next to the lookup key and the name that
				// screens use to build contact URIs.
				projection = new String[] { "contact_id AS _id", "lookup", "display_name" };
			}
			return db.query(table(uri), projection, selection, args, null, null, order);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = db.delete(table(uri), selection, args);
			// Notifying the URI lets observers, such as the call log list, reload after a delete.
			getContext().getContentResolver().notifyChange(uri, null);
			return n;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}
}
