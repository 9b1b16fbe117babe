/*
 * Adapts a list of maps for a phone-selection dialog, using the "title" and "number" keys of each
 * map. getItemViewType and getView apply the same position rules to pick one of four row layouts:
 * a lone row, the first of several, the last, or a middle row. Rows are recycled through a
 * ViewHolder kept in the view's tag, and the first row shows its title only.
 */
package com.renralia.cmcc.number.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

import java.util.List;
import java.util.Map;

public class SelectPhoneDiaLogAdapter extends BaseAdapter
{
    private Context context;
    private List<Map<String, String>> listPhone;
    /**
     * The list is held by reference, not copied, and every count and lookup reads it directly.
     */
    public SelectPhoneDiaLogAdapter(Context context, List<Map<String, String>> listPhone)
    {
        this.context = context;
        this.listPhone = listPhone;

    }

    @Override
    public int getCount()
    {
        return listPhone.size();
    }

    @Override
    public Object getItem(int i)
    {
        return listPhone.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The id is just the position.
        return i;
    }

    /** Four row layouts, chosen by position as in getView, so a row is only reused for its own layout. */
    @Override
    public int getViewTypeCount()
    {
        return 4;
    }

    @Override
    public int getItemViewType(int i)
    {
        // Mirrors the inflate choice in getView so that a recycled row always has the right
        // layout. With 3 items, 0 gives 1, 1 gives 3 and 2 gives 2; with 1 item, 0 gives 0.
        return i == 0 ? (getCount() == 1 ? 0 : 1) : (getCount() > 1 && i == getCount() - 1 ? 2 : 3);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        // A new row is inflated with no parent, and its three child views are found once and
        // cached in the holder.
        if (view == null)
        {
            if (i == 0)
            {
                if (getCount() == 1)
                {
                    view = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_phone0, null);
                }
                else
                {
                    view = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_phone01, null);
                }
            }
            else if (getCount() > 1 && i == getCount() - 1)
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_phone2, null);
            }
            else
            {
                view = LayoutInflater.from(context).inflate(R.layout.item_dialog_select_phone1, null);
            }
            holder = new ViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.item_dialog_select_phone_layout);
            holder.tvTitel = (TextView) view.findViewById(R.id.item_dialog_select_phone_tv);
            holder.tvNumber = (TextView) view.findViewById(R.id.item_dialog_select_phone_number);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        // A map without a "title" or "number" key gives null here.
        holder.tvTitel.setText(listPhone.get(i).get("title"));
        holder.tvNumber.setText(listPhone.get(i).get("number"));
        // Visibility is set on every bind, in both directions, so a recycled row never keeps a
        // state set for another position.
        if (i == 0)
        {
            holder.tvNumber.setVisibility(View.GONE);
        }
        else
        {
            holder.tvNumber.setVisibility(View.VISIBLE);

        }
        return view;
    }

    static class ViewHolder
    {
        LinearLayout itemLayout;
        TextView tvTitel;
        TextView tvNumber;
    }

}
