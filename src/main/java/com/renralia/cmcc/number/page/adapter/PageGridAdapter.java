/*
 * Binds a list of maps to rows that each show one big image and two small image-and-title blocks,
 * alternating between two layouts by position. Clicking the big image or either small block first
 * checks the network: without it a prompt dialog offers the airplane-mode settings screen,
 * otherwise an intent with the action yellowpages.nearby is started with the block's text as
 * search_keyword. The dialog is kept in a field so the confirm listener can dismiss it.
 */
package com.renralia.cmcc.number.page.adapter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.dialog.PromptDialog;
import com.renralia.cmcc.number.util.NetworkUtils;

import java.util.List;
import java.util.Map;

public class PageGridAdapter extends BaseAdapter {
	private static final int TYPE_ODD = 0;
	private static final int TYPE_EVEN = 1;
	private Context context;
	private LayoutInflater mInflater;
	private PromptDialog promptDialog;
	List<Map<String, Object>> list;
	/**
	 * Reassigned on every getView call to the holder of the row being bound; it carries no state
	 * between rows.
	 */
	private ViewHolder viewHolder;

	public PageGridAdapter(List<Map<String, Object>> list, Context context) {
		this.list = list;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; the list refreshes after notifyDataSetChanged is called.
	 */
	public void setMdata(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 gives TYPE_EVEN and the left layout, position 1 gives TYPE_ODD and the right
		// one, so rows alternate left, right, left.
		if (position % 2 == 0) {
			return TYPE_EVEN;
		}
		return TYPE_ODD;
	}

	// 左右两种布局，复用时需按类型区分
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		// A recycled view always comes from the same type, so its tagged holder fits this layout.
		if (convertView == null) {
			switch (type) {
			case TYPE_ODD:
				convertView = mInflater.inflate(R.layout.item_right_category,
						null);
				break;
			case TYPE_EVEN:
				convertView = mInflater.inflate(R.layout.item_left_category,
						null);
				break;
			}
			viewHolder = new ViewHolder();
			viewHolder.bigImage = (ImageView) convertView
					.findViewById(R.id.iv_big);
			viewHolder.llSmallOne = (LinearLayout) convertView
					.findViewById(R.id.ll_small_one);
			viewHolder.llSmallTwo = (LinearLayout) convertView
					.findViewById(R.id.ll_small_two);

			viewHolder.smallImageOne = (ImageView) convertView
					.findViewById(R.id.iv_small_one);
			viewHolder.smallImageTwo = (ImageView) convertView
					.findViewById(R.id.iv_small_two);

			viewHolder.tvSmallOneTitle = (TextView) convertView
					.findViewById(R.id.tv_small_one_title);
			viewHolder.tvSmallTwoTitle = (TextView) convertView
					.findViewById(R.id.tv_small_two_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each map needs all six keys, since a missing one throws NullPointerException on
		// toString, and the three image values must be decimal resource ids.
		final Map<String, Object> map = list.get(position);
		viewHolder.bigImage.setImageResource(Integer.parseInt(map.get(
				"image_big").toString()));
		viewHolder.bigImage.setTag(map.get("image_big_content").toString());
		viewHolder.smallImageOne.setImageResource(Integer.parseInt(map.get(
				"image_small_one").toString()));
		viewHolder.tvSmallOneTitle.setText(map.get("image_small_one_content")
				.toString());
		viewHolder.smallImageTwo.setImageResource(Integer.parseInt(map.get(
				"image_small_two").toString()));
		viewHolder.tvSmallTwoTitle.setText(map.get("image_small_two_content")
				.toString());
		// A big image without a word (the random pages' "more" image) gets no search listener.
		String bigContent = map.get("image_big_content").toString();
		viewHolder.bigImage.setOnClickListener(bigContent.length() == 0 ? null
				: new MyOnClickListener(bigContent));
		// The small blocks always get a listener, even when their text is empty.
		viewHolder.llSmallOne.setOnClickListener(new MyOnClickListener(map.get(
				"image_small_one_content").toString()));
		viewHolder.llSmallTwo.setOnClickListener(new MyOnClickListener(map.get(
				"image_small_two_content").toString()));

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	class ViewHolder {
		public ImageView bigImage;
		public LinearLayout llSmallOne;
		public LinearLayout llSmallTwo;
		public ImageView smallImageOne;
		public ImageView smallImageTwo;
		public TextView tvSmallOneTitle;
		public TextView tvSmallTwoTitle;
	}

	private class MyNetWorkOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the confirm button reacts; any other id falls to default.
			switch (v.getId()) {
			// 点击确定按钮后进入设置界面
			case R.id.ll_true:
				// 进入飞行模式设置界面
				Intent intent = new Intent(
						Settings.ACTION_AIRPLANE_MODE_SETTINGS);
				context.startActivity(intent);
				// 并关闭对话框
				promptDialog.dismiss();
				break;

			default:
				break;
			}

		}
	}

	public class MyOnClickListener implements View.OnClickListener {

		private String title;

		public MyOnClickListener(String title) {
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			// 判断网络连接状态
			if (!NetworkUtils.isNetworkAvailable(context)) {
				// 无网络连接,提示去设置
				promptDialog = new PromptDialog(context,
						new MyNetWorkOnClickListener(), "没有网络，请您去设置", "立即设置",
						"稍后设置", true);
				promptDialog.show();
			}else{
				// An activity must declare this action in its intent filter, or startActivity
				// throws ActivityNotFoundException.
				Intent intent = new Intent("yellowpages.nearby");
				intent.putExtra("search_keyword", title);
				context.startActivity(intent);
			}
			
		}

	}

}
