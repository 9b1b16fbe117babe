/*
 * Shows a titleless confirm/cancel dialog that works like PromptDialog and uses the same
 * view_dialog_layout. The one difference is that the prompt text is vertically centred. The full
 * constructor stores the prompt, two row labels, a shared click listener and a flag. onCreate
 * inflates the layout and initView binds them. The flag chooses whether the cancel row just closes
 * the dialog or forwards to the listener, and the fields are only read when the dialog is first
 * shown.
 */
package com.renralia.cmcc.number.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

public class RegisterDialog extends Dialog {


    private String PromptContent;//提示内容的文本
    private String trueContent;
    private String falseContent;
    private View.OnClickListener MyOnclick;
    private Boolean dismiss = true;


    public RegisterDialog(Context context,
                          View.OnClickListener myOnclick, String PromptContent,
                          String trueContent, String falseContent, Boolean dismiss) {
        super(context, R.style.dialog);
        this.MyOnclick = myOnclick;
        this.PromptContent = PromptContent;
        this.trueContent = trueContent;
        this.falseContent = falseContent;
        this.dismiss=dismiss;
    }

    /**
     * Uses the platform's default theme and leaves the texts and listener unset, so the rows show
     * no labels.
     */
    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_layout);
        initView();
    }

    private void initView() {
        TextView tvPromptContent = (TextView) findViewById(R.id.tv_prompt_content);
        // Vertical centring is what sets this dialog apart from PromptDialog, which keeps the
        // layout's own gravity.
        tvPromptContent.setGravity(Gravity.CENTER_VERTICAL);
        TextView tvTrue = (TextView) findViewById(R.id.tv_true);
        TextView tvFalse = (TextView) findViewById(R.id.tv_false);
        LinearLayout llTrue=(LinearLayout)findViewById(R.id.ll_true);
        LinearLayout llFalse=(LinearLayout)findViewById(R.id.ll_false);
        tvPromptContent.setText(PromptContent);
        tvTrue.setText(trueContent);
        tvFalse.setText(falseContent);
        // The listener receives the clicked row, so a caller that handles both rows should switch
        // on the view's id.
        llTrue.setOnClickListener(MyOnclick);
        // The Boolean is unboxed here; it stays true unless the full constructor passes another
        // value, which must not be null. When it is false, both rows call MyOnclick.
        if(dismiss){
            llFalse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RegisterDialog.this.dismiss();
                }
            });
        }else {
            llFalse.setOnClickListener(MyOnclick);
        }
    }
}
