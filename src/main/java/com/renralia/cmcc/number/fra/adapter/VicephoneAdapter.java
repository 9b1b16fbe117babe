/*
 * Binds a list of CmccSubphoneInfo to rows that show a "vice" label with an order badge and the
 * phone number, reusing row views through a ViewHolder stored as the view's tag.
 */
package com.renralia.cmcc.number.fra.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.net.entity.CmccSubphoneInfo;

import java.util.List;

public class VicephoneAdapter extends BaseAdapter {
	
	private List<CmccSubphoneInfo> mList;
	private Context mContext;
	private Drawable drawable;
	public VicephoneAdapter(Context context, List<CmccSubphoneInfo> list) {
		mContext = context;
		// The list is kept by reference, not copied; setMdata swaps it and refreshes the rows.
		mList = list;
    }

	public void setMdata(List<CmccSubphoneInfo> list){
		this.mList=list;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取子号信息
		CmccSubphoneInfo  subPhoneInfo = mList.get(position);
		ViewHolder mViewHolder;
		//复用convertView
		if (convertView == null) {//缓存中没有数据
			//获取View对象
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vice_phone, null);
			//new一个ViewHodler对象
			mViewHolder = new ViewHolder();
			//赋值
			mViewHolder.mTvOrder = (TextView) convertView.findViewById(R.id.tv_vice_order);
			mViewHolder.mTvVicePhone = (TextView) convertView.findViewById(R.id.tv_vice_phone);
			//将Holder存储到convertView中
			convertView.setTag(mViewHolder);
		} else {//缓存中有数据
			//直接获取
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		int order = subPhoneInfo.getOrder();
		// Orders 1 to 3 choose the badge. drawable is a field, so for any other order it keeps the
		// badge last set by an earlier row, or null if none has been set yet.
		switch (order) {
		case 1:
			drawable = mContext.getResources().getDrawable(R.drawable.vice_one);
			break;
		case 2:
			drawable = mContext.getResources().getDrawable(R.drawable.vice_two);
			break;
		case 3:
			drawable = mContext.getResources().getDrawable(R.drawable.vice_three);
			break;
		default:
			break;
		}
		// Places the badge to the right of the label text at its intrinsic size.
		mViewHolder.mTvOrder.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		mViewHolder.mTvOrder.setText(R.string.vice);
		
		mViewHolder.mTvVicePhone.setText(subPhoneInfo.getPhone());
		return convertView;
	}
	
	/**
	 * Caches the two TextViews so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView mTvOrder;
		TextView mTvVicePhone;
	}
}
