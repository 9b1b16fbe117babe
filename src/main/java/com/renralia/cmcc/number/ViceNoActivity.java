/*
 * Runs the screen for one sub number, passed in as the "phone" intent extra. On creation it shows
 * a progress dialog and asks HttpResponseUtil for the number's state. The power, call-block and
 * SMS-block switches each send a request with 1 when checked and 0 when unchecked, and the delete
 * button sends a cancel request. Replies come back to handleMessage, because this activity is the
 * Handler's callback; it closes the open dialog, then updates the switches, status text and toasts
 * according to msg.what. The pd field is shared by both paths: every request replaces it and every
 * reply clears it.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.net.HttpResponseUtil;
import com.renralia.cmcc.number.net.ServcieHttpConnect;
import com.renralia.cmcc.number.net.entity.CmccCommonInfo;
import com.renralia.cmcc.number.net.entity.ReturnInfo;
import com.renralia.cmcc.number.util.PreferenceUtils;
import com.renralia.cmcc.number.util.Utils;

public class ViceNoActivity extends Activity implements View.OnClickListener, Handler.Callback
{
    private ImageView btnBack;
    private RelativeLayout btnDelect;
    private CheckBox ckPhone, ckCall, ckSMS;
    private Handler handler;
    private Context mContext;
    private TextView tvStatus, tvPhone;
    /**
     * The most recent reply object, overwritten by each branch of handleMessage that reads
     * msg.obj.
     */
    private CmccCommonInfo cmccCommonInfo;
    /**
     * The dialog for the request now in flight, or null once a reply has closed it.
     */
    private ProgressDialog pd;
    /**
     * The sub number from the intent; it is sent with every request and shown in tvPhone.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vice_no);
        // The Handler is built on the main thread with this activity as its callback, so replies
        // passed to it are handled in handleMessage on the UI thread.
        handler = new Handler(this);
        mContext = this;
        phone = getIntent().getStringExtra("phone");
        pd = ProgressDialog.show(this, "", "获取数据中，请稍候。。");
        // handleMessage reads the checkboxes and text views, so the views that initViews binds
        // must be set before any reply is handled.
        HttpResponseUtil.getSubInfo(handler, this, phone);
        initViews();
    }

    private void initViews()
    {
        btnDelect = (RelativeLayout) findViewById(R.id.act_vice_no_btn_delect);
        btnDelect.setOnClickListener(this);
        btnBack = (ImageView) findViewById(R.id.act_vice_no_back);
        btnBack.setOnClickListener(this);
        tvStatus = (TextView) findViewById(R.id.act_vice_no_viceno_status_tv);
        tvPhone = (TextView) findViewById(R.id.act_vice_no_number_tv);
        tvPhone.setText(phone);
        ckPhone = (CheckBox) findViewById(R.id.act_vice_no_viceno_switch);
        ckCall = (CheckBox) findViewById(R.id.act_vice_no_call_switch);
        ckSMS = (CheckBox) findViewById(R.id.act_vice_no_sms_switch);
        ckPhone.setOnClickListener(this);
        ckCall.setOnClickListener(this);
        ckSMS.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // A CheckBox flips its checked state before its click listener runs, so isChecked() below
        // already reads the state the user just asked for.
        switch (view.getId())
        {
            case R.id.act_vice_no_back:
                finish();
                break;
            case R.id.act_vice_no_viceno_switch:
                if (ckPhone.isChecked())
                {
                    pd = ProgressDialog.show(this, "", "开机中，请稍候。。");
                    HttpResponseUtil.subPowerOnOff(handler, this, phone, 1);
                    // The status text changes at once; the 8013 branch of handleMessage sets it
                    // again when the reply arrives, or reverses it on error.
                    tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                }
                else
                {
                    pd = ProgressDialog.show(this, "", "关机中，请稍候。。");
                    HttpResponseUtil.subPowerOnOff(handler, this, phone, 0);
                    tvStatus.setText(getString(R.string.act_my_vice_no_phone_off));
                }
                break;
            case R.id.act_vice_no_call_switch:
                if (ckCall.isChecked())
                {
                    pd = ProgressDialog.show(this, "", "启用拦截电话，请稍候。。");
                    HttpResponseUtil.getSubVirOnOff(handler, this, phone, 1);
                }
                else
                {
                    pd = ProgressDialog.show(this, "", "关闭拦截电话，请稍候。。");
                    HttpResponseUtil.getSubVirOnOff(handler, this, phone, 0);
                }
                break;
            case R.id.act_vice_no_sms_switch:
                if (ckSMS.isChecked())
                {
                    pd = ProgressDialog.show(this, "", "启用拦截短彩信，请稍候。。");
                    HttpResponseUtil.getMsgOnOff(handler, this, phone, 1);
                }
                else
                {
                    pd = ProgressDialog.show(this, "", "关闭拦截短彩信，请稍候。。");
                    HttpResponseUtil.getMsgOnOff(handler, this, phone, 0);
                }
                break;
            case R.id.act_vice_no_btn_delect:
                // No request is sent other than the cancel; the 8010 branch closes this screen
                // only when the reply reports success.
                pd = ProgressDialog.show(this, "", "取消当前副号，请稍候。。");
                HttpResponseUtil.getSubCancel(handler, this, phone);
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        int actionCode = msg.what;
        // Any incoming message closes the current dialog, including messages whose code matches no
        // case below.
        if (pd != null)
        {
            pd.dismiss();
            pd = null;
        }
        switch (actionCode)
        {
            // On success a second request goes through ServcieHttpConnect with the sub number and
            // the stored master number, using the same handler, and then the activity finishes.
            case 8010:
                cmccCommonInfo = (CmccCommonInfo) msg.obj;
                if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS)
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                    ServcieHttpConnect.getCancel(phone, PreferenceUtils.getRegesterMasterCardPhone(mContext), mContext, handler);
                    finish();
                }
                else
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                }
                break;
            case 8011:
                cmccCommonInfo = (CmccCommonInfo) msg.obj;
                if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS)
                {
                    // first digit of the state: 0 on, 1 off, 2 calls blocked, 3 messages blocked, 4 both blocked
                    int state = Integer.parseInt(cmccCommonInfo.getSubphoneInfo().getState().substring(0, 1));
                    Log.e("", "  cmccCommonInfo.getSubphoneInfo().getState()=" + cmccCommonInfo.getSubphoneInfo().getState() + " state=" + state);
                    // Only the first character is parsed. For example, the state "21" gives "2",
                    // so calls show as blocked and SMS as not blocked. A first character that is
                    // not a digit, or an empty state, makes parseInt or substring throw. Digits 5
                    // to 9 match no case and leave the views as they are.
                    switch (state)
                    {
                        // Only the power switch and the status are set here; the call and SMS
                        // switches keep their current checked and clickable states.
                        case 0:
                            tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                            ckPhone.setChecked(true);
                            break;
                        case 1:
                            tvStatus.setText(getString(R.string.act_my_vice_no_phone_off));
                            ckPhone.setChecked(false);
                            ckCall.setChecked(false);
                            ckSMS.setChecked(false);
                            // While the phone is off the two blocking switches are made
                            // unclickable, and cases 2 to 4 enable them again.
                            ckCall.setClickable(false);
                            ckSMS.setClickable(false);
                            break;
                        case 2:
                            tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                            ckPhone.setChecked(true);
                            ckCall.setChecked(true);
                            ckSMS.setChecked(false);
                            ckCall.setClickable(true);
                            ckSMS.setClickable(true);
                            break;
                        case 3:
                            tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                            ckPhone.setChecked(true);
                            ckCall.setChecked(false);
                            ckSMS.setChecked(true);
                            ckCall.setClickable(true);
                            ckSMS.setClickable(true);
                            break;
                        case 4:
                            tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                            ckPhone.setChecked(true);
                            ckCall.setChecked(true);
                            ckSMS.setChecked(true);
                            ckCall.setClickable(true);
                            ckSMS.setClickable(true);
                            break;
                    }
                }
                else
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                }
                break;
            case 8014:
                cmccCommonInfo = (CmccCommonInfo) msg.obj;
                if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS)
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                }
                else
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                    // On failure the call switch is flipped back, which undoes the toggle the
                    // click made, so the box again shows the earlier state.
                    ckCall.setChecked(!ckCall.isChecked());
                }
                break;
            case 8015:
                cmccCommonInfo = (CmccCommonInfo) msg.obj;
                if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS)
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                }
                else
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                    // Same rollback as the call switch: the SMS box goes back to its state before
                    // the click.
                    ckSMS.setChecked(!ckSMS.isChecked() ? true : false);
                }
                break;
            // On success the new power state is kept: turning on re-enables the blocking switches,
            // and turning off clears and disables them.
            case 8013:
                cmccCommonInfo = (CmccCommonInfo) msg.obj;
                if (cmccCommonInfo.getId() == CmccCommonInfo.ERRCODE_SUCCESS)
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                    if (ckPhone.isChecked())
                    {
                        tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                        ckCall.setClickable(true);
                        ckSMS.setClickable(true);
                    }
                    else
                    {
                        tvStatus.setText(getString(R.string.act_my_vice_no_phone_off));
                        ckPhone.setChecked(false);
                        ckCall.setChecked(false);
                        ckSMS.setChecked(false);
                        ckCall.setClickable(false);
                        ckSMS.setClickable(false);
                    }
                }
                else
                {
                    Utils.showToast(this, cmccCommonInfo.getMsg());
                    // On failure the change is reversed. A box that reads checked means the user
                    // tried to power on, so the screen goes back to off with the blocking switches
                    // disabled; otherwise it goes back to on.
                    if (ckPhone.isChecked())
                    {
                        tvStatus.setText(getString(R.string.act_my_vice_no_phone_off));
                        ckPhone.setChecked(false);
                        ckCall.setChecked(false);
                        ckSMS.setChecked(false);
                        ckCall.setClickable(false);
                        ckSMS.setClickable(false);
                    }
                    else
                    {
                        tvStatus.setText(getString(R.string.act_my_vice_no_phone_on));
                        ckPhone.setChecked(true);
                        ckCall.setClickable(true);
                        ckSMS.setClickable(true);
                    }
                }
                break;
            case 8019:
                // This code carries a plain String rather than a CmccCommonInfo, and the string is
                // shown as it is.
                Utils.showToast(this, (String) msg.obj);
                break;
            case 8023:
                ReturnInfo returnInfo = (ReturnInfo) msg.obj;
                break;
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }

}
