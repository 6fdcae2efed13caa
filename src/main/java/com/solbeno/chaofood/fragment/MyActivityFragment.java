/*
 * Shows a paged, pull-to-refresh list of events, either the event list for a member and city or
 * the current user's collected events, chosen by mDisType. Pull-down resets to page 1 and sets
 * mIsRefresh, so parseResult replaces the list. Pull-up moves to the next page and appends, unless
 * the last response marked the last page. Every response and error updates the empty-content view
 * from the size of mActivityList. mHandler's delayed message ends the refresh animation, so it
 * also ends when no success callback arrives.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.DetailActivitysActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyActivityFragment extends BaseFragment {

	private PullToRefreshListView mPullToRefreshListView;
	private TextView mRightText;
	private ActivityAdapter mActivityAdapter;
	private View viewNocontent;

	/**
	 * Page to request next. Pull-down resets it to 1, and pull-up raises it before loading.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	private int mType = 0;
	/**
	 * 0 selects the member and city event list; any other value selects the user's collected
	 * events.
	 */
	private int mDisType = 0;
	private ArrayList<ActivityData> mActivityList = new ArrayList<ActivityData>();
	/**
	 * When true, the next parsed page replaces mActivityList; when false, it is appended.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Set from the last parsed response, and read by pull-up to decide whether to ask for another
	 * page.
	 */
	private boolean mIsLastPage = false;
	/**
	 * Member whose events are listed. When it is null or empty, loadNetData falls back to the
	 * logged-in user.
	 */
	private String mMemberId = null;

	// message 0 ends the pull-to-refresh animation
	private Handler mHandler = new Handler() {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	public MyActivityFragment() {
	}

	/**
	 * Sets only the list kind; the member stays unset, so it falls back to the logged-in user.
	 */
	public MyActivityFragment(int disType) {
		this.mDisType = disType;
	}

	/**
	 * Sets the member whose events are listed, and keeps the event list (mDisType 0).
	 */
	public MyActivityFragment(String memberId) {
		this.mMemberId = memberId;
	}

	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.activity_fragment, null);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
		viewNocontent = view.findViewById(R.id.textViewNoContent);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageNum = 1;
				mIsRefresh = true;
				loadData();
				// The delayed message ends the animation after two seconds even if the request
				// fails, because the error listener does not end it itself.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			// Pull-up appends. On the last page it only shows a notice and ends the animation at
			// once.
			@Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = false;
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
		mActivityAdapter = new ActivityAdapter();
		mPullToRefreshListView.setAdapter(mActivityAdapter);
		loadData();
		return view;
	}

	/**
	 * Keeps the current page number and refresh mode, so the load that follows uses whatever
	 * paging state is in place.
	 */
	public void updateData(int type) {
		mType = type;
		loadData();
	}

	@Override public void loadNetData() {
		// Falls back to the logged-in user here, so the memberId constructor is the only way to
		// list another member.
		if (Util.isEmptyString(mMemberId)) {
			mMemberId = App.mUser.memberId;
		}
		if (mDisType == 0) {
			showProgress();
			VolleyHelper.getActivityList(mContext, mPageNum, mPageSize, mMemberId, App.mUser.cityId, 6, new Response.Listener<JSONObject>() {
				@Override public void onResponse(JSONObject response) {
					mPullToRefreshListView.onRefreshComplete();
					if (isSuccess(response)) {
						parseResult(response);
					}
					// The empty view follows the list size after parsing, so a failed response
					// over an empty list still shows it.
					if (mActivityList.size() == 0) {
						viewNocontent.setVisibility(View.VISIBLE);
					} else {
						viewNocontent.setVisibility(View.INVISIBLE);
					}
				}
			}, mErrorListener);
		} else {
			showProgress();
			// The collection request always uses the logged-in user's id, not mMemberId.
			VolleyHelper.getMyCollectionActivityList(mContext, mPageNum, mPageSize, App.mUser.memberId, new Response.Listener<JSONObject>() {
				@Override public void onResponse(JSONObject response) {
					mPullToRefreshListView.onRefreshComplete();
					if (isSuccess(response)) {
						parseResult(response);
					}
					if (mActivityList.size() == 0) {
						viewNocontent.setVisibility(View.VISIBLE);
					} else {
						viewNocontent.setVisibility(View.INVISIBLE);
					}
				}
			}, mErrorListener);
		}

	}

	/**
	 * Needs content.items in the response. For example, page 2 with 10 items after a first page of
	 * 10 appends them for 20 rows, while a refresh clears the list first and leaves 10.
	 */
	private void parseResult(JSONObject response) {
		if (mIsRefresh) {
			mActivityList.clear();
		}
		JSONObject content = response.optJSONObject("content");
		// optBoolean gives false when the key is missing, so pull-up keeps asking for more pages.
		mIsLastPage = content.optBoolean("lastPage");
		JSONArray itemArray = content.optJSONArray("items");
		for (int i = 0; i < itemArray.length(); i++) {
			JSONObject item = itemArray.optJSONObject(i);
			ActivityData data = new ActivityData();
			data.id = item.optString("id");
			data.name = item.optString("name");
			data.picUrl = item.optString("picUrl");
			data.category = item.optString("category");
			data.isHot = item.optBoolean("isHot");
			// A missing money value reads as 0, which the row shows as free.
			data.money = item.optInt("money");
			data.startTime = item.optLong("startTime");
			data.endTime = item.optLong("endTime");
			data.address = item.optString("address");
			data.statu = item.optInt("statu");
			mActivityList.add(data);
		}
		mActivityAdapter.notifyDataSetChanged();
		Log.v("", "parseResult, mActivityList.size() = " + mActivityList.size());
	}

	/**
	 * Reloads from page 1 and replaces the list, as a pull-down does but without the animation
	 * timer.
	 */
	public void update() {
		mPageNum = 1;
		mIsRefresh = true;
		loadData();
	}

	class ActivityData {
		public String id;
		public String name;
		public String picUrl;
		public String category;
		public boolean isHot;
		public int money;
		public long startTime;
		public long endTime;
		public String address;
		public int statu;

	}

	private static class ActivityHolder {
		public NetworkImageView img;
		private TextView isHot;
		public TextView name;
		public TextView label;
		public TextView time;
		public TextView address;
		public TextView cost;
		public TextView status;
		public View layout;
	}

	class ActivityAdapter extends BaseAdapter {

		@Override public int getCount() {
			Log.v("", "mActivityList.size() = " + mActivityList.size());
			return mActivityList.size();
		}

		@Override public Object getItem(int position) {
			return position;
		}

		@Override public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflating with the parent and false applies the parent's layout params to the row
		 * without attaching it.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ActivityHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item, parent, false);
				holder = new ActivityHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.isHot = (TextView) convertView.findViewById(R.id.textViewIsHot);
				holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.cost = (TextView) convertView.findViewById(R.id.cost);
				holder.status = (TextView) convertView.findViewById(R.id.textViewStatus);
				holder.layout = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ActivityHolder) convertView.getTag();
			}

			final ActivityData activity = mActivityList.get(position);
			holder.name.setText(activity.name);
			holder.address.setText(activity.address);
			holder.label.setText("标签：" + activity.category);
			// Shows start and end as month-day values joined by a dash.
			holder.time.setText("时间：" + TimeUtil.formatDateToMonthDay(activity.startTime) + "-" + TimeUtil.formatDateToMonthDay(activity.endTime));
			// A positive amount shows a per-person price, for example 30 as "￥30/人"; zero or less
			// shows the free label.
			if (activity.money > 0) {
				holder.cost.setText("￥" + activity.money + "/人");
			} else {
				holder.cost.setText("免费");
			}
			if (activity.isHot) {
				holder.isHot.setVisibility(View.VISIBLE);
			} else {
				holder.isHot.setVisibility(View.GONE);
			}

			// States 1 and 3 show a badge on a white row with a red price. States 4 and 5 grey out
			// the badge and the row and turn the price black.
			switch (activity.statu) {
			case 1:
				holder.status.setText("正在报名");
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.cost.setTextColor(Color.RED);
				break;
			case 3:
				holder.status.setText("报名截止");
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.cost.setTextColor(Color.RED);
				break;
			case 4:
				holder.status.setText("报名结束");
				holder.status.setTextColor(Color.rgb(217,217,217));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk_grey);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.rgb(235,235,235));
				holder.cost.setTextColor(Color.BLACK);
				break;
			case 5:
				holder.status.setText("活动结束");
				holder.status.setTextColor(Color.rgb(217,217,217));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk_grey);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.rgb(235,235,235));
				holder.cost.setTextColor(Color.BLACK);
				break;
			default:
				// A reused row must not keep the badge and colours of the event it showed before.
				holder.status.setVisibility(View.GONE);
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.cost.setTextColor(Color.RED);
				break;
			}
			VolleyHelper.loadImageByNetworkImageView(activity.picUrl, holder.img, R.drawable.group_icon);
			// Set on every bind so a recycled row opens the event it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					Intent intent = new Intent();
					intent.putExtra("id", activity.id);
					intent.setClass(mContext, DetailActivitysActivity.class);
					// Started from the host activity with request code 102, so the result goes to
					// that activity's onActivityResult and not to this fragment.
					mActivity.startActivityForResult(intent, 102);
				}
			});
			Log.v("", "getView, position = " + position + ", convertView = " + convertView);
			return convertView;
		}
	}

	/**
	 * Updates the empty view the same way as the success path, then hands the error to the
	 * inherited errorListener.
	 */
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override public void onErrorResponse(VolleyError error) {
			if (mActivityList.size() == 0) {
				viewNocontent.setVisibility(View.VISIBLE);
			} else {
				viewNocontent.setVisibility(View.INVISIBLE);
			}
			errorListener.onErrorResponse(error);
		}
	};
}
