package com.renralia.cmcc.number.mms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every alarm delivery sends one start request, addressed only by this action string.
        Intent i =new Intent("ViceHeartbeatService");
        context.startService(i);
      }

}
