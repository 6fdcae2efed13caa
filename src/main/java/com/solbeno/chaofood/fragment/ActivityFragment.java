/*
 * Shows a paged, pull-to-refresh list of activities: either every activity in the user's city,
 * filtered by a status picked from a dropdown popup, or one member's collected activities when
 * mDisType is not 0. onCreateView builds the list and the popup, then calls
 * selectIndex(mCurIndex). selectIndex turns the popup position into a type code and calls
 * updateData, which resets to page 1 and goes through BaseFragment.loadData to getData. getData
 * sends one of two VolleyHelper requests, and parseResult either replaces or extends
 * mActivityList, which the adapter draws. The refresh listener, the response callbacks and the
 * error listener share mPageNum, mIsRefresh and mIsLastPage.
 */
package com.solbeno.chaofood.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.DetailActivitysActivity;
import com.solbeno.chaofood.data.SelectedAdapter;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.RoundNetworkImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragments the system recreates are built with the no-argument constructor; mDisType and mMemberId
 * come back from the arguments that the other constructor sets.
 */
@SuppressLint("ValidFragment")
public class ActivityFragment extends BaseFragment implements OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ActivityAdapter mActivityAdapter;
	/**
	 * One-based page number sent with each request; a pull-up raises it before asking, and a
	 * failed request lowers it again.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * Status filter sent to getActivityList, where -1 means all; selectIndex sets it before the
	 * first load, so the initial 0 is never sent from onCreateView.
	 */
	private int mType = 0;
	/**
	 * Any value other than 0 takes the collection branch in getData.
	 */
	private int mDisType = 0;//0 全部活动， 1 我收藏的活动
	/**
	 * Rows backing ActivityAdapter; a refresh clears them, and a pull-up appends to them.
	 */
	private ArrayList<ActivityData> mActivityList = new ArrayList<ActivityFragment.ActivityData>();
	/**
	 * True makes the next parseResult replace the list; false makes it append.
	 */
	private boolean mIsRefresh = true;
	/**
	 * Copied from the response's content.lastPage; while it is true, pull-up sends no request.
	 */
	private boolean mIsLastPage = false;
	private TextView mRightText;
	/**
	 * Dropdown labels, indexed by the same position that selectIndex maps to a type code.
	 */
	private String[] mActivitysArray;
	/**
	 * Built anew on each tap of the right label and dismissed by selectIndex; it is null until the
	 * first tap.
	 */
	private PopupWindow popupwindow;
	private View mPopupView;
	private SelectedAdapter mSelectedAdapter;
	/**
	 * Last dropdown position picked; onCreateView applies it again, so a rebuilt view keeps its
	 * filter.
	 */
	private int mCurIndex = 0;
	/**
	 * Placeholder shown whenever the list is empty after a response or an error.
	 */
	private TextView mTextViewNoContent = null;

	public ActivityFragment() {
	}

	/**
	 * Sets the fields directly and also puts them in the arguments, which onCreateView reads back
	 * either way.
	 */
	public ActivityFragment(int disType, String memberId){
		this.mDisType = disType;
		this.mMemberId = memberId;
		Bundle args = new Bundle();
		args.putInt("disType", disType);
		args.putString("memberId", memberId);
		setArguments(args);
	}


	/**
	 * Stores the filter without reloading; the next selectIndex call replaces it for positions 0
	 * to 5.
	 */
	public void setActivityType(int type) {
		this.mType = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The base call sets mActivity and mContext, which the popup inflation below needs.
		super.onCreateView(inflater, container, savedInstanceState);
		// Arguments win over the fields, so a recreated fragment regains its mode and member.
		if (getArguments() != null) {
			mDisType = getArguments().getInt("disType");
			mMemberId = getArguments().getString("memberId");
		}
		mActivitysArray = getResources().getStringArray(R.array.activitys_array);

		View root = inflater.inflate(R.layout.activity_fragment, null);
		mRightText = (TextView) root.findViewById(R.id.right);
		mRightText.setText(R.string.all);
		// The filter dropdown is only made visible in the all-activities mode.
		if(mDisType == 0){
			mRightText.setVisibility(View.VISIBLE);
		}
		mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.arrow_down), null);
		mRightText.setOnClickListener(this);
		// Popup content is inflated once here; showPopuwindow wraps this same view in a new
		// PopupWindow each time.
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);
		mSelectedAdapter = new SelectedAdapter(mContext, mActivitysArray);
		listview.setAdapter(mSelectedAdapter);

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectIndex(position);

			}
		});
		mPullToRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_listView);
		mTextViewNoContent = (TextView) root.findViewById(R.id.textViewNoContent);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts again at page 1 and replaces the list.
				mPageNum = 1;
				mIsRefresh = true;
				if(mRefreshLocationListener != null){
					mRefreshLocationListener.refreshLocation();
				}
				loadData();
				// Fallback that closes the refresh indicator after 2 seconds even if no response
				// comes, as when there is no network and loadLocalData does nothing.
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsRefresh = false;
				// On the last page no request is sent, so the indicator is closed at once.
				if(!mIsLastPage){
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
		// Must come after the adapter and mRightText are set up, since it updates the label and
		// the highlighted row and starts the first load.
		selectIndex(mCurIndex);

		return root;
	}

	/**
	 * Handles only message 0, which ends the pull-to-refresh animation. It is separate from the
	 * base class's private handler of the same name.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Maps a dropdown position to the server type code (0 to -1, 1 to 1, 2 to 3, 3 to 4, 4 to 5, 5
	 * to 6); for example, position 2 sends type 3. Other positions keep the current mType. It then
	 * sets the label, closes the popup, highlights the row and reloads from page 1. The position
	 * must be inside mActivitysArray.
	 */
	private void selectIndex(int position) {
		mCurIndex = position;
		switch (position) {
		case 0://全部
			mType = -1;
			break;
		case 1://正在报名
			mType = 1;
			break;
		case 2:
			mType = 3;
			break;
		case 3: 
			mType = 4;
			break;
		case 4:
			mType = 5;
			break;
		case 5:
			mType = 6;
			break;

		default:
			break;
		}

		mRightText.setText(mActivitysArray[position]);
		// Null on the first call from onCreateView, before the popup has ever been shown.
		if (popupwindow != null)
			popupwindow.dismiss();

		mSelectedAdapter.setSelectItemIndex(position);
		updateData(mType);
	}

	/**
	 * Marks a refresh so results replace the list, starting again at page 1.
	 */
	public void updateData(int type) {
		mType = type;
		mPageNum = 1;
		mIsRefresh = true;
		// Goes through loadData, so without the network flag no request is made, since
		// loadLocalData does nothing here.
		loadData();
	}

	/**
	 * Called by BaseFragment.loadData when App.mHasNetwork is set.
	 */
	@Override
	public void loadNetData() {
		getData();
	}

	/**
	 * Member whose collection is listed; getData fills it from App.mUser when it is empty.
	 */
	private String mMemberId;



	/**
	 * Runs only after isSuccess has passed. For example, a 10-item page 1 followed by a pull-up
	 * page 2 of 4 items leaves 14 rows.
	 */
	private void parseResult(JSONObject json) {
		if (mIsRefresh) {
			mActivityList.clear();
		}
		mPullToRefreshListView.onRefreshComplete();
		JSONObject content = json.optJSONObject("content");
		// A missing lastPage reads as false, so pull-up keeps asking.
		mIsLastPage = content.optBoolean("lastPage");
		
		JSONArray itemArray = content.optJSONArray("items");
		for(int i = 0; i < itemArray.length(); i++) {
			JSONObject item = itemArray.optJSONObject(i);
			ActivityData data = new ActivityData();
			// The opt getters give an empty string, 0 or false for missing keys instead of
			// throwing.
			data.id = item.optString("id");
			data.name = item.optString("name");
			data.picUrl = item.optString("picUrl");
			data.category = item.optString("category");
			data.isHot = item.optBoolean("isHot");
			data.money = item.optInt("money");
			data.startTime = item.optLong("startTime");
			data.endTime = item.optLong("endTime");
			data.address = item.optString("address");
			data.statu = item.optInt("statu");
			mActivityList.add(data);
		}
		mActivityAdapter.notifyDataSetChanged();
	}

	/**
	 * Same reload as updateData, but keeps the current mType.
	 */
	public void update() {
		mPageNum = 1;
		mIsRefresh = true;
		loadData();
	}

	/**
	 * Skips loadData's network check and requests at once; the city is read from App.mUser.cityId
	 * when the request is built.
	 */
	public void setCityId() {
		mPageNum = 1;
		mIsRefresh = true;
		getData();
	}

	/**
	 * Both branches share the same response handling and differ only in the endpoint and
	 * parameters: the city list uses the current member, city and mType, while the collection list
	 * uses mMemberId.
	 */
	private void getData() {
		if (mDisType == 0) {
			// Progress is closed by isSuccess on a response or by the base error listener on a
			// failure.
			showProgress();
			VolleyHelper.getActivityList(mContext, mPageNum, mPageSize, App.mUser.memberId, App.mUser.cityId, mType, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mPullToRefreshListView.onRefreshComplete();
					if (isSuccess(response)) {
						parseResult(response);
					} else if (mPageNum > 1) {
						mPageNum--;
					}
					if(mActivityList.size() == 0){
						mTextViewNoContent.setVisibility(View.VISIBLE);
					} else {
						mTextViewNoContent.setVisibility(View.INVISIBLE);
					}
				}
			}, mErrorListener);
		} else {//我收藏的活动列表
			showProgress();
			// Falls back to the logged-in member when none was passed in.
			if(Util.isEmptyString(mMemberId)){
				mMemberId = App.mUser.memberId;
			}
			VolleyHelper.getMyCollectionActivityList(mContext, mPageNum, mPageSize, mMemberId, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					mPullToRefreshListView.onRefreshComplete();
					if (isSuccess(response)) {
						parseResult(response);
					} else if (mPageNum > 1) {
						mPageNum--;
					}
					if(mActivityList.size() == 0){
						mTextViewNoContent.setVisibility(View.VISIBLE);
					} else {
						mTextViewNoContent.setVisibility(View.INVISIBLE);
					}
				}
			}, mErrorListener);
		}
	}

	/**
	 * Steps back a failed pull-up's page, updates the empty placeholder, then hands off to the base
	 * handler, which closes progress and shows the error toast.
	 */
	protected ErrorListener mErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed pull-up leaves the page number where it was, so the next one asks again.
			if (mPageNum > 1) {
				mPageNum--;
			}
			if(mActivityList.size() == 0){
				mTextViewNoContent.setVisibility(View.VISIBLE);
			} else {
				mTextViewNoContent.setVisibility(View.INVISIBLE);
			}
			errorListener.onErrorResponse(error);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			showPopuwindow(v);
			break;

		default:
			break;
		}

	}

	/**
	 * A focusable, outside-touchable popup with a background drawable closes on a touch outside
	 * it. It is set to 300 pixels wide and dropped below the tapped view, 200 pixels to the left.
	 */
	public void showPopuwindow(View clickView) {
		// 一个自定义的布局，作为显示的内容
		popupwindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置背景
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());

		popupwindow.setWidth(300);
		// 指定PopupWindow的显示位置
		/* 参数1:showAsDropDown()函数内的参数1是相对的哪个控件的 */
		popupwindow.showAsDropDown(clickView, -200, 0);

	}

	/**
	 * Reads mActivityList directly; getItem and getItemId both return the position, not the row
	 * data.
	 */
	class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mActivityList.size();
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
			ActivityHolder holder;
			// Rows are recycled: a new row caches its views in an ActivityHolder tag, and a reused
			// row reads them back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_item, parent, false);
				holder = new ActivityHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.isHot = (TextView) convertView.findViewById(R.id.textViewIsHot);
				holder.img = (RoundNetworkImageView) convertView
						.findViewById(R.id.img);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.cost = (TextView) convertView.findViewById(R.id.cost);
				holder.status = (TextView) convertView.findViewById(R.id.textViewStatus);
				// Keeps the row's root so the status switch can recolour its background.
				holder.layout = convertView;
				convertView.setTag(holder);
			} else {
				holder = (ActivityHolder) convertView.getTag();
			}
			// Final so the click listener below can capture the row's id.
			final ActivityData activity = mActivityList.get(position);
			holder.name.setText(activity.name);
			holder.address.setText(activity.address);
			holder.label.setText("标签：" + activity.category);

			holder.time.setText("时间：" + TimeUtil.formatDateToMonthDay(activity.startTime) + "-" + TimeUtil.formatDateToMonthDay(activity.endTime));

			// A money value of 0 or less shows the free label; 30 shows "￥30/人".
			if (activity.money > 0) {
				holder.cost.setText("￥" + activity.money + "/人");
			} else {
				holder.cost.setText("免费");
			}
			if(activity.isHot){
				holder.isHot.setVisibility(View.VISIBLE);
			} else {
				holder.isHot.setVisibility(View.GONE);
			}
			// Status 1 is open, 3 is closed for sign-up, 4 is sign-up ended and 5 is activity
			// ended; 3 to 5 grey the row. Each branch resets the background, cost colour and badge
			// visibility, because recycled rows keep the previous item's values.
			switch (activity.statu) {
			case 1://正在报名
				holder.status.setText("正在报名");
				holder.status.setTextColor(Color.rgb(255, 255, 255));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.cost.setTextColor(Color.RED);
				break;
			case 3://报名截止
				holder.status.setText("报名截止");
				holder.status.setTextColor(Color.rgb(217, 217, 217));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk_grey);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.rgb(235, 235, 235));
				holder.cost.setTextColor(Color.RED);
				break;
			case 4://报名结束
				holder.status.setText("报名结束");
				holder.status.setTextColor(Color.rgb(217, 217, 217));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk_grey);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.rgb(235, 235, 235));
				holder.cost.setTextColor(Color.BLACK);
				break;
			case 5://活动结束
				holder.status.setText("活动结束");
				holder.status.setTextColor(Color.rgb(217, 217, 217));
				holder.status.setBackgroundResource(R.drawable.activity_status_bk_grey);
				holder.status.setVisibility(View.VISIBLE);
				holder.layout.setBackgroundColor(Color.rgb(235, 235, 235));
				holder.cost.setTextColor(Color.BLACK);
				break;
			default:
				holder.status.setVisibility(View.GONE);
				holder.layout.setBackgroundColor(Color.WHITE);
				holder.cost.setTextColor(Color.RED);
				break;
			}

			VolleyHelper.loadImageByNetworkImageView(activity.picUrl,
					holder.img, R.drawable.default_food_item);

			// Opens the detail screen through the host activity with request code 102, so the
			// result goes back to that activity.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", activity.id);
					intent.setClass(mContext,
							DetailActivitysActivity.class);
					mActivity.startActivityForResult(intent, 102);
				}
			});

			return convertView;
		}
	}

	/**
	 * Views of one list row, cached in the row's tag.
	 */
	private static class ActivityHolder {
		public TextView name;
		private TextView isHot;
		public RoundNetworkImageView img;
		public TextView label;
		public TextView time;
		public TextView address;
		public TextView cost;
		public TextView status;
		public View layout;
	}

	/**
	 * One parsed item; statu takes the codes handled in getView, and the start and end times are
	 * passed to TimeUtil.formatDateToMonthDay.
	 */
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
}
