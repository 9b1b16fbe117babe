package com.renralia.cmcc.number.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every alarm delivery sends one start request, addressed by this action string within this package.
        Intent i =new Intent("ViceHeartbeatService").setPackage(context.getPackageName());
        context.startService(i);
      }

}
