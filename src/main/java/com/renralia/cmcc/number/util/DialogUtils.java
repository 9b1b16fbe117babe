/*
 * Builds small untitled dialogs from a layout and pairs each view id with the listener at the same
 * index.
 */
package com.renralia.cmcc.number.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.renralia.cmcc.number.R;

/**
 * 单双卡模式、主卡卡槽选择及双卡提示对话框。点击选项后对话框关闭，再把点击交给传入的监听。
 */
public class DialogUtils {

	/** 选择单卡/双卡手机 */
	public static void showSelectPhoneCardNumberDialog(Activity activity, View.OnClickListener single,
			View.OnClickListener dual) {
		show(activity, R.layout.dialog_select_phone_card, new int[] { R.id.text_single, R.id.text_double },
				single, dual);
	}

	/** 选择主卡所在卡槽 */
	public static void showSelectSimSlotDialog(Activity activity, View.OnClickListener sim1,
			View.OnClickListener sim2) {
		show(activity, R.layout.dialog_select_sim, new int[] { R.id.text_sim1, R.id.text_sim2 }, sim1, sim2);
	}

	/** 主卡在卡槽2时的提示 */
	public static void showDoubleCardWarningDialog(Activity activity, View.OnClickListener ok) {
		show(activity, R.layout.dialog_warn_tip, new int[] { R.id.ok }, ok);
	}

	/**
	 * ids and listeners must match in order. If there are fewer listeners than ids, listeners[i]
	 * throws ArrayIndexOutOfBoundsException. Extra listeners are ignored.
	 */
	private static void show(Activity activity, int layout, int[] ids, final View.OnClickListener... listeners) {
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		// On Android this must run before setContentView, or the call throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		for (int i = 0; i < ids.length; i++) {
			final View.OnClickListener listener = listeners[i];
			dialog.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs, so a listener that opens
					// another dialog does so after this one has closed.
					dialog.dismiss();
					listener.onClick(v);
				}
			});
		}
		dialog.show();
	}
}
