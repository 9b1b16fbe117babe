/*
 * Shows a help screen of questions in an expandable list, where each question expands to a single
 * answer. onCreate reads the question and answer string arrays, and the adapter matches them by
 * index. It therefore assumes the answer array is at least as long as the question array.
 */
package com.renralia.cmcc.number;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

public class NormalProblemActivity extends Activity {
	private ExpandableListView list;
	private String[] helpGroup,helpCild;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_problem);
		list=(ExpandableListView) findViewById(R.id.list);
		// Passing null removes the default expand/collapse arrow.
		list.setGroupIndicator(null);
		helpGroup=getResources().getStringArray(R.array.help_item);
		helpCild=getResources().getStringArray(R.array.help_item_detail);
		list.setAdapter(new ExpandAdapter());
		
		imageView=(ImageView) findViewById(R.id.back_row);
		imageView.setOnClickListener(new View.OnClickListener() {
			
			/**
			 * 点击返回按钮关闭本页
			 */
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 问题回复的ListView的Adapter
	 *
	 */
	private class ExpandAdapter extends BaseExpandableListAdapter{
		LayoutInflater mInflater=LayoutInflater.from(NormalProblemActivity.this);
		
		public ExpandAdapter() {
			
		}
		
		@Override
		public int getGroupCount() {
			
			return helpGroup.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			
			// Every question has exactly one child row: its answer.
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			
			return helpGroup[groupPosition];
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			
			// childPosition is ignored because each group has only one child; the answer is looked
			// up by the group index.
			return helpCild[groupPosition];
		}

		@Override
		public long getGroupId(int groupPosition) {
			
			// Both id methods return 0 and hasStableIds is false, so the list does not use ids to
			// track rows.
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflated without a parent; when the list hands back a recycled row, only its
				// text is replaced.
				convertView=mInflater.inflate(R.layout.problem_item, null);
			}
			TextView textView=(TextView) convertView.findViewById(R.id.problem);
			textView.setText(helpGroup[groupPosition]);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=mInflater.inflate(R.layout.problem_item_detail, null);
			}
			TextView textView=(TextView) convertView.findViewById(R.id.problem_detail);
			textView.setText(helpCild[groupPosition]);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			
			// Answer rows are not selectable, so tapping one does nothing.
			return false;
		}
		
	}
}
