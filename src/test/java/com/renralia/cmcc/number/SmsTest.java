/*
 * Exercises the app's SMS features through Robolectric: the SMS tab list with its filters, search
 * and edit mode, the new-message and conversation screens, send and delivery reports through
 * MmsSendService, incoming PDUs, and the RexseeSMS reader. HostProvider serves the device's
 * contacts and SMS authorities from in-memory SQLite, while the app's own messages go through
 * CmccNumberProvider and DBManager. setUp empties the app tables, registers an isms binder, stores
 * an auth code, marks the SIM ready, and seeds two contacts plus two vice numbers with orders 1
 * and 2. Results are read back through stored(), which renders SmsInfo rows as
 * type,sendType,show,content strings, and through ShadowSmsManager's last-sent parameters.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.internal.telephony.ISms;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.mms.receiver.MmsNewMessageReceiver;
import com.renralia.cmcc.number.mms.zj.RexseeSMS;
import com.renralia.cmcc.number.mms.zj.SMSBean;
import com.renralia.cmcc.number.mms.zj.ZjMmsSessionAct;
import com.renralia.cmcc.number.mms.zj.ZjNewMmsAct;
import com.renralia.cmcc.number.mms.zj.service.MmsSendService;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.phone.contact.HomeContactAct;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The SMS jobs: the SMS tab, a new message, a conversation, send status, incoming SMS, the system SMS reader. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	/** The device's own providers (system SMS, contacts): one SQLite table or view per last path segment. */
	public static class HostProvider extends ContentProvider {
		/**
		 * Created in onCreate. Each call to buildContentProvider makes a new instance with its own
		 * database, so the contacts and sms authorities do not share tables.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// create(null) opens a database held only in memory, which disappears with the
			// provider.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table sms(_id integer primary key, thread_id integer, address text, person text, date integer, body text, read integer, type integer, service_center text)");
			// The view groups sms rows by thread_id, giving each thread its row count and newest
			// date. Under SQLite's rule for bare columns beside max(), snippet is the body of the
			// newest row; for a thread with "in" at 1000 and "out" at 2000 that is "out".
			db.execSQL("create view conversations as select thread_id, count(*) msg_count, body snippet, max(date) date from sms group by thread_id");
			db.execSQL("create table phones(display_name text, data1 text)");
			return true;
		}

		/**
		 * The URI's last path segment is used as the table name, so .../data/phones maps to
		 * phones. A URI with no path falls back to sms.
		 */
		private String table(Uri uri) {
			List<String> s = uri.getPathSegments();
			return s.isEmpty() ? "sms" : s.get(s.size() - 1);
		}

		@Override
		public Cursor query(Uri uri, String[] p, String sel, String[] args, String sort) {
			// Only the projection, selection, arguments and sort order are passed through;
			// grouping and having are always null.
			return db.query(table(uri), p, sel, args, null, null, sort);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			db.insert(table(uri), null, values);
			// Returns the incoming URI unchanged, not a URI carrying the new row id.
			return uri;
		}

		@Override
		public int delete(Uri uri, String sel, String[] args) {
			return db.delete(table(uri), sel, args);
		}

		@Override
		public int update(Uri uri, ContentValues v, String sel, String[] args) {
			return db.update(table(uri), v, sel, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** A time in the past as the app stores it: epoch milliseconds, 13 digits. */
	private static final long T = 1700000000000L;
	/**
	 * Three correspondents on the main number. Only A has a matching contact row, so only A gets a
	 * display name.
	 */
	private static final String A = "13800000001", B = "13800000002", C = "13800000003";
	private Application app;
	private ShadowSmsManager sms;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// DBOpenHelper keeps one database for the process, so each test starts from empty tables
		app.getContentResolver().delete(CmccNumberProvider.URI_SUB_SMS, null, null);
		// Vice numbers are cleared too, so the two vice() calls below leave exactly orders 1 and
		// 2.
		DBManager.deleteViceData(app.getContentResolver());
		// the device's SMS service, which SmsManager asks for the subscription to send on
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder(); // TelephonyManager links to its death
			}
		});
		PreferenceUtils.saveAuthcode(app, "AUTH");
		// The send path checks the SIM state. The refusal test later switches it to absent.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		sms = shadowOf(SmsManager.getDefault());
		// Cleared so that assertNull on the last sent message only sees sends made during this
		// test.
		sms.clearLastSentTextMessageParams();
		// Registers HostProvider under the contacts authority; the app resolves display names from
		// the phones rows inserted below.
		Robolectric.buildContentProvider(HostProvider.class).create("com.android.contacts");
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact("张三", A));
		app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), contact("李四", "13912345678"));
		// The list labels order 1 as 副号1 and order 2 as 副号2.
		vice("13900000001", 1);
		vice("13900000002", 2);
	}

	private static ContentValues contact(String name, String number) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("data1", number);
		return v;
	}

	private void vice(String phone, int order) {
		ContentValues v = new ContentValues();
		v.put("phone_number", phone);
		v.put("order_id", order);
		app.getContentResolver().insert(CmccNumberProvider.URI_SUB_NUMBER, v);
	}

	/**
	 * The date is stored as a string, hence the concatenation with "". In the order column, 0 is
	 * the main number and 1 and up are vice numbers. show 1 marks a message unread: opening a
	 * conversation sets its rows to 0.
	 */
	private void save(String address, String text, long date, int show, int order, int sendType, int type) {
		DBManager.saveSms(new MessageBean(address, text, date + "", show, order, sendType, type), app.getContentResolver());
	}

	/** The SendMmsService intent among the services the app started (SysApplication starts T9Service first). */
	private Intent sendService() {
		Intent i;
		// Discards started services until the SendMmsService action appears. Each call consumes
		// one send intent, so a second send needs a second call. If the queue runs dry,
		// getNextStartedService returns null and getAction throws.
		while (!"SendMmsService".equals((i = shadowOf(app).getNextStartedService()).getAction())) {
		}
		return i;
	}

	private static void idle() {
		// Runs main-looper tasks that fall due within the next two seconds of shadow time, which
		// lets database reloads posted by the screens finish.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
	}

	private static View row(ListView list, int i) {
		// Asks the adapter for a fresh row view instead of a laid-out child, so rows can be
		// checked without a layout pass.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Rows of one address and order in SmsInfo: type, sendType, show, content. */
	private List<String> stored(String address, int order) {
		List<String> rows = new ArrayList<String>();
		// Rows are sorted by date ascending, so index 0 is the oldest message for that address and
		// order.
		Cursor c = app.getContentResolver().query(CmccNumberProvider.URI_SUB_SMS, new String[]{"type", "sendType", "show", "content"},
				"address=? and smsorder=?", new String[]{address, order + ""}, "date asc");
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getString(3));
		}
		c.close();
		return rows;
	}

	/** A toast of the app's own view (Utils.showBaseToast) with this text. */
	private boolean toasted(String text) {
		for (Toast t : shadowOf(app).getShownToasts()) {
			// Scans every shown toast, not just the latest, and skips any toast without a custom
			// view.
			if (t.getView() != null && text.equals(text(t.getView(), R.id.tv_toast))) {
				return true;
			}
		}
		return false;
	}

	/** Tools.isFastDoubleClick ignores a second guarded click within a second of wall time. */
	private static void waitASecond() throws InterruptedException {
		// Sleeping 1001 ms instead of 1000 puts the next guarded click strictly past the
		// one-second window.
		Thread.sleep(1001);
	}

	@Test
	public void smsTabListsFiltersSearchesAndOpensConversations() throws Exception {
		// Seeds A twice on the main number (order 0), B on vice 1 and C on vice 2. The second A
		// message and B's message have show 1.
		save(A, "hi A1", T + 1000, 0, 0, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(B, "vice B", T + 2000, 1, 1, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(A, "hi A2", T + 3000, 1, 0, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(C, "vice C", T + 4000, 0, 2, Constant.RECEIVE, Constant.SEND_FROM_HE);
		// The IS_LOGIN extra "sms" opens MainAct on the SMS tab.
		MainAct main = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra(Constant.IS_LOGIN, "sms")).setup().get();
		idle();
		ListView list = (ListView) main.findViewById(R.id.mms_listview);
		// sub-number switch (the start): every vice conversation, newest first
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(C, text(row(list, 0), R.id.tv_mms_title));
		assertEquals("副号2", text(row(list, 0), R.id.tv_vice_text));
		assertEquals(B, text(row(list, 1), R.id.tv_mms_title));
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.iv_mms_noread).getVisibility());
		// search by address narrows, clearing restores
		EditText search = (EditText) main.findViewById(R.id.dt_search);
		// The search matches part of the address: "00002" appears only in B's number.
		search.setText("00002");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("vice B", text(row(list, 0), R.id.tv_mms_msg));
		search.setText("");
		// Clearing the search reloads through the looper, so the test idles before counting again.
		idle();
		assertEquals(2, list.getAdapter().getCount());
		// the vice pick: 全部号码, 副号1, 副号2
		waitASecond();
		// The popup lists 全部号码 followed by one row per vice number, so row 2 picks the second vice
		// number and leaves only C's conversation.
		main.findViewById(R.id.sub_setting).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		ListView numbers = (ListView) pop.getContentView().findViewById(R.id.number_list);
		assertEquals(3, numbers.getAdapter().getCount());
		row(numbers, 2).findViewById(R.id.layout_content).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(C, text(row(list, 0), R.id.tv_mms_title));
		// main-number switch: A's two messages make one conversation, named from contacts, unread
		main.findViewById(R.id.main_number).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		View a = row(list, 0);
		assertEquals("张三", text(a, R.id.tv_mms_title));
		assertEquals("hi A2", text(a, R.id.tv_mms_msg));
		assertEquals("主号", text(a, R.id.tv_vice_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_mms_noread).getVisibility());
		// a row opens its conversation
		waitASecond();
		// The conversation to open is passed as phone and order extras. A main-number row carries
		// order 0.
		a.findViewById(R.id.btnItem).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ZjMmsSessionAct.class.getName(), open.getComponent().getClassName());
		assertEquals(A, open.getStringExtra("phone"));
		assertEquals(0, open.getIntExtra("order", -1));
		// new message button
		main.findViewById(R.id.btn_setting).performClick();
		assertEquals(ZjNewMmsAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void smsTabEditModeDeletesSelectedOrAllAndThenShowsNoSms() {
		// Two vice conversations; B is the older one, so it sits at index 1 in the newest-first
		// list.
		save(B, "vice B", T + 2000, 0, 1, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(C, "vice C", T + 4000, 0, 2, Constant.RECEIVE, Constant.SEND_FROM_HE);
		MainAct main = Robolectric.buildActivity(MainAct.class, new Intent(app, MainAct.class).putExtra(Constant.IS_LOGIN, "sms")).setup().get();
		idle();
		ListView list = (ListView) main.findViewById(R.id.mms_listview);
		View tabs = main.findViewById(android.R.id.tabs);
		// Edit mode hides the tab bar and shows a checkbox on each row. Clicking btnItem then
		// selects the row instead of opening it.
		main.findViewById(R.id.ll_edit).performClick();
		assertEquals(View.GONE, tabs.getVisibility());
		View b = row(list, 1);
		assertEquals(View.VISIBLE, b.findViewById(R.id.btn_checkbox).getVisibility());
		b.findViewById(R.id.btnItem).performClick();
		// Deleting removes B's rows from SmsInfo. The tab bar stays hidden because rows remain.
		main.findViewById(R.id.ll_select_delete).performClick();
		idle();
		assertTrue(stored(B, 1).isEmpty());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, tabs.getVisibility());
		// select all and delete: the empty list leaves edit mode and shows the no-SMS text
		main.findViewById(R.id.ll_all_select).performClick();
		// Once everything is selected, the select-all label switches to 取消全选.
		assertEquals("取消全选", text(main.findViewById(R.id.ll_all_select), R.id.tv_all_select));
		main.findViewById(R.id.ll_select_delete).performClick();
		idle();
		assertTrue(stored(C, 2).isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fram_lay).getVisibility());
		assertEquals("暂无短信", text(main.findViewById(R.id.fram_lay), R.id.tv_sms));
	}

	@Test
	public void newMessageToAContactFromAViceNumberIsSentStoredAndShown() throws Exception {
		// The recipient search reads contacts from SysApplication's cached list, not from the
		// provider, so the contact is placed in that list first.
		SysApplication.getInstance().setContactBeanList(Collections.singletonList(contactBean("李四", "13912345678")));
		ZjNewMmsAct act = Robolectric.buildActivity(ZjNewMmsAct.class).setup().get();
		assertEquals("新信息", act.getConTitle().getText().toString());
		// the contact picker answers through onActivityResult; a key in the field frees it again
		act.findViewById(R.id.add_btn).performClick();
		Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(HomeContactAct.class.getName(), pick.getComponent().getClassName());
		assertEquals(Constant.CHOSE_CONTACT, pick.getIntExtra(Constant.CONTACT_TYPE, 0));
		// receiveResult delivers the picker's reply, and the recipient field shows the nickname
		// instead of the number.
		shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("phone", C).putExtra("nickName", "王五"));
		EditText to = (EditText) act.findViewById(R.id.et_phone);
		assertEquals("王五", to.getText().toString());
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		// sender: 副号1, kept for the next screen
		waitASecond();
		act.findViewById(R.id.ll_choosenumber_new_sms).performClick();
		ListView numbers = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.number_list);
		// Row 1 of the popup selects 副号1, as the label check on the next line confirms.
		row(numbers, 1).findViewById(R.id.layout_content).performClick();
		assertEquals("副号1", text(act.findViewById(R.id.bottom_ll), R.id.number_choose_new_sms_text));
		// recipient matched through T9 over the cached contacts
		to.setText("139123");
		ListView search = (ListView) act.findViewById(R.id.search_list);
		// Up to 100 idles of two seconds each, stopping as soon as the search list has a row.
		for (int i = 0; i < 100 && search.getAdapter().getCount() == 0; i++) {
			idle(); // the filter runs on its own thread
		}
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(1, search.getAdapter().getCount());
		search.performItemClick(null, 0, 0);
		assertEquals("李四", to.getText().toString());
		((EditText) act.findViewById(R.id.neirong)).setText("你好");
		act.findViewById(R.id.fasong).performClick();
		idle();
		// The SMS is sent to the recipient's number with a prefix in front, not to the bare
		// number. The stored row keeps the plain number under order 1, with status SENDING and
		// show 0.
		assertEquals("12583113912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("你好", sms.getLastSentTextMessageParams().getText());
		assertEquals(Collections.singletonList(Constant.SEND_FROM_ME + "," + Constant.SENDING + ",0,你好"), stored("13912345678", 1));
		// The started intent carries only an action. Resolving it through the package manager
		// checks that the manifest maps that action to MmsSendService.
		assertEquals(MmsSendService.class.getName(), app.getPackageManager().resolveService(sendService(), 0).serviceInfo.name);
		assertEquals(1, ((ListView) act.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("李四", act.getConTitle().getText().toString());
		// the choice is kept
		ZjNewMmsAct again = Robolectric.buildActivity(ZjNewMmsAct.class).setup().get();
		assertEquals("副号1", text(again.findViewById(R.id.bottom_ll), R.id.number_choose_new_sms_text));
	}

	private static ContactBean contactBean(String name, String phone) {
		ContactBean cb = new ContactBean();
		cb.setDisplayName(name);
		cb.setPhoneNum(phone);
		return cb;
	}

	/**
	 * Sends with no sender choice, so the send uses whatever sender mode is currently stored.
	 */
	private void sendNew(String to, String body) {
		ZjNewMmsAct act = Robolectric.buildActivity(ZjNewMmsAct.class).setup().get();
		((EditText) act.findViewById(R.id.et_phone)).setText(to);
		((EditText) act.findViewById(R.id.neirong)).setText(body);
		act.findViewById(R.id.fasong).performClick();
	}

	@Test
	public void sendRefusesWithoutAuthRecipientDigitsTextOrSim() {
		// Refusals are checked in this order: no login, empty recipient, a recipient with
		// non-digits, empty text, no SIM. Each one toasts, and the final assertions check that
		// none of them sent or stored anything.
		PreferenceUtils.saveAuthcode(app, "");
		sendNew(B, "x");
		assertTrue(toasted("请先登录"));
		PreferenceUtils.saveAuthcode(app, "AUTH");
		sendNew("", "x");
		assertTrue(toasted("请输入收件人"));
		sendNew("13a", "x");
		assertTrue(toasted("收件人号码无效"));
		sendNew(B, "");
		assertTrue(toasted("短信内容不能为空"));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		sendNew(B, "x");
		assertTrue(toasted("未检测到SIM卡"));
		assertNull(sms.getLastSentTextMessageParams());
		assertTrue(stored(B, 0).isEmpty());
	}

	@Test
	public void conversationShowsMessagesInOrderMarksReadAndReplies() {
		// Three order-0 messages and one order-1 message share A's address. The conversation shows
		// only order 0, sorted by date.
		save(A, "one", T + 1000, 1, 0, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(A, "two", T + 2000, 0, 0, Constant.SEND_FAILED, Constant.SEND_FROM_ME);
		save(A, "other order", T + 2500, 1, 1, Constant.RECEIVE, Constant.SEND_FROM_HE);
		save(A, "three", T + 3000, 1, 0, Constant.RECEIVE, Constant.SEND_FROM_HE);
		Intent open = new Intent(app, ZjMmsSessionAct.class).putExtra("phone", A).putExtra("order", 0).putExtra("nickName", "");
		ZjMmsSessionAct act = Robolectric.buildActivity(ZjMmsSessionAct.class, open).setup().get();
		idle();
		assertEquals("张三", act.getConTitle().getText().toString());
		ListView list = (ListView) act.findViewById(R.id.list);
		Adapter ad = list.getAdapter();
		assertEquals(3, ad.getCount());
		// Received messages use the he layout and sent ones the me layout. A failed send shows
		// (失败); a received message shows no status text.
		assertEquals(R.layout.list_say_he_item, ((MessageBean) ad.getItem(0)).getLayoutID());
		assertEquals(R.layout.list_say_me_item, ((MessageBean) ad.getItem(1)).getLayoutID());
		assertEquals("two", text(row(list, 1), R.id.messagedetail_row_text));
		assertEquals("(失败)", text(row(list, 1), R.id.tv_send_type));
		assertEquals("", text(row(list, 2), R.id.tv_send_type));
		assertEquals("three", text(row(list, 2), R.id.messagedetail_row_text));
		// opening marked this conversation read, not the other order's
		for (String r : stored(A, 0)) {
			assertEquals(r, "0", r.split(",")[2]);
		}
		// The order-1 row keeps show 1, which is the third field of its type,sendType,show,content
		// string.
		assertTrue(stored(A, 1).get(0).contains(",1,other"));
		// reply from the main number
		((EditText) act.findViewById(R.id.neirong)).setText("four");
		act.findViewById(R.id.fasong).performClick();
		idle();
		// A reply from order 0 goes to A unchanged. The new row becomes the fourth by date, sent
		// by the user and marked SENDING.
		assertEquals(A, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SENDING + ",0,four", stored(A, 0).get(3));
	}

	@Test
	public void conversationWithAStaleSmsModeSendsFromTheMainNumber() {
		// The stored choice names a number missing from the vice table, so the send falls back to
		// order 0 and goes to A unchanged.
		Utils.insertChooseSmsNumber(app, "13900000009"); // a vice number no longer held
		sendFromConversation("stale");
		assertEquals(A, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SENDING + ",0,stale", stored(A, 0).get(0));
	}

	@Test
	public void phoneReportsTheFallbackSendThatWentThrough() {
		ShadowBuild.setHardware("mt6735"); // its own SMS call is missing here, the fallback's is not
		Phone.getInstance().init(app);
		assertTrue(Phone.getInstance().sendMessage(A, "x", null, null));
		assertEquals(A, sms.getLastSentTextMessageParams().getDestinationAddress());
	}

	/** Sends from the conversation and runs the service that SmsSendUtils started. */
	private MmsSendService sendFromConversation(String text) {
		Intent open = new Intent(app, ZjMmsSessionAct.class).putExtra("phone", A).putExtra("order", 0);
		ZjMmsSessionAct act = Robolectric.buildActivity(ZjMmsSessionAct.class, open).setup().get();
		((EditText) act.findViewById(R.id.neirong)).setText(text);
		act.findViewById(R.id.fasong).performClick();
		// Builds MmsSendService from the intent the send started and runs one onStartCommand with
		// start id 1, so the service is ready for the status broadcasts.
		return Robolectric.buildService(MmsSendService.class, sendService()).create().startCommand(0, 1).get();
	}

	private void report(android.app.PendingIntent pi, int resultCode) {
		// Replays the PendingIntent's saved intent as an ordered broadcast carrying the given
		// result code, which the service reads as the send or delivery outcome.
		app.sendOrderedBroadcast(shadowOf(pi).getSavedIntent(), null, null, null, resultCode, null, null);
		idle();
	}

	@Test
	public void sendStatusMarksMessageSentAndToastsDelivery() {
		sendFromConversation("hello");
		ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
		// A successful sent report marks the row SEND_SUCCESS and toasts. The service keeps
		// running until the delivery report, which stops it and toasts the contact's name.
		report(p.getSentIntent(), Activity.RESULT_OK);
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SEND_SUCCESS + ",0,hello", stored(A, 0).get(0));
		assertTrue(ShadowToast.showedToast("发送成功"));
		assertNull("still waiting for the delivery report", shadowOf(app).getNextStoppedService());
		report(p.getDeliveryIntent(), Activity.RESULT_OK);
		assertEquals("SendMmsService", shadowOf(app).getNextStoppedService().getAction());
		assertTrue(toasted("张三已接收短信"));
	}

	@Test
	public void failedSendIsMarkedFailed() {
		sendFromConversation("lost");
		// A failed send marks the row SEND_FAILED and stops the service at once. RADIO_OFF is
		// handled the same way as a generic failure.
		report(sms.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SEND_FAILED + ",0,lost", stored(A, 0).get(0));
		assertTrue(ShadowToast.showedToast("发送失败"));
		assertEquals("SendMmsService", shadowOf(app).getNextStoppedService().getAction());
		sendFromConversation("no radio");
		report(sms.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SEND_FAILED + ",0,no radio", stored(A, 0).get(1));
	}

	@Test
	public void twoQuickSendsEachUpdateTheirOwnMessage() {
		// The second send's intent goes to the same running service with start id 2 before either
		// report arrives. Each report must update the message it belongs to, not simply the latest
		// send.
		MmsSendService service = sendFromConversation("first");
		PendingIntent first = sms.getLastSentTextMessageParams().getSentIntent();
		sendNew(A, "second");
		service.onStartCommand(sendService(), 0, 2);
		report(first, Activity.RESULT_OK);
		report(sms.getLastSentTextMessageParams().getSentIntent(), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SEND_SUCCESS + ",0,first", stored(A, 0).get(0));
		assertEquals(Constant.SEND_FROM_ME + "," + Constant.SEND_FAILED + ",0,second", stored(A, 0).get(1));
	}

	@Test
	public void sendResultWithoutASendTypeIsIgnored() {
		// The service starts without a send intent, then a bare SMS_SEND_ACTIOIN broadcast arrives
		// carrying no send type; the test passes if nothing throws.
		Robolectric.buildService(MmsSendService.class).create().startCommand(0, 1);
		report(PendingIntent.getBroadcast(app, 0, new Intent(Constant.SMS_SEND_ACTIOIN), 0), Activity.RESULT_OK);
	}

	@Test
	public void newMessageReceiverToastsTheMessage() {
		new MmsNewMessageReceiver().onReceive(app, new Intent().putExtra("message", "副号有新短信"));
		assertTrue(toasted("副号有新短信"));
	}

	/** An SMS-DELIVER PDU (3GPP TS 23.040): no SMSC, originating address, UCS2 text. */
	private static byte[] pdu(String from, String body) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0x00);
		o.write(0x04);
		// The address length counts digits, not bytes.
		o.write(from.length());
		o.write(0x81);
		// An odd-length number is padded with F. The loop then packs two digits per byte, putting
		// the second digit in the high nibble.
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
		}
		o.write(0x00);
		o.write(0x08);
		o.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x23}, 0, 7);
		// The UCS2 text is written as UTF-16BE, and the user-data length is its byte count.
		byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
		o.write(ud.length);
		o.write(ud, 0, ud.length);
		return o.toByteArray();
	}

	@Test
	public void incomingSmsIsStoredWithAddressAndOrder() {
		// C arrives as a plain number; the second sender is B's number with a prefix in front. The
		// test expects C stored under order 0 and the prefixed sender stored as B under order 2,
		// both unread (show 1).
		for (String from : new String[]{C, "12583213800000002"}) {
			Intent in = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu(from, "来信")}).putExtra("format", "3gpp");
			app.sendBroadcast(in);
		}
		idle();
		String he = Constant.SEND_FROM_HE + "," + Constant.RECEIVE + ",1,来信";
		assertEquals(Collections.singletonList(he), stored(C, 0));
		assertEquals(Collections.singletonList(he), stored(B, 2));
	}

	private void systemSms(int id, int thread, String address, long date, String body, int read, int type) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("thread_id", thread);
		v.put("address", address);
		v.put("date", date);
		v.put("body", body);
		v.put("read", read);
		v.put("type", type);
		app.getContentResolver().insert(Uri.parse(RexseeSMS.CONTENT_URI_SMS), v);
	}

	@Test
	public void rexseeSmsReadsAndDeletesTheSystemSms() {
		// Registers a second HostProvider under the sms authority with its own empty database. The
		// contacts instance from setUp still supplies names.
		Robolectric.buildContentProvider(HostProvider.class).create("sms");
		// Thread 1 holds an inbox and a sent message from A with +86 in front. Thread 2 holds one
		// unread inbox message from another address. Type 1 rows come back from getInbox and type
		// 2 rows from getSent.
		systemSms(1, 1, "+86" + A, 1000, "in", 1, 1);
		systemSms(2, 1, "+86" + A, 2000, "out", 1, 2);
		systemSms(3, 2, "10086", 3000, "bill", 0, 1);
		RexseeSMS rexsee = new RexseeSMS(app);
		// getInbox returns a JSON array string, newest first, so the unread message at 3000 comes
		// before A's at 1000.
		JSONArray inbox = JSON.parseArray(rexsee.getInbox(0));
		assertEquals(2, inbox.size());
		assertEquals("10086", inbox.getJSONObject(0).getString("address"));
		assertFalse(inbox.getJSONObject(0).getBooleanValue("read"));
		assertEquals("bill", JSON.parseArray(rexsee.getUnread(0)).getJSONObject(0).getString("body"));
		assertEquals("out", JSON.parseArray(rexsee.getSent(0)).getJSONObject(0).getString("body"));
		assertEquals(1, JSON.parseArray(rexsee.get(1)).size());
		List<SMSBean> threads = rexsee.getThreads(0);
		assertEquals(2, threads.size());
		// Threads are listed newest first: thread 2 (3000) before thread 1 (2000). Thread 1's
		// count of 2 and its snippet come from the conversations view.
		assertEquals("2", threads.get(0).getThread_id());
		assertEquals("2", threads.get(1).getMsg_count());
		assertEquals("out", threads.get(1).getMsg_snippet());
		rexsee.getThreadsNum(threads);
		// getThreadsNum fills in names in place, matching the +86 address to the contact stored
		// without that prefix.
		assertEquals("张三", threads.get(1).getAddressName());
		SMSBean latest = rexsee.query("10086");
		assertEquals("0", latest.getRead());
		assertEquals(3000, latest.getDate());
		// Deleting thread 1 returns true and leaves one message. A second delete of the same
		// thread finds no rows and returns false.
		assertTrue(rexsee.deleteThreads("1"));
		assertEquals(1, JSON.parseArray(rexsee.get(0)).size());
		assertFalse(rexsee.deleteThreads("1"));
	}

	@Test
	public void rexseeSmsEscapesTextAndQuotesTheServiceCenter() {
		Robolectric.buildContentProvider(HostProvider.class).create("sms");
		// The body holds quotes, a backslash and a newline, and each must come back unchanged from
		// the JSON the reader builds.
		systemSms(1, 1, A, 1000, "say \"hi\" \\ bye\nnext line", 1, 1);
		ContentValues v = new ContentValues();
		v.put("service_center", "+8613800100500");
		// An update with no selection sets the service centre on every row, here the only one.
		app.getContentResolver().update(Uri.parse(RexseeSMS.CONTENT_URI_SMS), v, null, null);
		JSONObject m = JSON.parseArray(new RexseeSMS(app).getInbox(0)).getJSONObject(0);
		assertEquals("say \"hi\" \\ bye\nnext line", m.getString("body"));
		assertEquals("+8613800100500", m.getString("service_center"));
	}
}
