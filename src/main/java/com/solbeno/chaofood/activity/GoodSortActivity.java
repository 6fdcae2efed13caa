/*
 * Shows a category screen as an ExpandableListView whose adapter returns fixed content. There are
 * three groups, each titled with the same literal text, and each group has exactly one child. That
 * child is a grid listing three fixed strings. Expanding a group records its position in
 * mCurGroup.
 */
package com.solbeno.chaofood.activity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.widget.NoScrollGridView;

import java.util.ArrayList;

public class GoodSortActivity extends BaseActivity implements View.OnClickListener{

	private ExpandAdapter mExpandAdapter;
	
	/**
	 * Position of the group most recently expanded, set from onGroupExpanded.
	 */
	private int mCurGroup = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_sort);
		
		((TextView)findViewById(R.id.common_title)).setText(R.string.sort_display);
		findViewById(R.id.back).setOnClickListener(this);
		
		mExpandAdapter = new ExpandAdapter();
		ExpandableListView expandListview = (ExpandableListView) findViewById(R.id.expand_list);
		expandListview.setAdapter(mExpandAdapter);
		
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void loadNetData() {

	}

	
	/**
	 * Counts and contents are hard-coded. Only getGroup and getGroupId depend on the position, and
	 * both return it unchanged.
	 */
	private class ExpandAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			Log.e("minrui3", "child view");
			// A layout is inflated only when no recycled view is passed in. It is inflated with a
			// null parent, so the child layout's own root layout parameters are not applied.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expand_child_layout, null);
			}
			
			
			// Every call builds a fresh three-item list and a new ArrayAdapter. Each string is
			// written into the good_name TextView of an expand_child_item row.
			ArrayList<String> list = new ArrayList<String>();
			list.add("sadf");
			list.add("sadf");
			list.add("sadf");
			NoScrollGridView grid = (NoScrollGridView) convertView.findViewById(R.id.gridView);
			grid.setAdapter(new ArrayAdapter<String>(mContext, R.layout.expand_child_item, R.id.good_name, list));
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One child per group, so expanding a group reveals a single grid that holds all of
			// that group's items.
			return 1;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			Log.e("minrui", "getGroupCount");
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.expand_group_layout, null);
			}
			((TextView)convertView.findViewById(R.id.group_name)).setText("adbc");
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
			// Called by the list when a group opens. The index is stored for the activity.
			mCurGroup = groupPosition;
		}

		/**
		 * Observers are not stored, so data-change notifications sent through registered observers
		 * do not reach the list.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			
		}

		@Override
		public boolean areAllItemsEnabled() {
			// The adapter reports that not all items are enabled and that the list is never empty,
			// whatever the counts.
			return false;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}
		
	}
}
