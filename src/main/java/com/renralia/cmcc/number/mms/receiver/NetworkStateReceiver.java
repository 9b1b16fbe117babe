/*
 * On a connectivity-change broadcast, looks up the currently active network through
 * ConnectivityManager and keeps the manager and network info in fields.
 */
package com.renralia.cmcc.number.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    ConnectivityManager connectivityManager;
    NetworkInfo info;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().endsWith(ConnectivityManager.CONNECTIVITY_ACTION)) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when no network is active, so that case is
            // skipped.
            if (info != null) {
                info.isConnected();
            }
        }
    }

}
