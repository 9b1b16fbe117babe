/*
 * Lists the numbers a call can be placed from: one main-number entry, then the vice numbers read
 * from the provider in ascending order_id. Each entry is a map keyed by TITEL, NUMBER and SODER.
 * The constructor queries the data and inflates the list, so the dialog shows a snapshot taken at
 * construction. Callers attach an item-click listener and pass the clicked position to getItemData
 * or getItemOrder to learn which entry was picked. The public setContentView overrides do nothing,
 * so only setCustomDialog's call through super sets the layout.
 */
package com.renralia.cmcc.number.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.adapter.SelectPhoneDiaLogAdapter;
import com.renralia.cmcc.number.database.CmccNumberProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPhoneDiaLog extends Dialog {

    public static final String TITEL = "title";
    public static final String NUMBER = "number";
    public static final String SODER = "soder";
    private ListView lvVicePhone;
    /**
     * The constructor replaces this empty list with the one initList builds.
     */
    private ArrayList<Map<String, String>> listPhone = new ArrayList<Map<String, String>>();
    private TextView btnMainPhone;

    public SelectPhoneDiaLog(Context context) {
        super(context, R.style.dialog);
        // Must come before setCustomDialog, whose adapter is built from listPhone.
        listPhone = initList(context);
        setCustomDialog();
    }

    private void setCustomDialog() {

        View mView = LayoutInflater.from(getContext()).inflate(
                R.layout.select_phone_dialog, null);
        lvVicePhone = (ListView) mView.findViewById(R.id.dialog_select_phone_listView);
        SelectPhoneDiaLogAdapter simpleAdapter = new SelectPhoneDiaLogAdapter(
                getContext(), listPhone);
        lvVicePhone.setAdapter(simpleAdapter);
        simpleAdapter.notifyDataSetChanged();
        Log.e("DialogDebug", "-->"+listPhone);
        // Goes through super because this class's own setContentView overrides discard their
        // argument.
        super.setContentView(mView);

    }
    /**
     * Ignores any later attempt to replace the content, which keeps the number list as the only
     * layout.
     */
    @Override
    public void setContentView(int layoutResID) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(View view) {
    }

    /**
     * Position 0 is always the main-number entry; an out-of-range position throws
     * IndexOutOfBoundsException from the list.
     */
    public Map<String, String> getItemData(int position) {
        return listPhone.get(position);
    }

    /** The picked vice number's order (its SODER), or 0 for the main-number entry, which has none. */
    public int getItemOrder(int position) {
        String order = getItemData(position).get(SODER);
        return order == null ? 0 : Integer.parseInt(order);
    }
    /**
     * lvVicePhone is assigned in the constructor, so this can be called at any time before the
     * dialog is shown.
     */
    public void setOnViceNumberItemClickListener(
            AdapterView.OnItemClickListener listener) {
        lvVicePhone.setOnItemClickListener(listener);
    }
    /**
     * The entry gets only a title, so NUMBER and SODER read back as null for position 0.
     */
    private void addMainNumber(List<Map<String, String>> list) {
        Map<String, String> map = new HashMap<String, String>();
        map.put(TITEL, "主号拨打");
        list.add(map);
    }
    /**
     * Projection indices are 0 for phone_number, 1 for state and 2 for order_id; state is read but
     * unused. With vice rows whose order_id is 1 and 2, the list holds three entries, with SODER
     * "1" and "2" at positions 1 and 2. A null cursor leaves only the main entry.
     */
    private ArrayList<Map<String, String>> initList(Context context) {
        Cursor cursor = context.getContentResolver().query(
                CmccNumberProvider.URI_SUB_NUMBER,
                new String[] {"phone_number", "state",
                        "order_id" }, null, null,
                "order_id asc");
        ArrayList<Map<String, String>> listPhone = new ArrayList<Map<String, String>>();
        addMainNumber(listPhone);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Map<String, String> map = new HashMap<String, String>();

                        // The title fills the auxiliary_dial string resource with the row's
                        // order_id.
                        map.put(TITEL, String.format(context.getString(R.string.auxiliary_dial), cursor.getInt(2)));
                        map.put(NUMBER, cursor.getString(0));
                        // Stored as text; getItemOrder parses it back into an int.
                        map.put(SODER, cursor.getInt(2) + "");
                        listPhone.add(map);
                    } while (cursor.moveToNext());
                }
            } finally {
                // In the finally block so the cursor is closed even if reading a row throws.
                cursor.close();
            }
        }

        return listPhone;
    }

}
