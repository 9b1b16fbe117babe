/*
 * Adapts a list of MessageBean into chat-style rows: each row uses the layout id its bean
 * supplies, shows the content and formatted date, and labels own messages that failed to send.
 * changeList swaps the backing list and triggers a redraw.
 */
package com.renralia.cmcc.number.mms.zj;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.bean.MessageBean;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.util.DateUtil;

import java.util.List;

public class MessageBoxListAdapter extends BaseAdapter {

    private List<MessageBean> mbList;
    private Context ctx;
    private LayoutInflater vi;
    private TextView tvText;
    private TextView tvDate;

    private LinearLayout layout_father;
    private LinearLayout layout_child;
    private TextView sendType;


    /**
     * The caller's list is kept by reference, so later changes to it appear on the next refresh.
     */
    public MessageBoxListAdapter(Context context, List<MessageBean> coll) {
        ctx = context;
        vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mbList = coll;
    }

    @Override
    public int getCount() {
        return mbList.size();
    }

    @Override
    public Object getItem(int position) {
        return mbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void changeList(List<MessageBean> mbl) {
        mbList = mbl;
        notifyDataSetChanged();
    }

    /**
     * Every call builds a new LinearLayout and inflates the bean's own layout into it, ignoring
     * convertView, so rows with different layouts never share views; the tv* and layout fields
     * only hold the last row built.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageBean mb = mbList.get(position);

        int itemLayout = mb.getLayoutID();
        layout_father = new LinearLayout(ctx);
        vi.inflate(itemLayout, layout_father, true);
        layout_father.setBackgroundColor(Color.TRANSPARENT);
        tvText = (TextView) layout_father.findViewById(R.id.messagedetail_row_text);
        sendType = (TextView) layout_father.findViewById(R.id.tv_send_type);
        // Only own messages with SEND_FAILED get the failure label; own messages that did not fail
        // keep whatever text the inflated layout has.
        if (mb.getType() == Constant.SEND_FROM_ME) {
            if(mb.getSendType() == Constant.SEND_FAILED){
                sendType.setText("(失败)");
            }
        } else {
            sendType.setText("");
        }
        tvText.setText(mb.getContent());
        tvDate = (TextView) layout_father.findViewById(R.id.messagedetail_row_date);
        tvDate.setText(DateUtil.getCallLogStrDate(mb.getDate()));
        return layout_father;

    }
}
