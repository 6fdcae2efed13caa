/*
 * Shows one page of topics in a pull-to-refresh list, for a display type and a label index that
 * are stored in the fragment's arguments so they survive recreation. Pulling down calls
 * loadNetData, which ends the refresh and redraws the list. The row count equals the label index,
 * and every row shows the same fixed text and opens TopicDetailActivity when tapped.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.TopicDetailActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;

public class TopicListFragment extends BaseFragment {
	/**
	 * These select a case in displayData; the pager in TopicFragment creates only DISPLAY_TYPE_ALL
	 * pages.
	 */
	public static final int DISPLAY_TYPE_ALL = 0;
	public static final int DISPLAY_TYPE_MY = 1;
	public static final int DISPLAY_TYPE_SEARCH = 2;
	
	private PullToRefreshListView mPullToRefreshListView;
	private SubFriendGroupAdapter mSubFriendGroupAdapter;
	private int mDisplayType;
	private int mIndex;
	private String mKey;
	
	/**
	 * The system recreates the fragment with this; the display type and label index then come
	 * back from the arguments.
	 */
	public TopicListFragment() {
	}

	/**
	 * The type goes into a new arguments bundle, and setLabelIndex later adds the index to that
	 * same bundle.
	 */
	public TopicListFragment(int displayType) {
		mDisplayType = displayType;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The fields are read back from the arguments, so they hold after the system recreates the
		// fragment; a missing "index" key reads as 0.
		mDisplayType = getArguments().getInt("displayType");
		mIndex = getArguments().getInt("index");
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_group_list, null);
		mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_listView);
		// Only pull-down does any work; pull-up has an empty handler.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadNetData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		mSubFriendGroupAdapter = new SubFriendGroupAdapter();
		mPullToRefreshListView.setAdapter(mSubFriendGroupAdapter);
		
		loadData();
		return view;
	}
	
	public void setLabelIndex(int index) {
		mIndex = index;
		// This needs an arguments bundle, which only the one-argument constructor creates; with
		// the empty constructor and no setArguments, getArguments returns null.
		getArguments().putInt("index", index);
	}
	
	/**
	 * The key is stored before loadData runs.
	 */
	public void search(String key) {
		mKey = key;
		loadData();
	}

	@Override
	public void loadNetData() {
		// The null checks let this run before onCreateView has built the list and its adapter.
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
		
		if (mSubFriendGroupAdapter != null) {
			mSubFriendGroupAdapter.notifyDataSetChanged();
		}
		
		displayData();
	}
	
	private void displayData() {
		switch (mDisplayType) {
		case DISPLAY_TYPE_ALL:
			break;
		case DISPLAY_TYPE_MY:
			break;
		case DISPLAY_TYPE_SEARCH:
			break;
		}
	}
	
	class SubFriendGroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The list length is the label index, so label 0 gives an empty list and label 2 gives
			// two rows.
			return mIndex;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag instead of looking up each
			// child view again.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.group_topic_item, null);
				holder = new ViewHolder();
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.from = (TextView)convertView.findViewById(R.id.from);
				holder.content = (TextView)convertView.findViewById(R.id.content);
				holder.reviewNum = (TextView)convertView.findViewById(R.id.reviewNum);
				holder.up = (TextView)convertView.findViewById(R.id.up);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText("abc");
			holder.img.setBackgroundResource(R.drawable.ic_launcher);
			holder.time.setText("一小时前");
			holder.from.setText("曹州商会圈");
			holder.content.setText("efg");
			holder.reviewNum.setText("100");
			// A new listener is set on each bind; the intent carries no extras, so every row opens
			// the same detail screen.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, TopicDetailActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}

	class SubFriendGroupData {
		public String name;
		public String img;
	}
	
	class ViewHolder {
		public TextView name;
		public ImageView img;
		public TextView time;
		public TextView from;
		public TextView content;
		public TextView reviewNum;
		public TextView up;
	}
}
