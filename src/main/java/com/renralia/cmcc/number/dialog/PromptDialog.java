/*
 * Shows a titleless confirm/cancel dialog. The full constructor stores a prompt text, two row
 * labels, a click listener and a flag. onCreate inflates view_dialog_layout and initView copies
 * those stored values into the views. The confirm row always gets the supplied listener; the flag
 * decides whether the cancel row closes the dialog or gets that same listener. The fields are only
 * read in initView, during the first show, so later changes to them would not reach the views.
 */
package com.renralia.cmcc.number.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

/**
 *
 * <弹出提示框的类用于给用户提示，或者给用户操作选择>
 *
 */
public class PromptDialog extends Dialog {

    private String PromptContent;
    private String trueContent;
    private String falseContent;
    private View.OnClickListener MyOnclick;
    private Boolean dismiss = true;
    public PromptDialog(Context context,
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
     * Leaves the texts, the listener and the flag at their defaults and uses the platform's
     * default theme instead of R.style.dialog.
     */
    public PromptDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_dialog_layout);
        initView();
    }

    private void initView() {
        TextView tvPromptContent = (TextView) findViewById(R.id.tv_prompt_content);
        TextView tvTrue = (TextView) findViewById(R.id.tv_true);
        TextView tvFalse = (TextView) findViewById(R.id.tv_false);
        LinearLayout llTrue=(LinearLayout)findViewById(R.id.ll_true);
        LinearLayout llFalse=(LinearLayout)findViewById(R.id.ll_false);
        tvPromptContent.setText(PromptContent);
        tvTrue.setText(trueContent);
        tvFalse.setText(falseContent);
        // When the flag is false, this one listener also serves ll_false, so it must tell the rows
        // apart by the clicked view's id.
        llTrue.setOnClickListener(MyOnclick);
        // The Boolean is unboxed here; it stays true unless the full constructor passes another
        // value, so that one must not pass null. When it is true, the cancel row only closes it.
        if(dismiss){
            llFalse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PromptDialog.this.dismiss();
                }
            });
        }else {
            llFalse.setOnClickListener(MyOnclick);
        }
    }
}
