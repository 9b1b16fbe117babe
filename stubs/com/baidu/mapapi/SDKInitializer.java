// Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), which cannot be had here.
// It keeps the application context, which the geocoder stand-in uses.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
