/*
 * Shows a list of number strings as rows, each with a radio button, and keeps at most one row
 * chosen. getView binds each row and gives both the row and its button one click listener. That
 * listener unchecks the button held in checkedButton, then records the tapped position and button.
 * A caller reads the choice back through checkedPosition.
 */
package com.renralia.cmcc.number.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

import java.util.List;

/**
 * 可申请的虚拟副号列表，每行一个单选按钮，同时只能选中一行
 */
public class ApplyForViceNoAdapter extends BaseAdapter
{
    private Context context;
    private List<String> listNumber;
    // 选中行的位置，-1 表示未选
    private int checkedPosition = -1;
    // 选中行的单选按钮
    private RadioButton checkedButton;

    public ApplyForViceNoAdapter(Context context, List<String> listNumber)
    {
        this.context = context;
        this.listNumber = listNumber;
    }

    /**
     * Returns -1 until a row has been tapped, otherwise the position from the latest tap.
     */
    public int getCheckedPosition()
    {
        return checkedPosition;
    }

    @Override
    public int getCount()
    {
        return listNumber.size();
    }

    @Override
    public Object getItem(int i)
    {
        return listNumber.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.item_apply_vice_no, viewGroup, false);
            holder = new ViewHolder();
            holder.tvNumber = (TextView) view.findViewById(R.id.item_apply_vice_no_tv);
            holder.radioButton = (RadioButton) view.findViewById(R.id.item_apply_vice_no_radio_button);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        final RadioButton radioButton = holder.radioButton;
        holder.tvNumber.setText(listNumber.get(i));
        // A recycled row view may still show another row's check state, so it is reset from
        // checkedPosition on every bind.
        radioButton.setChecked(i == checkedPosition);
        if (i == checkedPosition)
        {
            // Keeps the button now showing the chosen row, so the next tap can uncheck it.
            checkedButton = radioButton;
        }
        // 点击行或单选按钮都选中该行，并取消之前选中的行
        View.OnClickListener checkListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This is null before the first choice, when there is nothing to uncheck.
                if (checkedButton != null)
                {
                    checkedButton.setChecked(false);
                }
                checkedPosition = i;
                checkedButton = radioButton;
                radioButton.setChecked(true);
            }
        };
        view.setOnClickListener(checkListener);
        // The button gets the same listener, so tapping it directly runs the same steps as tapping
        // the row.
        holder.radioButton.setOnClickListener(checkListener);
        return view;
    }

    static class ViewHolder
    {
        TextView tvNumber;
        RadioButton radioButton;
    }
}
