/*
 * Drives the vice-number screens, the two heartbeat services and the sub-number content provider
 * inside Robolectric, with every HTTP request routed to a StubServer started fresh for each test.
 * Most tests first call signIn, which registers MASTER on the server and stores the returned
 * authcode in the field and in preferences, so later screens and direct post calls act for the
 * same account. Each screen is then driven by clicks, and because its work finishes on other
 * threads, waitFor polls the condition while draining the main looper. Results are checked through
 * toasts, started activities, server.reports, database rows and follow-up post calls to the
 * server.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renralia.cmcc.number.database.CmccNumberProvider;
import com.renralia.cmcc.number.database.DBManager;
import com.renralia.cmcc.number.database.DBOpenHelper;
import com.renralia.cmcc.number.mms.zj.service.UpdateHeartbeatService;
import com.renralia.cmcc.number.mms.zj.service.ViceHeartbeatService;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** Vice numbers: the screens and services against the stand-in server, in-process. */
@RunWith(RobolectricTestRunner.class)
public class ViceNumberTest {

	/**
	 * MASTER is the account's own number, used by signIn and expected in every bind or cancel
	 * report; CARD is the number typed into the bind screen.
	 */
	static final String MASTER = "13800000000", CARD = "13900000001";
	StubServer server;
	Application app;
	/**
	 * Set by signIn only; tests that never call it store the placeholder authcode "any" straight
	 * into preferences instead.
	 */
	String auth;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so codes, reports and applied numbers never carry over
		// between tests.
		server = StubServer.start(0);
		// The proxy properties send HTTP requests made through java.net's default proxy selection
		// to the server, whatever host the URL names, which is why post can use a host that never
		// resolves.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Signs MASTER up on the stand-in (code from its SMS stand-in) and stores what sign-in stores. */
	void signIn() throws Exception {
		post("/vice/dynapwd", "phone", MASTER);
		// dynapwd makes the server record a code for MASTER in server.codes, and register is sent
		// that code; the authcode in its JSON reply is what every later request presents.
		auth = JSON.parseObject(post("/vice/register", "phone", MASTER, "code", server.codes.get(MASTER)))
				.getString("authcode");
		PreferenceUtils.saveAuthcode(app, auth);
		PreferenceUtils.saveRegesterMasterCardPhone(app, MASTER);
	}

	/**
	 * Builds a flat JSON object from alternating key and value arguments, passing each through
	 * StubServer.q; with four arguments, i takes 0 and 2 and only the second pair is preceded by a
	 * comma. An odd count would read past the array on the last pair.
	 */
	String post(String path, String... kv) throws Exception {
		StringBuilder b = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			b.append(i == 0 ? "" : ",").append(StubServer.q(kv[i])).append(':').append(StubServer.q(kv[i + 1]));
		HttpURLConnection c = (HttpURLConnection) new URL("http://platform.example" + path).openConnection();
		c.setDoOutput(true);
		// Writing the body through getOutputStream, with setDoOutput true, makes the request a
		// POST; the stream is closed before the reply is read.
		try (OutputStream o = c.getOutputStream()) { o.write(b.append('}').toString().getBytes(StandardCharsets.UTF_8)); }
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Polls for at most 400 rounds of 10 ms, about four seconds, idling the main looper each round
	 * so posted callbacks and toasts get to run. The closing assert turns a timeout into a test
	 * failure instead of a silent pass.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's toasts carry a custom view, so the text is read from its tv_toast child; null
		// means no toast has been shown yet.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(toast()));
	}

	static String next(android.app.Activity a) {
		// Takes the next started activity off the shadow's queue, so each call sees one click's
		// result; with nothing started the intent is null and this throws.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void personalTabListsViceNumbersOpensScreensAndFollowsHeartbeat() throws Exception {
		PreferenceUtils.saveAuthcode(app, "any");
		// Rows are written in the order 2 then 1, yet the list shows the one built with 1 first,
		// so the list follows that second value and not the insertion order.
		DBManager.updateOrCreateViceData(app.getContentResolver(),
				Arrays.asList(new CmccSubphoneInfo("14790000002", 2), new CmccSubphoneInfo("14790000001", 1)));
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		ListView list = main.findViewById(R.id.lv_vice_phone);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("14790000001", ((CmccSubphoneInfo) list.getAdapter().getItem(0)).getPhone());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_has_vices).getVisibility());

		// Position 1 is the second row after that ordering, so the detail screen must receive the
		// number built with 2.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ViceNoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("14790000002", detail.getStringExtra("phone"));
		// Each entry view is paired by index with the activity class its click must start; the two
		// arrays must keep the same length and order.
		int[] entries = {R.id.btn_setting, R.id.tv_add_vice_phone, R.id.fra_vice_no_btn_setting,
				R.id.fra_vice_no_btn_new_vice_no, R.id.fra_vice_no_btn_binding_vice_no, R.id.fra_vice_no_tv_details};
		Class<?>[] opened = {SettingActivity.class, AddViceNoActivity.class, SettingActivity.class,
				ApplyForViceNoActivity.class, BinDingViceNoActivity.class, SubNumberDetailActivity.class};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(opened[i].getName(), next(main));
		}

		// the heartbeat empties the table and flags the change: the no-vice panel shows
		DBManager.deleteViceData(app.getContentResolver());
		PreferenceUtils.saveViceChange(app, true);
		// Idling is what lets the main screen react to the emptied table and the change flag
		// before the panels are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_has_not_vices).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ll_has_vices).getVisibility());
	}

	@Test
	public void addScreenOpensApplyBindAndDetails() {
		AddViceNoActivity add = Robolectric.buildActivity(AddViceNoActivity.class).setup().get();
		add.findViewById(R.id.act_vice_no_btn_new_vice_no).performClick();
		assertEquals(ApplyForViceNoActivity.class.getName(), next(add));
		add.findViewById(R.id.act_vice_no_btn_binding_vice_no).performClick();
		assertEquals(BinDingViceNoActivity.class.getName(), next(add));
		add.findViewById(R.id.act_vice_no_tv_details).performClick();
		assertEquals(SubNumberDetailActivity.class.getName(), next(add));
		add.findViewById(R.id.act_vice_no_back).performClick();
		assertTrue(add.isFinishing());
	}

	@Test
	public void applyListsPoolAppliesChosenNumberAndReportsBind() throws Exception {
		signIn();
		ApplyForViceNoActivity apply = Robolectric.buildActivity(ApplyForViceNoActivity.class).setup().get();
		ListView list = apply.findViewById(R.id.act_apply_vice_no_listView);
		// Waiting for laid-out children as well as the ten adapter items is needed because a row
		// is later clicked through getChildAt.
		waitFor(() -> list.getAdapter().getCount() == 10 && list.getChildCount() > 0);
		assertEquals("14790000001", list.getAdapter().getItem(0));

		apply.findViewById(R.id.act_apply_vice_no_tv_define).performClick();
		assertEquals("请选择一个副号", toast());

		// Row 1 is picked, so the number applied for is the pool's second entry; scrolling to the
		// last row then pushes the chosen row's view off screen, and the confirm must still use
		// the earlier choice.
		list.getChildAt(1).performClick();
		list.setSelection(9); // the chosen row scrolls off screen
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.getFirstVisiblePosition() > 1);
		apply.findViewById(R.id.act_apply_vice_no_tv_define).performClick();
		waitFor(apply::isFinishing);
		// showedCustomToast searches every toast shown, because the reply to the bind report may
		// toast later and replace the latest one.
		assertTrue(ShadowToast.showedCustomToast("申请副号成功", R.id.tv_toast)); // the bind report's reply may toast after it
		waitFor(() -> server.reports.contains("bind " + MASTER + " 14790000002"));
		// The account's user info on the server must now list the applied number with order 1.
		assertTrue(post("/vice/userinfo", "authcode", auth).contains("\"subphone\":\"14790000002\",\"order\":1"));
	}

	@Test
	public void bindChecksInputRequestsCodeConfirmsAndReports() throws Exception {
		signIn();
		BinDingViceNoActivity bind = Robolectric.buildActivity(BinDingViceNoActivity.class).setup().get();
		EditText phone = bind.findViewById(R.id.act_binding_et_phone), code = bind.findViewById(R.id.act_binding_et_verify_code);
		Button getCode = bind.findViewById(R.id.act_binding_btn_get_verify_code);
		View define = bind.findViewById(R.id.act_binding_tv_define);

		define.performClick();
		assertEquals("请输入手机号码", toast());
		// Seven digits is too short to be taken as a phone number, so asking for a code is refused
		// before any request is sent.
		phone.setText("1390000");
		getCode.performClick();
		assertEquals("你输入的电话号码不正确", toast());
		phone.setText(CARD);
		define.performClick();
		assertEquals("请输入验证码", toast());

		getCode.performClick();
		// The countdown text and the unclickable button only appear once the code request has been
		// handled, and by then the server has recorded a code for CARD.
		waitFor(() -> getCode.getText().toString().endsWith("秒"));
		assertFalse(getCode.isClickable());
		assertNotNull(server.codes.get(CARD));

		code.setText(server.codes.get(CARD));
		define.performClick();
		waitFor(bind::isFinishing);
		assertTrue(ShadowToast.showedCustomToast("绑定副号成功", R.id.tv_toast));
		waitFor(() -> server.reports.contains("bind " + MASTER + " " + CARD));
	}

	@Test
	public void detailShowsStateSwitchesAndCancels() throws Exception {
		signIn();
		// The number is applied for directly on the server, so the detail screen starts from a
		// number the account already owns.
		post("/vice/apply", "authcode", auth, "subphone", "14790000003");
		ViceNoActivity vice = Robolectric.buildActivity(ViceNoActivity.class,
				new Intent(app, ViceNoActivity.class).putExtra("phone", "14790000003")).setup().get();
		TextView status = vice.findViewById(R.id.act_vice_no_viceno_status_tv);
		CheckBox power = vice.findViewById(R.id.act_vice_no_viceno_switch), call = vice.findViewById(R.id.act_vice_no_call_switch),
				sms = vice.findViewById(R.id.act_vice_no_sms_switch);
		waitFor(power::isChecked);
		assertEquals("已开机", status.getText().toString());

		call.performClick();
		waitToast("已启用拦截电话");
		sms.performClick();
		waitToast("已启用拦截短彩信");
		assertTrue(call.isChecked() && sms.isChecked());
		// After both blocking switches are on, the server's info reply for the number carries
		// state 4.
		assertTrue(post("/vice/info", "authcode", auth, "subphone", "14790000003").contains("\"state\":\"4\""));
		power.performClick();
		waitToast("副号已关机");
		assertEquals("已关机", status.getText().toString());
		// Powering off clears both blocking switches and makes them unclickable.
		assertFalse(call.isChecked() || sms.isChecked() || call.isClickable() || sms.isClickable());

		// the number is cancelled elsewhere: the platform refuses power-on and the screen shows off again
		post("/vice/cancel", "authcode", auth, "subphone", "14790000003");
		power.performClick();
		waitToast("没有该副号");
		// When the server refuses power-on for the cancelled number, the switch is unchecked again
		// and the status keeps its off text.
		assertFalse(power.isChecked());
		assertEquals("已关机", status.getText().toString());
	}

	@Test
	public void cancelRemovesNumberAndReports() throws Exception {
		signIn();
		post("/vice/apply", "authcode", auth, "subphone", "14790000004");
		ViceNoActivity vice = Robolectric.buildActivity(ViceNoActivity.class,
				new Intent(app, ViceNoActivity.class).putExtra("phone", "14790000004")).setup().get();
		waitFor(((CheckBox) vice.findViewById(R.id.act_vice_no_viceno_switch))::isChecked);
		vice.findViewById(R.id.act_vice_no_btn_delect).performClick();
		waitFor(vice::isFinishing);
		assertEquals("副号已取消", toast());
		waitFor(() -> server.reports.contains("cancel " + MASTER + " 14790000004"));
		// Once the only number is cancelled, the user info reply carries id 9001.
		assertTrue(post("/vice/userinfo", "authcode", auth).contains("\"id\":9001"));
	}

	@Test
	public void heartbeatRewritesTableFlagsChangeClearsOn9001AndRearms() throws Exception {
		signIn();
		post("/vice/apply", "authcode", auth, "subphone", "14790000005");
		post("/vice/apply", "authcode", auth, "subphone", "14790000006");
		Robolectric.buildService(ViceHeartbeatService.class, new Intent(app, ViceHeartbeatService.class))
				.create().startCommand(0, 1);
		// The heartbeat's rows follow the order the two numbers were applied, so the second
		// applied number sits at index 1.
		waitFor(() -> DBManager.getVicePhones(app).size() == 2);
		assertEquals("14790000006", DBManager.getVicePhones(app).get(1).getPhone());
		assertTrue(PreferenceUtils.getViceChange(app));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		// Clearing the started-service list first means the next started service read below comes
		// from the fired alarm and not from the earlier startCommand.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent again = shadowOf(app).getNextStartedService();
		// The intent is resolved through the package manager to learn which service class it
		// targets.
		assertEquals(ViceHeartbeatService.class.getName(), app.getPackageManager().resolveService(again, 0).serviceInfo.name);

		// both numbers cancelled on the platform: the next beat gets 9001 and clears the table
		post("/vice/cancel", "authcode", auth, "subphone", "14790000005");
		post("/vice/cancel", "authcode", auth, "subphone", "14790000006");
		// The flag is reset first, so waiting for it to turn true detects this second beat's write
		// and not the first one's.
		PreferenceUtils.saveViceChange(app, false);
		Robolectric.buildService(ViceHeartbeatService.class, again).create().startCommand(0, 2);
		waitFor(() -> PreferenceUtils.getViceChange(app));
		assertEquals(0, DBManager.getVicePhones(app).size());
	}

	@Test
	public void singleRowUriWithOrSelectionChangesOnlyThatRow() {
		ContentResolver r = app.getContentResolver();
		DBManager.deleteViceData(r);
		ContentValues v = new ContentValues();
		v.put(DBOpenHelper.SubNumber.PHONE_NUMBER, "14790000001");
		Uri first = r.insert(CmccNumberProvider.URI_SUB_NUMBER, v);
		v.put(DBOpenHelper.SubNumber.PHONE_NUMBER, "14790000002");
		r.insert(CmccNumberProvider.URI_SUB_NUMBER, v);
		String either = DBOpenHelper.SubNumber.PHONE_NUMBER + "=? or " + DBOpenHelper.SubNumber.PHONE_NUMBER + "=?";
		String[] both = { "14790000002", "14790000001" };
		ContentValues alias = new ContentValues();
		alias.put(DBOpenHelper.SubNumber.ALIAS, "a");
		// Both selection arguments match a row, yet only one is updated and one deleted: the
		// provider limits the change to the row the URI names.
		assertEquals(1, r.update(first, alias, either, both));
		assertEquals(1, r.delete(first, either, both));
		assertEquals("14790000002", DBManager.getVicePhones(app).get(0).getPhone());
	}

	static Properties newest() throws Exception {
		Properties p = new Properties();
		// The server's version file supplies the title, url and version keys the version tests
		// compare against.
		p.load(new InputStreamReader(new FileInputStream(StubServer.VERSION_FILE), StandardCharsets.UTF_8));
		return p;
	}

	void startVersionCheck() {
		// Resetting ShadowDialog clears any dialog from an earlier check, so waiting for
		// getLatestDialog sees only the one this check shows.
		ShadowDialog.reset();
		PreferenceUtils.saveAuthcode(app, "any");
		Robolectric.buildService(UpdateHeartbeatService.class, new Intent(app, UpdateHeartbeatService.class))
				.create().startCommand(0, 1);
	}

	Dialog versionPrompt() throws Exception {
		startVersionCheck();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void versionCheckPromptsDownloadsAndInstalls() throws Exception {
		Properties newest = newest();
		Dialog prompt = versionPrompt();
		assertEquals(newest.getProperty("title"), ((TextView) prompt.findViewById(R.id.tv_prompt_content)).getText().toString());
		prompt.findViewById(R.id.ll_true).performClick();
		// Accepting dismisses the prompt and stops UpdateHeartbeatService.
		assertFalse(prompt.isShowing());
		assertEquals(UpdateHeartbeatService.class.getName(), app.getPackageManager()
				.resolveService(shadowOf(app).getNextStoppedService(), 0).serviceInfo.name);
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		// The download id is read from the preference key apkDownloadId, which is how the request
		// enqueued with DownloadManager is found.
		long id = PreferenceUtils.getLong(app, "apkDownloadId");
		DownloadManager.Request request = shadowOf(dm).getRequest(id);
		assertEquals(newest.getProperty("url"), shadowOf(request).getUri().toString());

		// the device finishes the download: the apk is handed to the installer
		String name = newest.getProperty("url").substring(newest.getProperty("url").lastIndexOf('/') + 1);
		File apk = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {1});
		// Marking the request successful before the completion broadcast lets the receiver treat
		// the download as finished and start the installer.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// declining closes the prompt and stops the service
		prompt = versionPrompt();
		prompt.findViewById(R.id.ll_false).performClick();
		assertFalse(prompt.isShowing());
		assertNotNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void versionCheckShowsNothingWhenNoneNewer() throws Exception {
		// Setting the installed version name to the newest version leaves the server with nothing
		// newer to offer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName =
				newest().getProperty("version");
		startVersionCheck();
		// A fixed wait of about one second is used here because waitFor can only wait for
		// something to appear, while this test checks that no dialog appears.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(ShadowDialog.getLatestDialog());
	}
}
