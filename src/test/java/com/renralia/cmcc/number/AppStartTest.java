package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;

import com.renralia.cmcc.number.application.SysApplication;
import com.renralia.cmcc.number.mms.receiver.NetworkStateReceiver;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.phone.contact.service.T9Service;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * Starts the app as the device would: SysApplication from the manifest, then the launcher MainAct.
 * With -Dscreenshot=FILE the start test writes the window to a PNG; with -Dstub.port=N the app's HTTP goes
 * through the stand-in server listening on that port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startRunsApplicationAndOpensLoginTabWhenSignedOut() throws Exception {
		if (System.getProperty("stub.port") != null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", System.getProperty("stub.port"));
		}
		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, SysApplication.getInstance());
		ShadowApplication shadowApp = shadowOf(app);
		assertEquals(T9Service.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
		boolean registered = false;
		for (ShadowApplication.Wrapper w : shadowApp.getRegisteredReceivers()) {
			registered |= w.getBroadcastReceiver() instanceof NetworkStateReceiver;
		}
		assertTrue(registered);
		assertEquals("1.0", Constant.version);
		assertNotNull(Phone.getInstance().getPlatformAdapter());

		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		TabHost host = act.findViewById(android.R.id.tabhost);
		assertEquals("login", host.getCurrentTabTag());
		for (String tag : new String[] {"phone", "sms", "page", "service", "login"}) {
			host.setCurrentTabByTag(tag);
			assertEquals(tag, host.getCurrentTabTag());
		}

		String file = System.getProperty("screenshot");
		if (file != null) {
			View root = act.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	@Test
	public void startOpensPersonalTabWithStoredAuthCode() {
		PreferenceUtils.saveAuthcode(RuntimeEnvironment.getApplication(), "auth-1");
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		TabHost host = act.findViewById(android.R.id.tabhost);
		assertEquals("person", host.getCurrentTabTag());
	}

	@Test
	public void backTwiceWithinTwoSecondsExitsThroughApplication() {
		MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(act.getString(R.string.exit_tip), ShadowToast.getTextOfLatestToast());

		// After the two-second window a press only shows the tip again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(!act.isFinishing());

		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail("the second press should end the process");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		assertTrue(act.isFinishing());
	}
}
