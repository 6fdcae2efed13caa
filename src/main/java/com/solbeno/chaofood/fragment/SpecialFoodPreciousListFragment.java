/*
 * Shows an image carousel and a list or grid of food items, all inside a pull-to-refresh scroll
 * view. onCreateView starts the carousel on two image urls and attaches one SpecialFoodAdapter to
 * both the list and the grid. It then calls updateView to show the one that matches mDisplayType.
 * Pulling in either direction loads nothing, and mHandler just ends the refresh animation 2.5
 * seconds later. Rows come from mSpecialFoodList, and tapping one opens GoodDetailActivity.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.GoodDetailActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshScrollView;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.ImageIndicatorView;
import com.solbeno.chaofood.widget.NoScrollGridView;
import com.solbeno.chaofood.widget.NoScrollListView;

import java.util.ArrayList;

public class SpecialFoodPreciousListFragment extends BaseTypeFragment {
	private String mId;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private NoScrollListView mNoScrollListView;
	private NoScrollGridView mNoScrollGridView;
	private SpecialFoodAdapter mSpecialFoodAdapter;
	private ImageIndicatorView mIndictorView;
	/**
	 * Holds the carousel image urls. The field outlives the view, so onCreateView clears it before
	 * adding entries.
	 */
	private ArrayList<String> mBannerUrlList = new ArrayList<String>();

	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * These are the adapter's rows, and they are replaced only by loadNetData, which then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<SpecialData> mSpecialFoodList = new ArrayList<SpecialData>();

	// Ends the pull-to-refresh animation of the scroll view
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only what 0 is sent, by both refresh callbacks, and other codes are ignored.
			if (msg.what == 0) {
				mPullToRefreshScrollView.onRefreshComplete();
			}
		};
	};

	/**
	 * The system recreates the fragment with this; mDisplayType then comes back from the arguments.
	 */
	public SpecialFoodPreciousListFragment() {
	}

	/**
	 * mDisplayType is set here, before any view exists, and updateView later reads it to choose
	 * the list or the grid. It is kept in the arguments, so a recreated fragment has it too.
	 */
	public SpecialFoodPreciousListFragment(int displayType) {
		mDisplayType = displayType;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Reads the type back from the arguments, which only the int constructor sets. A missing
		// key gives 0.
		mDisplayType = getArguments().getInt("displayType");

		View view = inflater.inflate(
				R.layout.special_food_precious_list_fragment, null);

		mIndictorView = (ImageIndicatorView) view
				.findViewById(R.id.indicate_view);// 实例化轮播控件
		// onCreateView runs again whenever the view is recreated, and without this clear the same
		// two urls would be added a second time.
		mBannerUrlList.clear();
		mBannerUrlList.add("http://203.0.113.10:801/test/shop/banner/1.jpg");
		mBannerUrlList.add("http://203.0.113.10:801/test/shop/banner/2.jpg");
		// The carousel receives its urls before its broadcast, loop and show settings are applied
		// below.
		mIndictorView.setupLayoutByImageUrl(mBannerUrlList);

		mIndictorView.setBroadcastEnable(true);// 设置是否广播
		mIndictorView.setBroadCastTimes(5);// 设置广播次数
		mIndictorView.setBroadcastTimeInterval(2000, 3000);// 设置轮播时间间隔
		mIndictorView.loop();// 设置轮播
		mIndictorView.show();// 显示

		mNoScrollListView = (NoScrollListView) view
				.findViewById(R.id.pull_listView);
		// One adapter feeds both the list and the grid, so refilling the data updates whichever
		// one is shown.
		mSpecialFoodAdapter = new SpecialFoodAdapter();
		mNoScrollListView.setAdapter(mSpecialFoodAdapter);

		mNoScrollGridView = (NoScrollGridView) view
				.findViewById(R.id.pull_gridView);
		mNoScrollGridView.setAdapter(mSpecialFoodAdapter);

		mPullToRefreshScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		// The raw OnRefreshListener2 type is used here, so refreshView arrives as an untyped
		// PullToRefreshBase.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Neither pull direction reloads data. Each only schedules the what-0 message that
				// ends the refresh after 2500 ms.
				mHandler.sendEmptyMessageDelayed(0, 2500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				mHandler.sendEmptyMessageDelayed(0, 2500);
			}
		});

		// Must follow the assignment of both views and the adapter, or updateView returns without
		// effect. loadData, from the base class, runs next.
		updateView();
		loadData();

		return view;
	}

	// Fills the list with sample entries
	@Override
	public void loadNetData() {
		// Clearing first keeps the list at five entries however often this is called.
		mSpecialFoodList.clear();
		for (int i = 0; i < 5; i++) {
			SpecialData data = new SpecialData();
			data.url = null;
			data.name = "abc";
			data.label_price = "￥256";
			data.own_price = "￥256";
			data.goodPriceNum = "100%";
			data.buy_num = "123人已购买";
			mSpecialFoodList.add(data);
		}
		mSpecialFoodAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows one view and hides the other with GONE. Returns early if the views have not been found
	 * yet.
	 */
	private void updateView() {
		if (mNoScrollListView == null || mNoScrollGridView == null) {
			return;
		}
		// 0 shows the single-column list, anything else the grid
		if (mDisplayType == DISPLAY_ONE_PER_ITEM) {
			mNoScrollListView.setVisibility(View.VISIBLE);
			mNoScrollGridView.setVisibility(View.GONE);
		} else {
			mNoScrollListView.setVisibility(View.GONE);
			mNoScrollGridView.setVisibility(View.VISIBLE);
		}
		mSpecialFoodAdapter.notifyDataSetChanged();
	}

	/**
	 * A fresh row inflates the layout for the current display type and caches its child views in a
	 * SpecialFood tag, and recycled rows reuse that tag.
	 */
	class SpecialFoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSpecialFoodList.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position, not the row's data.
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup arg2) {
			SpecialFood specialFood = null;
			if (convertView == null) {
				// The layout is fixed when a row is first inflated, and recycled rows keep it.
				if (mDisplayType == DISPLAY_ONE_PER_ITEM) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.special_food_single_item, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.special_food_multi_item, null);
				}
				specialFood = new SpecialFood();
				specialFood.img = (NetworkImageView) convertView
						.findViewById(R.id.img);
				specialFood.name = (TextView) convertView
						.findViewById(R.id.name);
				specialFood.label_price = (TextView) convertView
						.findViewById(R.id.standard_price);
				specialFood.own_price = (TextView) convertView
						.findViewById(R.id.our_price);
				specialFood.buy_num = (TextView) convertView
						.findViewById(R.id.buy_num);
				specialFood.goodPriceNum = (TextView) convertView
						.findViewById(R.id.praise_percent);

				convertView.setTag(specialFood);
			} else {
				specialFood = (SpecialFood) convertView.getTag();
			}

			SpecialData specialData = mSpecialFoodList.get(index);

			// The placeholder drawable follows the display type so that it fits the row layout in
			// use.
			VolleyHelper
					.loadImageByNetworkImageView(
							specialData.url,
							specialFood.img,
							mDisplayType == DISPLAY_ONE_PER_ITEM ? R.drawable.single_food_default
									: R.drawable.multi_food_default);
			specialFood.name.setText(specialData.name);
			specialFood.label_price.setText(specialData.label_price);
			specialFood.own_price.setText(specialData.own_price);
			specialFood.buy_num.setText(specialData.buy_num);
			specialFood.goodPriceNum.setText(specialData.goodPriceNum);
			// The listener carries no row data, so every row opens GoodDetailActivity with the
			// same bare intent.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GoodDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's six child views so that recycled rows skip findViewById.
	 */
	class SpecialFood {
		NetworkImageView img;
		TextView name;
		TextView label_price;
		TextView own_price;
		TextView buy_num;
		TextView goodPriceNum;
	}

	/**
	 * Holds one row's data, with prices and counts stored as display text that getView sets
	 * directly.
	 */
	class SpecialData {
		String url;
		String name;
		String label_price;
		String own_price;
		String buy_num;
		String goodPriceNum;
	}
}
