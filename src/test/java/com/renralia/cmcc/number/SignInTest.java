/*
 * Exercises phone-number sign-in on MainAct's login tab and sign-out from SettingActivity. The
 * app's HTTP traffic goes to a local StubServer through the JVM proxy properties. The server
 * records each code it issues in its codes map, keyed by phone number, so requestCode can type the
 * real code once the countdown shows the request was handled. HTTP replies are delivered on the
 * main looper, so waitFor alternates short sleeps with looper idles until its condition holds.
 * Each test uses its own phone number against the one server shared by the whole class.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.msim.SingleCardAdpter;
import com.renralia.cmcc.number.msim.UnknowAdapter;
import com.renralia.cmcc.number.util.PreferenceUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Sign-in on the login tab and sign-out from the settings, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * One instance serves every test in the class: it starts before the first test and stops after
	 * the last, so anything it records carries over between tests.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
		// These JVM-wide proxy properties route the app's plain HTTP requests to the server
		// whatever host they name. They apply to http, not https.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Idles the main looper until the condition holds (HTTP replies arrive through it). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs at most 500 rounds of a 10 ms sleep plus a looper idle, about five seconds, before
		// the final assertion fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static String toast() {
		// Reads the text from the app's custom toast layout. A null latest toast throws here, so
		// callers that may run before any toast appears check for null first.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	private MainAct signedOut() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		// Without a stored auth code MainAct opens on the login tab, and every test starts from
		// this state.
		assertEquals("login", ((TabHost) act.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		return act;
	}

	private static void type(MainAct act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** Requests a login code for phone and types the code the server sent. */
	private static void requestCode(MainAct act, String phone) throws InterruptedException {
		type(act, R.id.et_phone, phone);
		act.findViewById(R.id.btn_get_verify_code).performClick();
		// The button switches to a seconds countdown ending in 秒 once the request succeeds. From
		// that point the server has recorded a code for this phone.
		waitFor(() -> ((Button) act.findViewById(R.id.btn_get_verify_code)).getText().toString().endsWith("秒"));
		type(act, R.id.et_verify_code, server.codes.get(phone));
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void emptyOrMalformedNumberAndEmptyCodeAreRefused() {
		MainAct act = signedOut();
		act.findViewById(R.id.btn_get_verify_code).performClick();
		assertEquals("请输入手机号码", toast());
		type(act, R.id.et_phone, "2380013800");
		act.findViewById(R.id.btn_get_verify_code).performClick();
		assertEquals("你输入的电话号码不正确", toast());
		type(act, R.id.et_phone, "13800138000");
		act.findViewById(R.id.btn_login).performClick();
		assertEquals("手机号和验证码不能为空", toast());
	}

	@Test
	public void codeIsSentAndCountdownLocksButtonForAMinute() throws Exception {
		MainAct act = signedOut();
		requestCode(act, "13800138001");
		Button button = act.findViewById(R.id.btn_get_verify_code);
		// The issued codes are six characters long.
		assertEquals(6, server.codes.get("13800138001").length());
		// After 30 seconds the button is still locked and shows 29 or 30, depending on whether a
		// tick has fired at the boundary. After 31 more seconds, 61 in all, it is clickable again
		// and its label is restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertFalse(button.isClickable());
		assertTrue(button.getText().toString().matches("(29|30)秒"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertTrue(button.isClickable());
		assertEquals(act.getString(R.string.login_smscode_tv), button.getText().toString());
	}

	@Test
	public void wrongCodeShowsServerMessage() throws Exception {
		MainAct act = signedOut();
		requestCode(act, "13800138002");
		// A leading x makes the code wrong while leaving the rest of the request valid. The
		// server's message appears as a toast and no auth code is stored.
		type(act, R.id.et_verify_code, "x" + server.codes.get("13800138002"));
		act.findViewById(R.id.btn_login).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("验证码错误"));
		assertEquals("", PreferenceUtils.getAuthcode(act));
	}

	@Test
	public void signInOnDualCardPhoneAsksModeAndSlotThenStoresLoginAndOpensMain() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		MainAct act = signedOut();
		requestCode(act, "13800138003");
		act.findViewById(R.id.btn_login).performClick();
		// register, then login with the issued auth code; the platform here is unknown, so the user is asked
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_double) != null);
		// The dialog offers single or double. Double stores mode 2 at once, and text_sim2 stores
		// main SIM 1 before OK confirms.
		click(R.id.text_double);
		assertEquals(2, PreferenceUtils.getPhoneCardMode(app));
		click(R.id.text_sim2);
		assertEquals(1, PreferenceUtils.getMainSimCard(app));
		click(R.id.ok);

		// With no hardware set, the adapter stays UnknowAdapter even though the user picked dual
		// mode.
		assertTrue(Phone.getInstance().getPlatformAdapter() instanceof UnknowAdapter);
		assertFalse(PreferenceUtils.getAuthcode(app).isEmpty());
		assertEquals("13800138003", PreferenceUtils.getRegesterMasterCardPhone(app));
		assertEquals(act.getString(R.string.login_sucess), toast());
		boolean heartbeat = false;
		// Every started service is scanned for the heartbeat action, so other services started
		// before it do not hide it.
		for (Intent started : shadowOf(act).getAllStartedServices()) {
			heartbeat |= "ViceHeartbeatService".equals(started.getAction());
		}
		assertTrue(heartbeat);
		// Sign-in starts a new MainAct and finishes the current one. A newly built MainAct, now
		// holding an auth code, opens on the person tab.
		assertEquals(MainAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertTrue(act.isFinishing());
		MainAct next = Robolectric.buildActivity(MainAct.class).setup().get();
		assertEquals("person", ((TabHost) next.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void signInOnSingleCardPlatformSkipsDialogs() throws Exception {
		// On this hardware the card mode is settled without asking. Sign-in finishes the activity,
		// no shown dialog contains the single/double choice, and mode 1 is stored.
		ShadowBuild.setHardware("mt6735");
		Context app = RuntimeEnvironment.getApplication();
		MainAct act = signedOut();
		requestCode(act, "13800138004");
		act.findViewById(R.id.btn_login).performClick();
		waitFor(() -> act.isFinishing());
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertEquals(null, shown.findViewById(R.id.text_single));
		}
		assertEquals(1, PreferenceUtils.getPhoneCardMode(app));
		assertEquals(SingleCardAdpter.class, Phone.getInstance().getPlatformAdapter().getClass());
		assertEquals("13800138004", PreferenceUtils.getRegesterMasterCardPhone(app));
	}

	@Test
	public void signOutClearsLoginAndReopensMainOnLoginTab() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceUtils.saveAuthcode(app, "auth-1");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Sign-out empties the auth code, finishes settings and starts MainAct. Building MainAct
		// from that intent lands on the login tab.
		setting.findViewById(R.id.activity_setting_exit).performClick();
		assertEquals("", PreferenceUtils.getAuthcode(app));
		assertTrue(setting.isFinishing());
		Intent intent = shadowOf(setting).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), intent.getComponent().getClassName());
		MainAct main = Robolectric.buildActivity(MainAct.class, intent).setup().get();
		assertEquals("login", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}
}
