/*
 * Shows the agreement text from the agree.txt asset in a titleless dialog that cannot be
 * cancelled. Its only way out is the ll_known row. Tapping that row records the notice as
 * acknowledged in preferences and then closes the dialog.
 */
package com.renralia.cmcc.number.dualcard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.util.GetAssestUtil;
import com.renralia.cmcc.number.util.PreferenceUtils;

public class NoticeDialog extends Dialog implements View.OnClickListener {
	
	private Context mcontext;
	private LinearLayout tvKnown;
	public NoticeDialog(Context context) {
		super(context, R.style.dialog);
		mcontext=context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_notice_text);
        initView();
        // The back key and outside taps cannot close the dialog, so the preference is always saved
        // before it goes away.
        setCancelable(false);
	}
	private void initView() {
	    String faqText = GetAssestUtil.getFaqText(mcontext,
	            "agree.txt");
	    TextView tv=(TextView) findViewById(R.id.simple_tv_con);
    	tvKnown=(LinearLayout)findViewById(R.id.ll_known);
    	tvKnown.setOnClickListener(this);
    	tv.setText(faqText);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_known:
			// The flag is saved before dismiss, so listeners that run on dismissal already see it
			// stored.
			PreferenceUtils.saveNotice(mcontext, true);
			dismiss();
			break;
		default:
			break;
		}
	}
}
