/*
 * Binds a contact list to rows with a letter header above the first row of each initial, and gives
 * the alphabet bar a map from each initial to its first row so the bar can jump there. Initials
 * come from getAlpha, which uses the first character of the sort key. Headers are chosen by
 * comparing each row with the row before it, so the list must already be grouped by initial.
 */
package com.renralia.cmcc.number.phone.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.phone.bean.ContactBean;
import com.renralia.cmcc.number.util.Constant;
import com.renralia.cmcc.number.view.alpha.QuickAlphabeticBar;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/*
 * 通讯录联系人列表，每个首字母的第一行显示字母标题
 */
public class ContactHomeAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ContactBean> list;
	private HashMap<String, Integer> alphaIndexer;// 首字母与之对应的列表位置
	/**
	 * Only Constant.CHOSE_CONTACT shows numbers. Any other value hides them.
	 */
	private int contactType;

	public ContactHomeAdapter(Context context, List<ContactBean> list,
			QuickAlphabeticBar alpha, int contactType) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.contactType = contactType;
		this.alphaIndexer = new HashMap<String, Integer>();
		// Only the first position of each initial is stored. For example, sort keys "An", "Bo",
		// "Bai" give A→0 and B→1.
		for (int i = 0; i < list.size(); i++) {
			String name = getAlpha(list.get(i).getSortKey());
			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row brings its ViewHolder in its tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_home_list_item, parent, false);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.viewLine = convertView.findViewById(R.id.view_line);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBean cb = list.get(position);
		holder.name.setText(cb.getDisplayName());
		// 只有选择联系人时才有号码
		if (contactType == Constant.CHOSE_CONTACT) {
			holder.number.setText(cb.getPhoneNum());
			holder.number.setVisibility(View.VISIBLE);
		} else {
			holder.number.setVisibility(View.GONE);
		}
		// 首字母与上一行不同时显示字母标题
		String currentStr = getAlpha(cb.getSortKey());
		// Row 0 is compared with " ", which getAlpha never returns, so the first row always gets a
		// header.
		String previewStr = position > 0 ? getAlpha(list.get(position - 1).getSortKey()) : " ";
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setText(currentStr);
			holder.alpha.setVisibility(View.VISIBLE);
			holder.viewLine.setVisibility(View.VISIBLE);
		} else {
			// Both branches set visibility, because a recycled row may still show the header state
			// of the row it showed before.
			holder.alpha.setVisibility(View.GONE);
			holder.viewLine.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 排序键的首字母（汉字取拼音首字母），不是字母时为 "#"
	 */
	private static String getAlpha(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		char c = str.trim().charAt(0);
		// pinyin4j returns null for a character that is not Chinese, so that character is kept.
		// For 张 the first reading starts with 'z', so the initial becomes Z.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyin != null) {
			c = pinyin[0].charAt(0);
		}
		String s = String.valueOf(c).toUpperCase();
		// Lowercase letters are upper-cased first. Digits and symbols such as "3" or "@" fall
		// under "#".
		return s.matches("[A-Z]") ? s : "#";
	}

	private static class ViewHolder {
		TextView alpha;
		View viewLine;
		TextView name;
		TextView number;
	}
}
