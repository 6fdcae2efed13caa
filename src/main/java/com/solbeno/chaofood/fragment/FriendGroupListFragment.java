/*
 * Shows a pull-to-refresh list of groups fetched from the server, one request per load, with each
 * row opening a detail screen for that group's id. The display type and label id are kept in the
 * fragment arguments, and onCreateView reads them back before building the list. A load ends the
 * refresh indicator, sends one page request, and on success replaces mGroupDataList with the
 * parsed items and tells the adapter to redraw. The adapter reads mGroupDataList directly, so the
 * list and the adapter share that state and must change together on the main thread.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.FriendGroupDetailActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendGroupListFragment extends BaseFragment {
	private PullToRefreshListView mPullToRefreshListView;

	/**
	 * Request paging values. Nothing in this class changes them, so every load asks for page 1
	 * with 10 items.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	private SubFriendGroupAdapter mSubFriendGroupAdapter;
	private ArrayList<SubFriendGroupData> mGroupDataList = new ArrayList<SubFriendGroupData>();
	/**
	 * Label id sent with each request; it comes from the arguments in onCreateView or from
	 * setLabelId, and stays null until one of them sets it.
	 */
	private String mId;
	private int mDisplayType;

	/**
	 * The display types are 0 (all), 1 (my) and 2 (search), and each is stored as the
	 * "displayType" argument.
	 */
	public static final int DISPLAY_TYPE_ALL = 0;
	public static final int DISPLAY_TYPE_MY = DISPLAY_TYPE_ALL + 1;
	public static final int DISPLAY_TYPE_SEARCH = DISPLAY_TYPE_ALL + 2;

	private String mKey;

	/**
	 * The system recreates the fragment with this; the display type and label id then come back
	 * from the arguments.
	 */
	public FriendGroupListFragment() {
	}

	/**
	 * The value also goes into the arguments because onCreateView overwrites mDisplayType from
	 * them, which keeps it when the system rebuilds the fragment through the no-argument
	 * constructor.
	 */
	public FriendGroupListFragment(int displayType) {
		mDisplayType = displayType;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		setArguments(args);
	}

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// This needs arguments to be set. Among the constructors here, only the int one sets them.
		mDisplayType = getArguments().getInt("displayType");
		mId = getArguments().getString("labelId");

		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_group_list, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
		// Pull-down reloads the first page. Pull-up only ends its indicator, because no later page
		// is ever requested.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				loadNetData();

			}

			@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPullToRefreshListView.onRefreshComplete();
			}
		});

		mSubFriendGroupAdapter = new SubFriendGroupAdapter();
		mPullToRefreshListView.setAdapter(mSubFriendGroupAdapter);
		// An item click only logs its position; row clicks are handled by the listener set in
		// getView.
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.e("tester", "arg2=" + position);
			}
		});
		loadData();
		return view;
	}

	/**
	 * Writes the id to the arguments as well, so it survives recreation. It does not reload, so
	 * the new id is used only on the next load, and it needs arguments to exist.
	 */
	public void setLabelId(String id) {
		this.mId = id;
		getArguments().putString("labelId", id);
	}

	/**
	 * The indicator is ended and the adapter redrawn with the current rows before the request goes
	 * out; the rows themselves change only when the response arrives.
	 */
	@Override public void loadNetData() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
		if (null != mSubFriendGroupAdapter) {
			mSubFriendGroupAdapter.notifyDataSetChanged();
		}

		// The logged-in user's member id and the label id go with each request, so App.mUser must
		// be set before a load.
		VolleyHelper.getCircleContent(mContext, mPageNum, mPageSize, App.mUser.memberId, mId, new Response.Listener<JSONObject>() {
			@Override public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					// The response is expected to hold content.items; the loop reads every entry
					// of that array.
					JSONArray jsonArray = response.optJSONObject("content").optJSONArray("items");
					// always the first page, so a reload replaces the list
					mGroupDataList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject dataObject = jsonArray.optJSONObject(i);
						SubFriendGroupData data = new SubFriendGroupData();
						// On Android, optString without a fallback also yields an empty string for
						// a missing key, so no field is left null.
						data.img = dataObject.optString("img");
						data.name = dataObject.optString("name", "");
						data.description = dataObject.optString("description", "");
						data.memberNum = dataObject.optString("memberNum", "");
						data.todayNum = dataObject.optString("todayNum", "");
						data.id = dataObject.optString("id");

						mGroupDataList.add(data);
					}
					mSubFriendGroupAdapter.notifyDataSetChanged();
				}
			}
		}, errorListener);
		displayData();
	}

	private void displayData() {
		switch (mDisplayType) {
		case DISPLAY_TYPE_ALL:// 所有

			break;
		case DISPLAY_TYPE_MY:// "我的"数据显示

			break;
		case DISPLAY_TYPE_SEARCH:// 搜索

			break;

		}

	}

	/**
	 * Feeds rows straight from mGroupDataList, so its count changes as soon as the list is cleared
	 * or filled.
	 */
	class SubFriendGroupAdapter extends BaseAdapter {
		@Override public int getCount() {
			return mGroupDataList.size();
		}

		/**
		 * Returns the position itself rather than the data object; callers get row data from
		 * mGroupDataList.
		 */
		@Override public Object getItem(int i) {
			return i;
		}

		@Override public long getItemId(int i) {
			return i;
		}

		@Override public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_group_item, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
				holder.todayNum = (TextView) convertView.findViewById(R.id.today_num);
				holder.userCount = (TextView) convertView.findViewById(R.id.user_num);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.button = (Button) convertView.findViewById(R.id.attent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final SubFriendGroupData data = mGroupDataList.get(i);
			holder.name.setText(data.name);
			VolleyHelper.loadImageByNetworkImageView(data.img, holder.img, R.drawable.group_owner_icon);
			holder.todayNum.setText(data.todayNum);
			holder.userCount.setText(data.memberNum);
			holder.content.setText(data.description);
			// The button always gets the same fixed label, whatever group the row shows.
			holder.button.setText("加入");
			// The listener is set again on every bind because a recycled row must open the group
			// it now shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(mContext, FriendGroupDetailActivity.class);
					intent.putExtra("id", data.id);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		public TextView name;
		public NetworkImageView img;
		public TextView todayNum;
		public TextView userCount;
		public TextView content;
		public Button button;

	}

	/**
	 * Holds each item's values as strings, exactly as read from the response.
	 */
	class SubFriendGroupData {
		public String name;
		public String img;
		public String todayNum;
		public String memberNum;
		public String description;
		public String id;
	}
}
