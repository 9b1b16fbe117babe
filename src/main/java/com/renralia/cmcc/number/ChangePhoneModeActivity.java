/*
 * Lets the user switch between single-card mode 1 and dual-card mode 2, stored through
 * PreferenceUtils together with the main SIM slot. Choosing dual mode asks for a slot, and picking
 * slot 1 also shows a warning. Phone's platform adapter is refreshed right away for single mode
 * and slot 0, but for slot 1 only after the warning is confirmed. updateUi re-reads the saved mode
 * each time, so the radio buttons and SIM label follow the stored settings.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renralia.cmcc.number.msim.Phone;
import com.renralia.cmcc.number.util.DialogUtils;
import com.renralia.cmcc.number.util.PreferenceUtils;

public class ChangePhoneModeActivity extends Activity implements View.OnClickListener{
    private RadioButton singlerRadio;
    private RadioButton doubleRadio;
    private TextView simText;
    private int phoneMode;
    private int subId ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        findViewById(R.id.act_setting_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        singlerRadio = (RadioButton) findViewById(R.id.signal_card);
        doubleRadio = (RadioButton) findViewById(R.id.double_card);
        findViewById(R.id.single_layout).setOnClickListener(this);
        findViewById(R.id.double_layout).setOnClickListener(this);
        simText = (TextView) findViewById(R.id.sim_text);
        phoneMode = PreferenceUtils.getPhoneCardMode(this);
        subId = PreferenceUtils.getMainSimCard(this);
        Log.e("xxx", "checkPhoneStatus  phoneMode="+phoneMode);
        // A saved slot of -1 means none was chosen, so opening in dual mode without a slot prompts
        // for one right away.
        updateUi(subId == -1);
    }

	@Override
	public void onClick(View v) {
		Log.e("xxx", "onClick  phoneMode="+phoneMode);
		switch (v.getId()) {
		case R.id.single_layout:

			// phoneMode is refreshed by every updateUi, so tapping single mode again does nothing,
			// while tapping dual mode always saves and asks for a slot again.
			if(phoneMode!=1){
				PreferenceUtils.savePhoneCardMode(this, 1);
				Phone.getInstance().updatePlatfromAdapter();
				updateUi(false);
			}
			break;
		case R.id.double_layout:
			PreferenceUtils.savePhoneCardMode(this, 2);
			updateUi(true);
			break;

		default:
			break;
		}
		
	}

	private void updateUi(boolean isShowDialog) {
		phoneMode = PreferenceUtils.getPhoneCardMode(this);
		if (phoneMode== 1) {
			 singlerRadio.setChecked(true);
			 doubleRadio.setChecked(false);
			 simText.setVisibility(View.GONE);
		}else if (phoneMode== 2) {
			singlerRadio.setChecked(false);
			doubleRadio.setChecked(true);
			simText.setVisibility(View.VISIBLE);
			
			if (isShowDialog) {
				showSelectSimSlotDialog();
			} else {
				Log.e("xxx", "checkPhoneStatus  subId="+subId);
				// Only slots 0 and 1 set a label; any other subId leaves the text as it was.
				if (subId==0) {
					simText.setText("SIM1");
				}else if (subId==1) {
					simText.setText("SIM2");
				}
			}
			

		}
	
		
	}
	
	private void showSelectSimSlotDialog() {
		
		DialogUtils.showSelectSimSlotDialog(ChangePhoneModeActivity.this, new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			PreferenceUtils.saveMainSimCard(ChangePhoneModeActivity.this, 0);
    			subId = 0;
    			Phone.getInstance().updatePlatfromAdapter();
    			updateUi(false);
    		}
    	}, new View.OnClickListener() {
    		@Override
			public void onClick(View v) {
				// Slot 1 is saved at once, but the adapter refresh and UI update wait for the
				// warning dialog's confirm button.
				PreferenceUtils.saveMainSimCard(ChangePhoneModeActivity.this, 1);
				subId = 1;
				showDoubleCardWarningDialog();
			}
		});
		
	}

	private void showDoubleCardWarningDialog() {
		
			DialogUtils.showDoubleCardWarningDialog(ChangePhoneModeActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Phone.getInstance().updatePlatfromAdapter();
					updateUi(false);
				}
			});
	}
	
	
	
	
}
