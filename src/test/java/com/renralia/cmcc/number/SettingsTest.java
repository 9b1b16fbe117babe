/*
 * Drives the settings screens, the phone-card mode screen and the app's prompt, register and
 * notice dialogs through Robolectric, checking stored preferences, started intents and visible
 * views. Each test builds real activities and clicks views by id. next() follows navigation by
 * reading the intent an activity started and building the target activity from it. click() always
 * acts on the most recently shown dialog, so it must run after the dialog it targets has appeared.
 * Robolectric gives each test a fresh application, so any preference a test depends on is saved
 * before its activities are built.
 */
package com.renralia.cmcc.number;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.dialog.RegisterDialog;
import com.renralia.cmcc.number.dualcard.NoticeDialog;
import com.renralia.cmcc.number.msim.MTKPlatformAdapter;
import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.msim.SingleCardAdpter;
import com.renralia.cmcc.number.person.AboutAct;
import com.renralia.cmcc.number.person.FeedBackAct;
import com.renralia.cmcc.number.person.ShareAct;
import com.renralia.cmcc.number.util.GetAssestUtil;
import com.renralia.cmcc.number.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings screens, phone mode and the app's prompt dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Builds the activity that {@code from} started last, checking its class. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the queue entry, so a second call on the same activity
		// reads the next start. If nothing was started the intent is null and the following line
		// throws before the class check.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, so the returned activity has its views inflated
		// and its listeners attached.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Throws a NullPointerException if no dialog has been shown or if the latest dialog lacks a
	 * view with this id.
	 */
	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void phoneModeSwitchesCardAndSlotAndPhoneAdapterFollows() {
		// The hardware name is set before any activity is built so the app's platform check sees
		// it. On this hardware the test expects MTKPlatformAdapter in dual mode and
		// SingleCardAdpter in single mode.
		ShadowBuild.setHardware("mt6735");
		Context app = RuntimeEnvironment.getApplication();
		// Starting in mode 1 means the screen opens with the single-card radio checked and the SIM
		// label hidden.
		PreferenceUtils.savePhoneCardMode(app, 1);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.change_phone_mobile).performClick();
		ChangePhoneModeActivity act = next(setting, ChangePhoneModeActivity.class);
		TextView sim = act.findViewById(R.id.sim_text);
		assertTrue(((RadioButton) act.findViewById(R.id.signal_card)).isChecked());
		assertEquals(View.GONE, sim.getVisibility());

		// Choosing dual opens a dialog, and SIM2 followed by OK stores mode 2 with main SIM 1. The
		// slot index is zero-based: SIM2 is 1 and, further down, SIM1 is 0.
		act.findViewById(R.id.double_layout).performClick();
		click(R.id.text_sim2);
		click(R.id.ok);
		assertEquals(2, PreferenceUtils.getPhoneCardMode(app));
		assertEquals(1, PreferenceUtils.getMainSimCard(app));
		assertTrue(((RadioButton) act.findViewById(R.id.double_card)).isChecked());
		assertEquals("SIM2", sim.getText().toString());
		assertEquals(MTKPlatformAdapter.class, Phone.getInstance().getPlatformAdapter().getClass());

		// Switching back to single takes effect at once with no dialog, and the Phone singleton's
		// adapter changes with it.
		act.findViewById(R.id.single_layout).performClick();
		assertEquals(1, PreferenceUtils.getPhoneCardMode(app));
		assertTrue(((RadioButton) act.findViewById(R.id.signal_card)).isChecked());
		assertEquals(View.GONE, sim.getVisibility());
		assertEquals(SingleCardAdpter.class, Phone.getInstance().getPlatformAdapter().getClass());

		// Only text_sim1 is clicked here, with no OK, yet the main SIM already reads 0 and the
		// label SIM1. The slot choice is therefore saved on the click itself.
		act.findViewById(R.id.double_layout).performClick();
		click(R.id.text_sim1);
		assertEquals(0, PreferenceUtils.getMainSimCard(app));
		assertEquals("SIM1", sim.getText().toString());

		act.findViewById(R.id.act_setting_back).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void settingsFaqAboutViceInfoFeedbackAndShareOpenAndGoBack() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The FAQ adapter's group count is checked against both string arrays, so the question and
		// answer arrays must have the same length.
		setting.findViewById(R.id.act_vice_no_btn_issue).performClick();
		NormalProblemActivity faq = next(setting, NormalProblemActivity.class);
		ExpandableListView list = faq.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		String[] answers = faq.getResources().getStringArray(R.array.help_item_detail);
		assertEquals(faq.getResources().getStringArray(R.array.help_item).length, adapter.getGroupCount());
		assertEquals(answers.length, adapter.getGroupCount());
		// getChildView is called directly for group 2, child 0, with no convertView, so a fresh
		// row is inflated. Its text must equal the third entry of help_item_detail.
		View child = adapter.getChildView(2, 0, true, null, list);
		assertEquals(answers[2], ((TextView) child.findViewById(R.id.problem_detail)).getText().toString());
		faq.findViewById(R.id.back_row).performClick();
		assertTrue(faq.isFinishing());

		setting.findViewById(R.id.rl_about_lianluo).performClick();
		AboutAct about = next(setting, AboutAct.class);
		assertEquals(about.getString(R.string.about), ((TextView) about.findViewById(R.id.bar_tv_content)).getText().toString());
		// The version text is compared literally, so this assertion breaks whenever the app's
		// version name changes.
		assertEquals("当前版本：1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.bar_iv_back).performClick();
		assertTrue(about.isFinishing());
		setting.findViewById(R.id.act_setting_back).performClick();
		assertTrue(setting.isFinishing());

		// An auth code is stored first so MainAct opens signed in. SignInTest shows that without
		// one it lands on the login tab instead.
		PreferenceUtils.saveAuthcode(RuntimeEnvironment.getApplication(), "auth-1");
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		main.findViewById(R.id.fra_vice_no_tv_details).performClick();
		SubNumberDetailActivity info = next(main, SubNumberDetailActivity.class);
		info.findViewById(R.id.back_row).performClick();
		assertTrue(info.isFinishing());

		// FeedBackAct and ShareAct share the BaseAct title bar. One loop checks each title against
		// its string resource and checks that the back view finishes the activity.
		for (Class<? extends BaseAct> type : new Class[] { FeedBackAct.class, ShareAct.class }) {
			BaseAct act = Robolectric.buildActivity(type).setup().get();
			assertEquals(act.getString(type == FeedBackAct.class ? R.string.feedback : R.string.share),
					act.getConTitle().getText().toString());
			act.getBack().performClick();
			assertTrue(act.isFinishing());
		}
	}

	@Test
	public void promptDialogOfflineOnYellowPagesClosesOrOpensSettings() {
		// With no active network, the keywords button below answers with the offline prompt
		// instead of searching.
		ShadowConnectivityManager cm = shadowOf((android.net.ConnectivityManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("page");
		// The keywords button belongs to the page tab, which the previous line selected before
		// this click.
		main.findViewById(R.id.keywordsButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PromptDialog);
		assertEquals("没有网络，请您去设置", ((TextView) dialog.findViewById(R.id.tv_prompt_content)).getText().toString());
		// ll_false only closes the dialog. ll_true, pressed on the second showing, closes it and
		// also starts the airplane-mode settings screen.
		click(R.id.ll_false);
		assertFalse(dialog.isShowing());

		main.findViewById(R.id.keywordsButton).performClick();
		click(R.id.ll_true);
		assertFalse(dialog.isShowing());
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		// built with the context alone, the cancel row closes it
		Dialog bare = new PromptDialog(main);
		bare.show();
		click(R.id.ll_false);
		assertFalse(bare.isShowing());
	}

	@Test
	public void registerDialogWhenDialingSignedOutLeadsToLoginTab() {
		// No auth code is stored in this test, so dialing from the phone tab shows RegisterDialog.
		// Accepting it switches the tab host to the login tab.
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		TabHost host = main.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag("phone");
		main.findViewById(R.id.LinearCall).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RegisterDialog);
		assertEquals(main.getString(R.string.ask_register),
				((TextView) dialog.findViewById(R.id.tv_prompt_content)).getText().toString());
		click(R.id.ll_true);
		assertFalse(dialog.isShowing());
		assertEquals("login", host.getCurrentTabTag());

		Dialog bare = new RegisterDialog(main);
		bare.show();
		click(R.id.ll_false);
		assertFalse(bare.isShowing());
	}

	@Test
	public void cleanSharedPreferenceForgetsValuesForLaterReadsAndCommits() {
		Context app = RuntimeEnvironment.getApplication();
		// The auth code is cleared and then a different key is saved; the cleared code must not
		// come back, and reads of it return an empty string.
		PreferenceUtils.saveAuthcode(app, "abc");
		PreferenceUtils.cleanSharedPreference(app);
		PreferenceUtils.saveRegesterMasterCardPhone(app, "13800000000");
		assertEquals("", PreferenceUtils.getAuthcode(app));
	}

	@Test
	public void noticeDialogShowsAgreementAndRecordsAcceptance() {
		// A plain Activity is enough context for the dialog.
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		NoticeDialog dialog = new NoticeDialog(act);
		dialog.show();
		String text = ((TextView) dialog.findViewById(R.id.simple_tv_con)).getText().toString();
		// The dialog's text must equal the agree.txt asset exactly as GetAssestUtil reads it.
		assertEquals(GetAssestUtil.getFaqText(act, "agree.txt"), text);
		assertTrue(text.startsWith("小号助手用户协议"));
		// Back is swallowed: the dialog stays up and acceptance stays unrecorded. Only ll_known
		// stores the notice flag and dismisses the dialog.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertFalse(PreferenceUtils.getNotice(act));
		dialog.findViewById(R.id.ll_known).performClick();
		assertTrue(PreferenceUtils.getNotice(act));
		assertFalse(dialog.isShowing());
	}
}
