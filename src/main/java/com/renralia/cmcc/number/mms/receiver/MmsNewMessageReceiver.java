/*
 * Shows the "message" extra of the received broadcast as a five-second toast; appending "" turns a
 * missing extra into the text "null".
 */
package com.renralia.cmcc.number.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renralia.cmcc.number.util.Utils;

public class MmsNewMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        Utils.showBaseToast(context, message + "", 5 * 1000);
    }

}
