/*
 * Shows the share screen, registers it with the SysApplication instance, and reports visits to
 * Umeng analytics.
 */
package com.renralia.cmcc.number.person;

import android.os.Bundle;

import com.renralia.cmcc.number.BaseAct;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.application.SysApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享
 *
 */
public class ShareAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_share);
        setContentTitle(R.string.share);

        SysApplication.getInstance().addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause bracket one visit under the name ShareAct, so
        // both must use the same string; onResume and onPause feed Umeng's session timing.
        MobclickAgent.onPageStart("ShareAct");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShareAct");
        MobclickAgent.onPause(this);
    }
}
