/*
 * Flattens a list of Category groups into one run of list rows. Each group spans getCount() rows:
 * the first is a header whose item is its title string, and the rest are CategoryItem rows showing
 * a call-type icon, time, duration and sub text. Groups whose count is 1 are skipped in every
 * lookup. getCount, getItem and getItemViewType each walk the groups, adding sizes as offsets, and
 * the total is cached until changeList. The header at row 0 shows a clear link that forwards taps
 * to the listener given to setOnClearClickListener.
 */
package com.renralia.cmcc.number.fra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renralia.cmcc.number.R;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
    private Context context;
    private final int TYPE_CATEGORY_ITEM = 0;
    private final int TYPE_ITEM = 1;
    private final String TAG = "CallLogAdapter";
    private LayoutInflater inflater;
    private List<Category> list;
    private final int CALL_IN = 1;
    private final int CALL_OUT = 2;
    private final int CALL_MISS = 3;
    /**
     * -1 marks the row total as not yet computed; getCount fills it and changeList resets it.
     */
    private int totalCount = -1;
    private View.OnClickListener clickListener;

    public CallLogAdapter(Context context, List<Category> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Copies the outer list, so later changes to the caller's list do not alter the rows
        // unless changeList is called.
        this.list = new ArrayList<Category>(list);
    }
    public void  changeList(List<Category> list) {
        this.list = new ArrayList<Category>(list);
        totalCount = -1;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // Sums the sizes of groups other than count 1; for groups of sizes 3, 1 and 4 the total is
        // 3 + 4 = 7.
        if (totalCount == -1) {
            int count = 0;
            for (Category c: list) {
                if (c.getCount() != 1) {
                    count += c.getCount();
                }
            }
            totalCount = count;
            return totalCount;
        } else {
            return totalCount;
        }
        
    }

    public void setOnClearClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    @Override
    public Object getItem(int position) {
        if (list != null && position >= 0 && position <= getCount()) {
            int categroyFirstIndex = 0;
            for (Category category : list) {
                int size = category.getCount();
                if (size == 1) continue; // as in getCount, a group with no items is not listed
                // 在当前category找到就返回
                int categoryIndex = (position - categroyFirstIndex);
                // Position minus the rows of earlier listed groups gives the index inside this
                // group. With sizes 3 and 4, position 5 gives 5 in the first group (not < 3), then
                // 2 in the second, so the second group's getItem(2) is returned.
                if (categoryIndex < size) {
                    return category.getItem(categoryIndex);
                }
                // 累加已遍历分组的条目数
                categroyFirstIndex += size;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (list != null && position >= 0 && position <= getCount()) {
            int categroyFirstIndex = 0;
            for (Category category : list) {
                int size = category.getCount();
                if (size == 1) continue;
                // 在当前category中的索引值
                int categoryIndex = position - categroyFirstIndex;
                // A row is a header exactly when it is the first row of a listed group; with sizes
                // 3 and 4, rows 0 and 3 are headers and the others are item rows.
                if (categoryIndex == 0) {
                    return TYPE_CATEGORY_ITEM;
                }
                categroyFirstIndex += size;
            }
        }
        return TYPE_ITEM;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
        case TYPE_CATEGORY_ITEM:
                // A fresh row is inflated on every call; convertView is not reused.
                convertView = inflater.inflate(R.layout.call_time_group, null);

                // 获取到分组名
                String title = (String) getItem(position);
                TextView titleTv = (TextView)convertView.findViewById(R.id.group_name);
                titleTv.setText(title);
                // Only the header at position 0 shows the clear link, and a tap on it is passed to
                // clickListener when one is set.
                if (position == 0) {
                    TextView cleartTv = (TextView)convertView.findViewById(R.id.clear_text);
                    cleartTv.setVisibility(View.VISIBLE);
                    cleartTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null) {
                                clickListener.onClick(v);
                            }
                        }
                    });
                }
            break;

        case TYPE_ITEM:
                convertView = inflater.inflate(R.layout.call_log_item, null);
                CategoryItem categoryItem = (CategoryItem)getItem(position);
                int type = categoryItem.getType();
                ImageView callTypeImg = (ImageView) convertView.findViewById(R.id.call_type_image);
                int imageId;
                // Types 1, 2 and 3 pick the incoming, outgoing and missed icons; any other value
                // falls back to the incoming icon.
                switch (type) {
                case CALL_IN:
                    imageId = R.drawable.tonghuajilu_huru;
                    break;
                case CALL_OUT:
                    imageId = R.drawable.tonghuajilu_huchu;
                    break;
                case CALL_MISS:
                    imageId = R.drawable.tonghuajilu_weijie;
                    break;
                default:
                    imageId = R.drawable.tonghuajilu_huru;
                    break;
                }
                callTypeImg.setImageResource(imageId);

                TextView hourTimeTv = (TextView)convertView.findViewById(R.id.hour_time);
                hourTimeTv.setText(categoryItem.getHourTime());
                
                TextView durationTv = (TextView)convertView.findViewById(R.id.call_duration);
                durationTv.setText(categoryItem.getDuration());
                
                TextView subTv = (TextView)convertView.findViewById(R.id.sub_text);
                subTv.setText(categoryItem.getSubString());
            break;

        default:
            break;
        }
        return convertView;
    }
}
