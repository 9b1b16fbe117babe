// Stand-in for the Tencent Bugly crash-reporting SDK (com.tencent.bugly.crashreport), which is
// published only as an AAR and reports to a remote service. Plain stand-in: nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
