/*
 * Base activity with a shared title bar. Subclasses call a setContentTitle overload after their
 * own setContentView; it looks up the bar's back container and title text, sets the title and
 * makes the back container finish the activity. hideSoftInputMethod closes the keyboard for a
 * given view.
 */
package com.renralia.cmcc.number;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BaseAct extends FragmentActivity {
	
    private LinearLayout back = null;   // 返回
    private TextView conTitle = null;   // 标题
    
    /**
     * Returns null until setContentTitle has run or setBack has been called.
     */
    public LinearLayout getBack() {
        return back;
    }

    public void setBack(LinearLayout back) {
        this.back = back;
    }
    
    /**
     * 设置标题
     * @param title
     */
    protected void setContentTitle(int title) {
        // Both lookups need the layout from setContentView to be set first; if that layout lacks
        // the bar views they return null, and the setFocusable or setText call that follows
        // throws.
        back = (LinearLayout)findViewById(R.id.bar_iv_back);
        conTitle = (TextView)findViewById(R.id.bar_tv_content);
        conTitle.setFocusable(true);

        // This overload takes a string resource id; the String overload below does the same work
        // with literal text.
        conTitle.setText(title);

        back.setOnClickListener(new View.OnClickListener() {  // 返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 设置标题
     * @param title
     */
    protected void setContentTitle(String title) {
        back = (LinearLayout)findViewById(R.id.bar_iv_back);
        conTitle = (TextView)findViewById(R.id.bar_tv_content);
        conTitle.setFocusable(true);

        conTitle.setText(title);

        back.setOnClickListener(new View.OnClickListener() {  // 返回
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * 隐藏软键盘
     * @param v
     */
    protected void hideSoftInputMethod(View v) {
        // A null view is ignored; otherwise its window token picks the window whose keyboard is
        // hidden, with no flags.
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public TextView getConTitle() {
        return conTitle;
    }

    public void setConTitle(TextView conTitle) {
        this.conTitle = conTitle;
    }
}
