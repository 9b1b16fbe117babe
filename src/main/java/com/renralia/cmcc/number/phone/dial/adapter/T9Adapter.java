package com.renralia.cmcc.number.phone.dial.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.renralia.cmcc.number.R;
import com.renralia.cmcc.number.phone.bean.ContactBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * T9搜索联系人列表。输入的数字与号码、以及名字拼音在九宫格上对应的数字比较。
 */
public class T9Adapter extends BaseAdapter implements Filterable {
	/** 字母a到z在九宫格上的数字 */
	private static final String T9_KEYS = "22233344455566677778889999";
	private LayoutInflater inflater;
	/** 全部联系人 */
	private List<ContactBean> allList = new ArrayList<ContactBean>();
	/** 过滤后显示的联系人 */
	private List<ContactBean> list = new ArrayList<ContactBean>();

	public T9Adapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies the list, so the filter never walks a list that the caller changes later. The shown
	 * rows change only with the next filter run.
	 */
	public void assignment(List<ContactBean> list) {
		this.allList = new ArrayList<ContactBean>(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ContactBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_t9_list_item, null);
		}
		ContactBean cb = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(cb.getDisplayName());
		((TextView) convertView.findViewById(R.id.number)).setText(cb.getPhoneNum());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return getFilter(false);
	}

	/**
	 * Typed digits match a contact whose number contains them, or whose name's pinyin contains
	 * them as T9 keys, either over the full spelling or over the initials: "94264" and "97" both
	 * find 张三. With matchName true the text is also looked for in the name itself and in its
	 * pinyin letters, for text that is a name rather than digits: "张" or "zhang".
	 */
	public Filter getFilter(final boolean matchName) {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String key = constraint == null ? "" : constraint.toString().toLowerCase();
				List<ContactBean> result = new ArrayList<ContactBean>();
				for (ContactBean cb : allList) {
					String number = cb.getPhoneNum() == null ? "" : cb.getPhoneNum().replace(" ", "").replace("-", "");
					String name = cb.getDisplayName() == null ? "" : cb.getDisplayName();
					StringBuilder spell = new StringBuilder();
					StringBuilder initials = new StringBuilder();
					for (char c : name.toLowerCase().toCharArray()) {
						String py = pinyin(c);
						spell.append(py);
						if (py.length() > 0) {
							initials.append(py.charAt(0));
						}
					}
					if (number.contains(key) || toKeys(spell).contains(key) || toKeys(initials).contains(key)
							|| (matchName && (name.toLowerCase().contains(key) || spell.toString().contains(key)))) {
						result.add(cb);
					}
				}
				FilterResults results = new FilterResults();
				results.values = result;
				results.count = result.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				list = (List<ContactBean>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * The first pinyin reading without its tone digit, e.g. 张 gives "zhang". A letter or digit is
	 * kept as it is, and anything else gives "".
	 */
	private static String pinyin(char c) {
		String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
		if (pinyins == null) {
			return Character.isLetterOrDigit(c) && c < 128 ? String.valueOf(c) : "";
		}
		return pinyins[0].replaceAll("[^a-z]", "");
	}

	/**
	 * Letters become their T9 digits, e.g. "zhang" gives "94264"; digits stay.
	 */
	private static String toKeys(CharSequence letters) {
		StringBuilder keys = new StringBuilder();
		for (int i = 0; i < letters.length(); i++) {
			char c = letters.charAt(i);
			keys.append(c >= 'a' && c <= 'z' ? T9_KEYS.charAt(c - 'a') : c);
		}
		return keys.toString();
	}
}
