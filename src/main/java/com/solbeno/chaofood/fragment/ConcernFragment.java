/*
 * Lists the members a given user follows, page by page, with pull-to-refresh. The pull listeners
 * set mPageNum and mIsUpdate and then call loadData. loadNetData passes its response to
 * parseResult, which clears or extends mConcernDataList and refreshes ConcernAdapter. Tapping a
 * row opens that member's profile. mHandler's message 0 closes the refresh indicator; it is sent
 * on each response and, as a fallback, three seconds after each pull.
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
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的关注
 * 
 */
public class ConcernFragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * 1-based page to request; raised before a pull-up and lowered if that request fails, never
	 * below 1.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	private ArrayList<ConcernData> mConcernDataList = new ArrayList<ConcernData>();
	private ConcernAdapter mConcernAdapter;
	private boolean mIsLastPage = false;
	/**
	 * Starts false, so the first load appends to the list that onCreateView has just cleared;
	 * pull-down sets it true so the response replaces the list.
	 */
	private boolean mIsUpdate;
	private String mId;
	/**
	 * Member whose follow list is fetched; the arguments override it when present.
	 */
	private String mUserId = null;

	public ConcernFragment() {
		// Needs App.mUser to be set; without an id argument the fragment lists whom the current
		// user follows. One the system recreates gets its id back from the arguments in
		// onCreateView.
		mUserId = App.mUser.memberId;
	}

	/**
	 * The id also goes into the arguments so that a recreated fragment can restore it.
	 */
	public ConcernFragment(String userId) {
		mUserId = userId;
		Bundle args = new Bundle();
		args.putString("userId", userId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (getArguments() != null) {
			mUserId = getArguments().getString("userId");
		}
		View v = inflater.inflate(R.layout.concern_fragment, null);
		// The list is a field that outlives the view, so it is emptied before a recreated view
		// loads again from the first page.
		mConcernDataList.clear();
		mPageNum = 1;
		mIsLastPage = false;
		mPullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_listView);
		View viewNocontent = v.findViewById(R.id.textViewNoContent);
		// Registered as the list's empty view, so the response handlers never toggle it
		// themselves.
		mPullToRefreshListView.setEmptyView(viewNocontent);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down goes back to page 1 and replaces the list; mIsLastPage is left for the
				// response to reset.
				mPageNum = 1;
				mIsUpdate = true;
				loadData();
				mHandler.sendEmptyMessageDelayed(0, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = false;
				// Past the last page no request is made, and the indicator closes at once.
				if (!mIsLastPage) {
					mPageNum++;
					loadData();
					mHandler.sendEmptyMessageDelayed(0, 3000);
				} else {
					ToastUtils.showShort(mContext, R.string.already_last_page);
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		mConcernAdapter = new ConcernAdapter();
		mPullToRefreshListView.setAdapter(mConcernAdapter);
		// Opens the profile of the member at the tapped position.
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.e("ConcernFragment", "arg2=" + position);
				ConcernData concernData = mConcernDataList.get(position);
				Intent intent = new Intent(mContext, ChaoPersonalInfoActivity.class);
				intent.putExtra("userId", concernData.id);
				startActivity(intent);
			}
		});
		loadData();
		return v;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Fetches page mPageNum of mPageSize entries for mUserId.
	 */
	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getMyConcernedList(mContext, mPageNum, mPageSize, mUserId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Ends the refresh indicator on any response, whether it succeeded or not.
				mHandler.sendEmptyMessage(0);
				parseResult(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed pull-up leaves the page number where it was, so the next one asks again.
				if (mPageNum > 1) {
					mPageNum--;
				}
				errorListener.onErrorResponse(error);
			}
		});
	}

	/**
	 * On success, replaces or extends the list according to mIsUpdate; on failure, undoes a
	 * pull-up increment, so a failed page 2 goes back to 1 and the next pull-up requests 2 again.
	 */
	private void parseResult(JSONObject response) {
		if (isSuccess(response)) {
			JSONObject content = response.optJSONObject("content");
			if (mIsUpdate) {
				mConcernDataList.clear();
			}
			// A missing lastPage reads as false, so more pages are assumed.
			mIsLastPage = content.optBoolean("lastPage");
			JSONArray items = content.optJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				ConcernData concernData = new ConcernData();
				// optString without a default yields an empty string for a missing key.
				concernData.img = item.optString("headPic");
				concernData.id = item.optString("memberId");
				concernData.name = item.optString("memberName");
				mConcernDataList.add(concernData);
			}
			mConcernAdapter.notifyDataSetChanged();
		} else if (mPageNum > 1) {
			mPageNum--;
		}
	}

	/**
	 * Binds mConcernDataList entries to rows that show each member's name and head picture.
	 */
	class ConcernAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConcernDataList.size();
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.concern_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.img = (CircleImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ConcernData concernData = mConcernDataList.get(position);
			holder.name.setText(concernData.name);
			// Loaded again on each bind, with group_owner_icon as the default image.
			VolleyHelper.loadImageByNetworkImageView(concernData.img, holder.img, R.drawable.group_owner_icon);
			// Rebound on each bind so a reused row opens its current member; this listener also
			// passes the name.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChaoPersonalInfoActivity.class);
					intent.putExtra("userId", concernData.id);
					intent.putExtra("name", concernData.name);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		public CircleImageView img;
		public TextView name;
	}

	/**
	 * One followed member parsed from an item: head picture, name and member id.
	 */
	class ConcernData {
		public String img;
		public String name;
		public String id;
	}

}
