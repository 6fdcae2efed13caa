/*
 * Lists circles for a given id in a pull-to-refresh list, fetching pages of mPageSize items
 * through VolleyHelper.getCircleListByUserId. Pull-down resets to page 1 and sets mIsUpdate, so
 * the next successful response clears mGroupDataList before appending. Pull-up advances mPageNum
 * unless the previous response flagged the last page. Each response appends parsed
 * SubFriendGroupData rows and notifies SubFriendGroupAdapter, which binds them through ViewHolder
 * tags and opens FriendGroupDetailActivity when a row is tapped. mHandler ends the refresh
 * indicator three seconds after each pull, whether or not a response has come.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.FriendGroupDetailActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的圈子
 * 
 */
public class MyFriendGroupListFragment extends BaseFragment {

	/**
	 * Sent with each request; onCreateView restores it from the arguments.
	 */
	private String mId;
	private PullToRefreshListView mPullToRefreshListView;
	private SubFriendGroupAdapter mSubFriendGroupAdapter;
	/**
	 * 1-based page index: reset to 1 on pull-down and moved back by one when a pull-up request
	 * fails.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * True for a pull-down. It makes onResponse replace the list instead of appending, and it
	 * keeps the page rollback branches from running.
	 */
	private boolean mIsUpdate;
	private ArrayList<SubFriendGroupData> mGroupDataList = new ArrayList<MyFriendGroupListFragment.SubFriendGroupData>();
	/**
	 * The lastPage flag from the most recent successful response.
	 */
	private boolean mIsLastPage = false;

	/**
	 * The system recreates the fragment with this; mId then comes back from the arguments.
	 */
	public MyFriendGroupListFragment() {
	}

	/**
	 * mId is sent with every page request alongside the member id. It is kept in the arguments,
	 * so a recreated fragment has it too.
	 */
	public MyFriendGroupListFragment(String id) {
		mId = id;
		Bundle args = new Bundle();
		args.putString("id", id);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// getArguments is null unless the id constructor or setArguments ran first, so the
		// fragment needs one of them before its view is created.
		mId = getArguments().getString("id");
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_group_list, null);
		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listView);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageNum = 1;
						mIsUpdate = true;
						loadData();
						// Message 0 makes mHandler call onRefreshComplete after 3000 ms, even if
						// no response arrives.
						mHandler.sendEmptyMessageDelayed(0, 3000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsUpdate = false;
						// mIsLastPage comes from the latest response. Once it is set, the page
						// number is not advanced: a toast is shown and the refresh ends.
						if (!mIsLastPage) {
							mPageNum++;
							loadData();
							mHandler.sendEmptyMessageDelayed(0, 3000);
						} else {
							ToastUtils.showShort(mContext,
									R.string.already_last_page);
							mPullToRefreshListView.onRefreshComplete();
						}
					}
				});
		mSubFriendGroupAdapter = new SubFriendGroupAdapter();
		mPullToRefreshListView.setAdapter(mSubFriendGroupAdapter);
		mPullToRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long arg3) {
						// Row taps are handled by the click listener set in getView; this listener
						// only logs the position.
						Log.e("grouplist", "arg2="+position);
					}
				});
		// Each view creation loads the page currently in mPageNum.
		loadData();
		return view;
	}

	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getCircleListByUserId(mContext, App.mUser.memberId, mId,
				mPageNum, mPageSize, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Ends the indicator as soon as any response arrives; the delayed handler
						// message may call it again later.
						if (null != mPullToRefreshListView) {
							mPullToRefreshListView.onRefreshComplete();
						}
						if (isSuccess(response)) {
							if (mIsUpdate) {
								// Clearing here instead of at pull time keeps the old rows visible
								// until new data has been parsed.
								mGroupDataList.clear();
							}
							JSONObject content = response
									.optJSONObject("content");
							// optBoolean gives false when the key is missing, so more pages are
							// then assumed.
							mIsLastPage = content.optBoolean("lastPage");
							JSONArray array = content.optJSONArray("items");
							// Example with pages of 10: after a pull-down, page 1 holds up to 10
							// rows, and a pull-up then fetches page 2 and appends it, for up to
							// 20.
							for (int i = 0; i < array.length(); i++) {
								SubFriendGroupData subFriendGroupData = new SubFriendGroupData();
								JSONObject item = array.optJSONObject(i);
								subFriendGroupData.img = item
										.optString("picUrl");
								subFriendGroupData.content = item.optString(
										"description", "");
								subFriendGroupData.name = item.optString("name",
										"");
								// getView shows the join label when this is 0 and the exit label
								// for any other value.
								subFriendGroupData.circleYes = item
										.optInt("circleYes");
								subFriendGroupData.topicNum = item.optString(
										"topicNum", "");
								subFriendGroupData.memberNum = item.optString(
										"memberNum", "");
								subFriendGroupData.id = item.optString("id");
								mGroupDataList.add(subFriendGroupData);
							}
						} else if (!mIsUpdate && mPageNum > 1) {
							// A refused pull-up asks for the same page again next time.
							mPageNum--;
						}
						if (null != mSubFriendGroupAdapter) {
							mSubFriendGroupAdapter.notifyDataSetChanged();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed pull-up asks for the same page again next time.
						if (!mIsUpdate && mPageNum > 1) {
							mPageNum--;
						}
						// After the rollback, the base class's shared errorListener handles the
						// error.
						errorListener.onErrorResponse(error);
					}
				});
	}

	class SubFriendGroupData {
		public String img;
		public String content;
		public String name;
		public int circleYes;
		public String topicNum;
		public String memberNum;
		public String id;
	}

	/**
	 * Only what 0 is handled, ending the refresh; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads mGroupDataList directly, so any change to that list must be followed by
	 * notifyDataSetChanged, as onResponse does.
	 */
	class SubFriendGroupAdapter extends BaseAdapter {
		public SubFriendGroupAdapter() {

		}

		@Override
		public int getCount() {
			return mGroupDataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the boxed position, not the row data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;

			// Row views are inflated once and reused; the ViewHolder kept in the tag saves
			// repeated findViewById calls.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.friend_group_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.name);
				mViewHolder.img = (NetworkImageView) convertView
						.findViewById(R.id.img);
				mViewHolder.todayNum = (TextView) convertView
						.findViewById(R.id.today_num);
				mViewHolder.userCount = (TextView) convertView
						.findViewById(R.id.user_num);
				mViewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				mViewHolder.button = (Button) convertView
						.findViewById(R.id.attent);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final SubFriendGroupData data = mGroupDataList.get(position);
			mViewHolder.name.setText(data.name);
			// picUrl is passed as received, with group_icon as the placeholder.
			VolleyHelper.loadImageByNetworkImageView(data.img, mViewHolder.img,
					R.drawable.group_icon);
			mViewHolder.todayNum.setText(data.topicNum);
			mViewHolder.userCount.setText(data.memberNum);
			mViewHolder.content.setText(data.content);
			// 0 shows "加入" (join) on the attend background; any other value shows "退出" (exit) on
			// the unattend background.
			if (data.circleYes == 0) {
				mViewHolder.button.setText("加入");
				mViewHolder.button.setBackgroundResource(R.drawable.attend_bk);
			} else {
				mViewHolder.button.setText("退出");
				mViewHolder.button
						.setBackgroundResource(R.drawable.unattend_bk);
			}
			// The listener is replaced on every bind, so it opens the group now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, FriendGroupDetailActivity.class);
					intent.putExtra("id", data.id);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Stored as each row view's tag by getView.
	 */
	class ViewHolder {
		public TextView name;
		public NetworkImageView img;
		public TextView todayNum;
		public TextView userCount;
		public TextView content;
		public Button button;
	}
}
