/*
 * Lets the user choose SIM card one or two. Tapping a row switches the selected state of two image
 * views, and that state is the only record of the choice; getSelectedCard reads it. The dialog
 * opens on the stored card: card two if that is saved, card one otherwise. The try-call row places
 * a test call to 10010 on the chosen card without saving anything. The confirm row saves the
 * choice and closes the dialog.
 */
package com.renralia.cmcc.number.dualcard;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.cmcc.number.CallPhoneUtils;
import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.PreferenceUtils;

public class ReSelectedDialog extends Dialog {

    private Context context;
    private String number;
    private ImageView ivcardOne;
    private ImageView ivcardTwo;

    public ReSelectedDialog(Context context, String number) {
        super(context, R.style.dialog);
        this.context = context;
        this.number = number;
    }

    /**
     * number stays null, yet it is still passed as the format argument of R.string.cardcall.
     */
    public ReSelectedDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_card_dialog);
        initView();
    }

    private void initView() {
        TextView tv=(TextView)findViewById(R.id.cardcall);
        ivcardOne = (ImageView) findViewById(R.id.cardOne);
        ivcardTwo = (ImageView) findViewById(R.id.ivCardTwo);
        // Any stored value other than CARD_SELECT_NUM_TWO, including an unset one, preselects card
        // one.
        if (PreferenceUtils.readCard(context) == Constant.CARD_SELECT_NUM_TWO) {
            ivcardTwo.setSelected(true);
        } else {
            ivcardOne.setSelected(true);
        }
        tv.setText(context.getResources().getString(R.string.cardcall,number));
        findViewById(R.id.card_selection_card1).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both views are set explicitly so that exactly one stays selected.
                        ivcardOne.setSelected(true);
                        ivcardTwo.setSelected(false);
                    }
                });
        findViewById(R.id.card_selection_card2).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ivcardOne.setSelected(false);
                        ivcardTwo.setSelected(true);
                    }
                });
        findViewById(R.id.trycall).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CallPhoneUtils callPhoneUtils=new CallPhoneUtils(context);
                callPhoneUtils.setIstrycall(false);
                // The test call uses the card currently picked in the dialog, not the saved one.
                callPhoneUtils.setTrySelectCard(getSelectedCard());
                callPhoneUtils.callPhone("10010", "");
            }
        });
        findViewById(R.id.btn_select_card).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PreferenceUtils.saveCard(context, getSelectedCard());
                        dismiss();
                    }
                });
    }

    /**
     * Card one wins if both are selected. CARD_NO_SETTING_CARD is returned only when neither is,
     * which cannot happen after initView because it always preselects one card.
     */
    private int getSelectedCard() {
        return ivcardOne.isSelected() ? Constant.CARD_SELECT_NUM_ONE
                : ivcardTwo.isSelected() ? Constant.CARD_SELECT_NUM_TWO
                        : Constant.CARD_NO_SETTING_CARD;
    }
}
