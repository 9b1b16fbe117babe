/*
 * Robolectric tests of the contacts screens: HomeContactAct's list with its letter bar, its search
 * and recipient picking, and MailListAct's contact detail. All of them run against DeviceContacts,
 * an in-memory contacts provider that setUp seeds with four contacts. Bob has two numbers and Dave
 * has none. Tests start activities from intents and drive them through the static helpers tap,
 * tapItem, row and waitFor, which advance the main looper so posted loads and filters can finish.
 * DeviceContacts sends change notifications on addNumber and delete, so screens that observe
 * Contacts.CONTENT_URI reload; the other test classes also use allowTap.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBOpenHelper;
import com.renralia.cmcc.number.mms.zj.ZjMmsSessionAct;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.phone.contact.service.T9Service;
import com.renralia.cmcc.number.phone.dial.MailListAct;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Contacts: the list, its search and letter bar, picking a recipient, the contact detail. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * This is the mimetype of phone data rows; the phones view keeps only rows of this type.
	 */
	static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	DeviceContacts contacts;

	@Before
	public void setUp() {
		contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
		// The arguments are id, display name, sort key and phone numbers; the list is ordered by
		// sort key, so 张三, keyed "zhang san", sorts among the Latin names.
		contacts.add(1, "Alice", "Alice", "13800000001");
		contacts.add(2, "Bob", "Bob", "13800000002", "13900000002");
		contacts.add(3, "张三", "zhang san", "13700000003");
		contacts.add(4, "Dave", "Dave");
	}

	@Test
	public void dialTabOpensContactListByNameWithLetterBarAndDetailAndAdd() {
		// Adds sixteen contacts, "Eve" through "Tve", whose id is the letter's char code. With the
		// four from setUp this gives 20 rows.
		for (char c = 'E'; c <= 'T'; c++) {
			contacts.add(c, c + "ve", c + "ve");
		}
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("phone");
		idle();
		tap(main.findViewById(R.id.ll_contact));
		HomeContactAct act = start(HomeContactAct.class, shadowOf(main).getNextStartedActivity());
		final View bar = act.findViewById(R.id.fast_scroller);
		waitFor(() -> bar.getVisibility() == View.VISIBLE);
		ListView list = act.findViewById(R.id.acbuwa_list);
		// All 20 contacts are listed, including Dave, who has no number. In sort-key order Alice,
		// Bob and Dave come first, then Eve to Tve, and 张三 ("zhang san") is last at 19.
		assertEquals(20, list.getCount());
		assertEquals("Alice", name(list, 0));
		assertEquals("Bob", name(list, 1));
		assertEquals("Dave", name(list, 2));
		assertEquals("张三", name(list, 19));

		// "J" is the 11th of the bar's 27 letters (# A..Z); Jve is the 9th row.
		float y = bar.getHeight() * 10.5f / 27;
		// The arguments are downTime, eventTime, action, x, y and metaState; a single ACTION_DOWN
		// is enough to make the bar jump.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		assertEquals("J", ((TextView) act.findViewById(R.id.fast_position)).getText().toString());
		// Jve is at index 8 (Alice, Bob, Dave, then Eve to Ive at 3 to 7), and the list now starts
		// there.
		assertEquals(8, list.getFirstVisiblePosition());

		tap(row(list, 8));
		Intent detail = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(MailListAct.class.getName(), detail.getComponent().getClassName());
		assertEquals("Jve", detail.getStringExtra("name"));
		// The id extra is the contact id, which add set to the char code of 'J'.
		assertEquals('J', detail.getIntExtra("id", 0));

		tap(act.findViewById(R.id.ll_add_contact));
		Intent insert = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, insert.getType());
	}

	@Test
	public void searchFiltersLoadedContactsAndOpensMatch() {
		// T9Service fills SysApplication's contact list, which the search filters; the search only
		// works once that list is non-null.
		Robolectric.buildService(T9Service.class).create().startCommand(0, 1);
		waitFor(() -> SysApplication.getInstance().getContactBeanList() != null);
		HomeContactAct act = start(HomeContactAct.class, contactsIntent(Constant.ALL_CONTACT));
		EditText search = act.findViewById(R.id.et_phone);
		ListView found = act.findViewById(R.id.contact_list);

		search.setText("94264"); // zhang on the keypad
		// Only 张三 matches the digits.
		waitFor(() -> found.getCount() == 1);
		assertEquals(View.GONE, act.findViewById(R.id.acbuwa_list).getVisibility());
		tapItem(found, 0);
		Intent detail = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("张三", detail.getStringExtra("name"));
		assertEquals(3, detail.getIntExtra("id", 0));

		search.setText("bo");
		// Two rows match "bo".
		waitFor(() -> found.getCount() == 2);
		search.setText("");
		// Clearing the search brings the full list back in place of the result list.
		assertEquals(View.VISIBLE, act.findViewById(R.id.acbuwa_list).getVisibility());

		// When picking a recipient, a match goes back to the caller.
		HomeContactAct pick = start(HomeContactAct.class, contactsIntent(Constant.CHOSE_CONTACT));
		((EditText) pick.findViewById(R.id.et_phone)).setText("1370");
		ListView match = pick.findViewById(R.id.contact_list);
		waitFor(() -> match.getCount() == 1);
		tapItem(match, 0);
		// In picking mode the matched number goes back to the caller in the "phone" extra; the
		// prefix "1370" matches only 13700000003.
		assertEquals("13700000003", shadowOf(pick).getResultIntent().getStringExtra("phone"));
	}

	@Test
	public void newSmsPicksRecipientFromContactsWithNumbers() {
		// The add button starts the picker for a result; start then checks that the intent targets
		// HomeContactAct.
		ZjNewMmsAct sms = Robolectric.buildActivity(ZjNewMmsAct.class).setup().get();
		tap(sms.findViewById(R.id.add_btn));
		Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
		HomeContactAct act = start(HomeContactAct.class, pick);
		assertEquals(act.getString(R.string.chose_contact), ((TextView) act.findViewById(R.id.tv_conversation)).getText());
		final ListView list = act.findViewById(R.id.acbuwa_list);
		// The picker lists one row per phone number, giving Alice 1, Bob 2 and 张三 1, while Dave,
		// who has none, is left out. Row 2 is Bob's second number.
		waitFor(() -> list.getCount() == 4);
		assertEquals("13900000002", ((TextView) row(list, 2).findViewById(R.id.number)).getText().toString());

		tap(row(list, 2));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		Intent result = shadowOf(act).getResultIntent();
		assertEquals("Bob", result.getStringExtra("nickName"));
		assertEquals("13900000002", result.getStringExtra("phone"));
		// Feeding the picker's result back to the new-message screen puts the nickName into the
		// recipient field.
		shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals("Bob", ((EditText) sms.findViewById(R.id.et_phone)).getText().toString());
	}

	@Test
	public void detailShowsNumbersCallsAndAsksToRegisterBeforeSms() {
		// Contact 2 is Bob, so the detail lists his two numbers in the order they were added.
		MailListAct act = start(MailListAct.class, detailIntent(2));
		final ListView numbers = act.findViewById(R.id.contact_detail_list);
		waitFor(() -> numbers.getCount() == 2);
		assertEquals("Bob", ((TextView) act.findViewById(R.id.call_name)).getText().toString());
		assertEquals("13900000002", ((TextView) row(numbers, 1).findViewById(R.id.call_phone)).getText().toString());

		// With no auth code saved, the message button only shows the register toast.
		tap(row(numbers, 1).findViewById(R.id.mms));
		assertTrue(ShadowToast.showedCustomToast(act.getString(R.string.ask_register), R.id.tv_toast));

		PreferenceUtils.saveAuthcode(act, "auth-1");
		tap(row(numbers, 1).findViewById(R.id.mms));
		Intent sms = shadowOf(act).getNextStartedActivity();
		assertEquals(ZjNewMmsAct.class.getName(), sms.getComponent().getClassName());
		assertEquals("13900000002", sms.getStringExtra("phone"));
		assertEquals("Bob", sms.getStringExtra("nickName"));

		ContentValues had = new ContentValues(); // a message to or from the first number
		had.put(DBOpenHelper.SmsInfo.ADDRESS, "13800000002");
		// The message is stored in the app's own provider. Because the first number now has a
		// conversation, its message button opens the session screen instead of a new message.
		act.getContentResolver().insert(CmccNumberProvider.URI_SUB_SMS, had);
		tap(row(numbers, 0).findViewById(R.id.mms));
		assertEquals(ZjMmsSessionAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// The call button asks which number to call from; the main number places the call.
		tap(row(numbers, 1).findViewById(R.id.call));
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView from = choice.findViewById(R.id.dialog_select_phone_listView);
		// Position 0 is the main number, which dials the chosen contact number as it is.
		from.performItemClick(from.getChildAt(0), 0, 0);
		Intent call = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000002", call.getDataString());
	}

	@Test
	public void detailEditReloadsAndDeleteRemovesContact() {
		MailListAct act = start(MailListAct.class, detailIntent(1));
		final ListView numbers = act.findViewById(R.id.contact_detail_list);
		waitFor(() -> numbers.getCount() == 1);

		tap(act.findViewById(R.id.editor));
		Intent edit = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The editor is the system one, opened on the contact's URI; the test stands in for it by
		// adding a number, and the notification makes the detail reload.
		assertEquals("content://com.android.contacts/contacts/1", edit.getDataString());
		contacts.addNumber(1, "13600000001"); // what the system editor saves
		waitFor(() -> numbers.getCount() == 2);

		tap(act.findViewById(R.id.deleteContact));
		// Confirming deletes the contact and its data rows; the screen then finishes with
		// RESULT_OK.
		tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_true));
		assertEquals(0, contacts.count(1));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
	}

	@Test
	public void contactListFollowsSortKeysLikeItsLetterBar() {
		// The sort key "Chen Chen" places 陈晨 between Bob and Dave, just as the letter bar would
		// file it under C.
		contacts.add(5, "陈晨", "Chen Chen");
		HomeContactAct act = start(HomeContactAct.class, contactsIntent(Constant.ALL_CONTACT));
		final ListView list = act.findViewById(R.id.acbuwa_list);
		waitFor(() -> act.findViewById(R.id.fast_scroller).getVisibility() == View.VISIBLE);
		assertEquals("陈晨", name(list, 2));
		assertEquals("Dave", name(list, 3));
	}

	@Test
	public void closedContactScreensStopWatchingContacts() {
		// Each screen is set up and then destroyed; afterwards its mObserver must no longer be
		// registered on the contacts URI.
		MailListAct detail = Robolectric.buildActivity(MailListAct.class, detailIntent(1)).setup().destroy().get();
		HomeContactAct all = Robolectric.buildActivity(HomeContactAct.class, contactsIntent(Constant.ALL_CONTACT)).setup().destroy().get();
		assertFalse(shadowOf(detail.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).contains(detail.mObserver));
		assertFalse(shadowOf(all.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).contains(all.mObserver));
	}

	static Intent contactsIntent(int type) {
		// The contact_type extra picks the screen's mode, for example the full list or picking a
		// recipient.
		return new Intent(RuntimeEnvironment.getApplication(), HomeContactAct.class).putExtra("contact_type", type);
	}

	static Intent detailIntent(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), MailListAct.class).putExtra("id", id);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Checking the component first means a test that passes a started intent also proves that
		// the right screen was launched.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T act = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return act;
	}

	static String name(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.name)).getText().toString();
	}

	/** The row as the list shows it at that position. */
	static View row(ListView list, int position) {
		// setSelection scrolls the position into view; child views are indexed from the first
		// visible row, so the offset is subtracted.
		list.setSelection(position);
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(View v) {
		allowTap();
		// performClick returns true only when a click listener ran, so the assert also catches a
		// view that has no handler.
		assertTrue(v.performClick());
		idle();
	}

	static void tapItem(ListView list, int position) {
		allowTap();
		// The position is passed as the row id too; the row view is the one currently on screen.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	/** Tools takes taps less than a second (wall clock) apart for double clicks; these are a user's taps seconds apart. */
	static void allowTap() {
		try {
			// The field is static, so setLong takes null as its target; resetting it to 0 makes
			// the next tap count as a fresh one.
			Field last = Tools.class.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	static void idle() {
		// Runs the main looper's tasks due within the next 100 ms of its clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Loaders, query handlers and filters answer from their own threads. */
	static void waitFor(BooleanSupplier done) {
		// Up to 200 rounds of a 10 ms real sleep plus a looper idle: about two seconds of wall
		// time before the final assert fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The device's contacts provider (the host's part): contacts, their data rows, and phone rows with their contact's name. */
	public static class DeviceContacts extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// Passing null creates an in-memory database, a new one for each provider instance.
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT, photo_id INTEGER, lookup TEXT)");
			db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
			// The view joins each phone data row to its contact and keeps the data row's _id, so
			// one contact with two numbers yields two rows.
			db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, display_name, sort_key, lookup, data1"
					+ " FROM data JOIN contacts ON contacts._id = contact_id WHERE mimetype = '" + PHONE + "'");
			return true;
		}

		void add(long id, String name, String sortKey, String... numbers) {
			// The lookup key is "l" followed by the id, which is the form the lookup URIs are
			// built from.
			db.execSQL("INSERT INTO contacts (_id, display_name, sort_key, lookup) VALUES (?, ?, ?, ?)", new Object[] { id, name, sortKey, "l" + id });
			for (String number : numbers) {
				db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, 2)", new Object[] { id, PHONE, number });
			}
		}

		void addNumber(long id, String number) {
			db.execSQL("INSERT INTO data (contact_id, mimetype, data1, data2) VALUES (?, ?, ?, 2)", new Object[] { id, PHONE, number });
			// Unlike add, this notifies the contacts URI, so a screen that is already open
			// reloads; add is used only before any screen starts.
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		}

		long count(long id) {
			return android.database.DatabaseUtils.queryNumEntries(db, "contacts", "_id=?", new String[] { "" + id });
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The first path segment names the table, for example contacts or data.
			String table = uri.getPathSegments().get(0);
			// For contacts/1, the query becomes contacts WHERE _id=1 and the caller's selection is
			// replaced; any other longer path reads the phones view.
			if (uri.getPathSegments().size() > 1) { // contacts/ID or data/phones
				if (table.equals("contacts")) {
					selection = "_id=?";
					args = new String[] { uri.getLastPathSegment() };
				} else {
					table = "phones";
				}
			}
			// Sorted as in an English locale, Latin before Han, whatever collator the host's SQLite has.
			return db.query(table, projection, selection, args, null, null, order == null ? null : order.replace("COLLATE LOCALIZED", ""));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// The contact id is the last path segment. Its data rows are removed first, and the
			// count returned is that of deleted contacts only.
			String[] id = { uri.getLastPathSegment() };
			db.delete("data", "contact_id=?", id);
			int n = db.delete("contacts", "_id=?", id);
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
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
