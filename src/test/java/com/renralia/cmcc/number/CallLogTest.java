/*
 * Robolectric tests of CallLogDetailActivity. The device call log and contacts are in-memory
 * DialTest.Device providers registered in setUp. Three seeded calls are for NUMBER (today,
 * yesterday and a fixed 2020 day) and one is for another number. Each test calls open first; rows,
 * click and the clear tests then read the `act` field that open sets. waitFor drives the main
 * looper while background loads finish. SlowLog holds each query and delete until the test
 * releases it, so a test can fix the order of the clear, the reload and the dialogs each shows.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.fra.adapter.CallLogAdapter;
import com.renralia.cmcc.number.fra.adapter.Category;
import com.renralia.cmcc.number.fra.adapter.CategoryItem;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

/** CallLogDetailActivity as DialCallLogAdapter's arrow opens it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/**
	 * Three of the four calls seeded in setUp use this number; the fourth belongs to another
	 * number and must never show in this number's detail.
	 */
	static final String NUMBER = "13800138000";
	Application app;
	/**
	 * Both fields hold providers that setUp registers anew for each test, so every test starts
	 * from the same four calls and no contacts.
	 */
	DialTest.Device callLog, contacts;
	CallLogDetailActivity act;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// A saved auth code lets the call button dial; DialTest shows that without one a call asks
		// the user to register instead.
		PreferenceUtils.saveAuthcode(app, "auth");
		callLog = Robolectric.setupContentProvider(DialTest.Device.class, "call_log");
		contacts = Robolectric.setupContentProvider(DialTest.Device.class, ContactsContract.AUTHORITY);
		Calendar day = Calendar.getInstance();
		// Noon keeps "one day back" on the previous calendar date even if a daylight-saving shift
		// moves the clock by an hour.
		day.set(Calendar.HOUR_OF_DAY, 12);
		callLog.call(1, NUMBER, day.getTimeInMillis(), CallLog.Calls.INCOMING_TYPE);
		callLog.call(2, "10086", day.getTimeInMillis(), CallLog.Calls.OUTGOING_TYPE);
		day.add(Calendar.DATE, -1);
		callLog.call(3, NUMBER, day.getTimeInMillis(), CallLog.Calls.OUTGOING_TYPE);
		// set(year, month, day) keeps the hour at 12; the header expected later is "2020-3-5",
		// with month and day not zero-padded.
		day.set(2020, Calendar.MARCH, 5);
		callLog.call(4, NUMBER, day.getTimeInMillis(), CallLog.Calls.MISSED_TYPE);
	}

	void open(String number) {
		// The name extra is empty, so the name shown in the header has to come from the contacts
		// lookup, as the first test checks.
		Intent intent = new Intent(app, CallLogDetailActivity.class).putExtra("number", number).putExtra("name", "");
		act = Robolectric.buildActivity(CallLogDetailActivity.class, intent).setup().get();
	}

	ListAdapter rows() {
		return ((ListView) act.findViewById(R.id.list)).getAdapter();
	}

	/**
	 * Each of up to 300 rounds gives background threads 10 ms of real time and then runs 50 ms of
	 * main-looper work that they posted; the final assert fails the test if the condition never
	 * came true.
	 */
	void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the next activity the application started, or null if the click started none.
	 */
	Intent click(int id) {
		ContactsTest.allowTap(); // past the double-click guard
		act.findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void callsAreGroupedByDayForAContact() throws Exception {
		contacts.phone(7, "张三", NUMBER);
		open(NUMBER);
		// Six rows means three day headers, each followed by its single call for NUMBER, so
		// headers sit at 0, 2 and 4 and calls at 1, 3 and 5; the call to the other number is not
		// counted.
		waitFor(() -> rows().getCount() == 6);
		assertEquals(app.getString(R.string.today), rows().getItem(0));
		assertEquals(app.getString(R.string.yesterday), rows().getItem(2));
		assertEquals("2020-3-5", rows().getItem(4));
		// Device.call stores 150 seconds for every call, and the row shows it as two whole
		// minutes.
		assertEquals("2分钟", ((CategoryItem) rows().getItem(1)).getDuration());
		assertEquals("张三", ((TextView) act.findViewById(R.id.name)).getText().toString());
		assertEquals(View.VISIBLE, act.findViewById(R.id.edit_contact).getVisibility());
		assertEquals(View.GONE, act.findViewById(R.id.add_contact_image).getVisibility());
	}

	@Test
	public void callBackSmsAndEditContact() throws Exception {
		contacts.phone(7, "张三", NUMBER);
		open(NUMBER);
		Intent call = click(R.id.call_image);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + NUMBER, call.getDataString());
		// ask each time: the first vice row dials with its order, 2 once order 1 is cancelled
		DBManager.updateOrCreateViceData(app.getContentResolver(), Arrays.asList(new CmccSubphoneInfo("13900000002", 2)));
		Utils.insertChooseDialNumber(app, "1");
		click(R.id.call_image);
		DialTest.pick(ShadowDialog.getLatestDialog(), 1);
		// The result is NUMBER with the same prefix that DialTest's callDialsAsTheDialChoiceSays
		// expects for the order-2 vice row.
		assertEquals("tel:125832" + NUMBER, shadowOf(app).getNextStartedActivity().getDataString());
		// The vice rows live in the app's own database, which outlives each test's application, so
		// they are removed before later clicks and tests.
		DBManager.deleteViceData(app.getContentResolver());
		Intent sms = click(R.id.sms_image);
		assertEquals(ZjNewMmsAct.class.getName(), sms.getComponent().getClassName());
		assertEquals(NUMBER, sms.getStringExtra("phone"));
		Intent edit = click(R.id.edit_contact);
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The lookup URI combines the lookup key "l7" and the contact id 7 that Device.phone
		// stored for this contact.
		assertEquals("content://com.android.contacts/contacts/lookup/l7/7", edit.getDataString());
	}

	@Test
	public void unknownNumberOffersToAddContact() {
		open(NUMBER);
		assertEquals(View.GONE, act.findViewById(R.id.edit_contact).getVisibility());
		Intent add = click(R.id.add_contact_image);
		assertEquals(Intent.ACTION_INSERT, add.getAction());
		assertEquals(NUMBER, add.getStringExtra("phone"));
	}

	@Test
	public void clearDeletesOnlyThisNumbersCalls() throws Exception {
		open(NUMBER);
		waitFor(() -> rows().getCount() == 6);
		ListView list = act.findViewById(R.id.list);
		// Clicking clear on header row 0 removes every call for NUMBER, not just that day's; only
		// the other number's call remains in the provider.
		rows().getView(0, null, list).findViewById(R.id.clear_text).performClick();
		waitFor(() -> rows().getCount() == 0);
		assertEquals(1, callLog.count());
	}

	@Test
	public void slowClearAndReloadLeaveNoDialogShowing() throws Exception {
		// This provider is seeded with a single call, so after the first load the list holds one
		// header and one call.
		SlowLog slow = Robolectric.setupContentProvider(SlowLog.class, "call_log");
		slow.call(1, NUMBER, System.currentTimeMillis(), CallLog.Calls.INCOMING_TYPE);
		// Each release adds one permit, which lets exactly one blocked query or delete go ahead.
		slow.go.release(); // the first load answers at once
		open(NUMBER);
		waitFor(() -> rows().getCount() == 2);
		rows().getView(0, null, act.findViewById(R.id.list)).findViewById(R.id.clear_text).performClick();
		// The delete is blocked at this point, so its progress dialog stays up.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog deleting = ShadowDialog.getLatestDialog();
		slow.go.release(); // the delete ends after its dialog, the reload waits past its own
		// The reload shows its own dialog, a different one from the delete's, and the test waits
		// until that one is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != deleting && ShadowDialog.getLatestDialog().isShowing());
		slow.go.release();
		waitFor(() -> rows().getCount() == 0);
		// The delete's dialog must be gone even though the reload finished after it.
		assertFalse(deleting.isShowing());
	}

	/** The device's call log answering only when the test lets it. */
	public static class SlowLog extends DialTest.Device {
		/**
		 * It starts with zero permits, so every query and delete blocks until the test calls
		 * release; acquireUninterruptibly also ignores interrupts.
		 */
		final Semaphore go = new Semaphore(0);

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			go.acquireUninterruptibly();
			return super.query(uri, projection, selection, args, order);
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			go.acquireUninterruptibly();
			return super.delete(uri, selection, args);
		}
	}

	@Test
	public void aDayWithoutCallsTakesNoRowFromTheOthers() {
		// The empty category adds no header row. Position 0 is therefore the second day's title
		// and position 1 is its call row, which must inflate the call layout.
		Category empty = new Category();
		empty.setTitle("2020-3-4");
		Category day = new Category();
		day.setTitle("2020-3-5");
		day.addItem(new CategoryItem(app, 0, CallLog.Calls.INCOMING_TYPE, 60, NUMBER));
		CallLogAdapter adapter = new CallLogAdapter(app, Arrays.asList(empty, day));
		assertEquals("2020-3-5", adapter.getItem(0));
		assertNotNull(adapter.getView(1, null, null).findViewById(R.id.call_duration));
	}
}
