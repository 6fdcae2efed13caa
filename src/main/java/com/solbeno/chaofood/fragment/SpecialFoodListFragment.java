/*
 * Shows food items in a pull-to-refresh screen, either one per row in a list or several per row in
 * a grid, with a price button that drops down a popup of price choices. onCreateView attaches one
 * SpecialFoodAdapter to both views, and updateView shows whichever view matches mDisplayType. The
 * adapter's getView reads mSpecialFoodList and picks its row layout from mDisplayType. Pulling the
 * list down refills the entries through loadNetData, and mHandler ends the spinner 2.5 seconds
 * later. Tapping a row opens GoodDetailActivity, and picking a popup item copies its text onto the
 * price button and closes the popup.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.GoodDetailActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshGridView;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;

public class SpecialFoodListFragment extends BaseTypeFragment implements View.OnClickListener {
	private String mId;
	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private RadioButton mPriceButton;
	private SpecialFoodAdapter mSpecialFoodAdapter;
	private PopupWindow mPopupwindow;
	private View mPopupView;
	
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * These are the adapter's rows. loadNetData replaces them, so every change here must be
	 * followed by notifyDataSetChanged before the views read them again.
	 */
	private ArrayList<SpecialData> mSpecialFoodList = new ArrayList<SpecialFoodListFragment.SpecialData>();
	/**
	 * Loaded from the price_array resource in onCreateView. A popup click position indexes
	 * straight into this array.
	 */
	private String[] mPriceArray = null;
	
	// Ends the pull-to-refresh animation of the list
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// Only what 0 is ever sent, from both refresh callbacks, and other codes are ignored.
			if (msg.what == 0) {
				mPullToRefreshListView.onRefreshComplete();
			}
		};
	};
	
	/**
	 * The system recreates the fragment with this; mDisplayType then comes back from the arguments.
	 */
	public SpecialFoodListFragment() {
	}

	/**
	 * mDisplayType is set here, before any view exists, and updateView later reads it to choose
	 * the list or the grid. It is kept in the arguments, so a recreated fragment has it too.
	 */
	public SpecialFoodListFragment(int displayType) {
		mDisplayType = displayType;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Needs arguments, which only the int constructor sets. If the key is missing, getInt
		// returns 0.
		mDisplayType = getArguments().getInt("displayType");
		Log.e("lanfeng", "onCreateView");
		
		View view = inflater
				.inflate(R.layout.special_food_list_fragment, null);

		mPullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_listView);
		// Only the list gets a refresh listener, so the grid used by the other display type has
		// none.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The entries are rebuilt at once, and the spinner is stopped 2500 ms later on a
				// fixed timer, not when loading finishes.
				loadNetData();
				mHandler.sendEmptyMessageDelayed(0, 2500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull up loads nothing and only ends the refresh animation after the same delay.
				mHandler.sendEmptyMessageDelayed(0, 2500);
			}
		});
		// One adapter instance serves both the list and the grid, so a data change reaches
		// whichever one is visible.
		mSpecialFoodAdapter = new SpecialFoodAdapter();
		mPullToRefreshListView.setAdapter(mSpecialFoodAdapter);

		mPullToRefreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_gridView);
		mPullToRefreshGridView.setAdapter(mSpecialFoodAdapter);
		
		mPriceButton = (RadioButton) view.findViewById(R.id.price);
		mPriceButton.setOnClickListener(this);
		// Must run after both views and the adapter are assigned, or its null check returns early.
		// loadData, from the base class, runs after that.
		updateView();
		loadData();
		
		// The popup content is built once here and reused by every PopupWindow that showPopuwindow
		// creates, so the list and its click listener stay attached.
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);
		mPriceArray = getResources().getStringArray(R.array.price_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.popuwindow_item,R.id.name, mPriceArray);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position matches an index in mPriceArray because the ArrayAdapter was built
				// from that same array. mPopupwindow is set by showPopuwindow before the popup can
				// be clicked.
				mPriceButton.setText(mPriceArray[position]);
				mPopupwindow.dismiss();
			}
		});
		
		return view;
	}

	/**
	 * Hides the unused view with GONE so it takes no space. Returns without effect if called
	 * before onCreateView has found both views.
	 */
	private void updateView() {
		if (mPullToRefreshListView == null || mPullToRefreshGridView == null) {
			return;
		}
		// 0 shows the single-column list, anything else the grid
		if (mDisplayType == DISPLAY_ONE_PER_ITEM) {
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshGridView.setVisibility(View.GONE);
		} else {
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
		}
		mSpecialFoodAdapter.notifyDataSetChanged();
	}
	
	// Fills the list with sample entries
	@Override
	public void loadNetData() {
		// Clearing first means repeated pulls replace the five entries instead of appending
		// another five each time.
		mSpecialFoodList.clear();
		for (int i = 0; i < 5; i ++) {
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
	 * Uses the holder pattern. A fresh row inflates the layout for the current display type and
	 * caches its six child views in a SpecialFood tag, and a recycled row reuses that tag.
	 */
	class SpecialFoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSpecialFoodList.size();
		}

		@Override
		public Object getItem(int index) {
			// Returns the position itself, not the SpecialData, so code that needs the data must
			// read mSpecialFoodList.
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
				// The layout is chosen only when a row is first inflated, and a recycled row keeps
				// the layout it was made with.
				if (mDisplayType == DISPLAY_ONE_PER_ITEM) {
					convertView = LayoutInflater.from(mContext)
							.inflate(R.layout.special_food_single_item, null);
				} else {
					convertView = LayoutInflater.from(mContext)
							.inflate(R.layout.special_food_multi_item, null);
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
			
			// The default drawable matches the row layout: single_food_default for the list and
			// multi_food_default for the grid.
			VolleyHelper.loadImageByNetworkImageView(
					specialData.url, specialFood.img,mDisplayType == DISPLAY_ONE_PER_ITEM ? R.drawable.single_food_default : R.drawable.multi_food_default);
			specialFood.name.setText(specialData.name);
			specialFood.label_price.setText(specialData.label_price);
			specialFood.own_price.setText(specialData.own_price);
			specialFood.buy_num.setText(specialData.buy_num);
			specialFood.goodPriceNum.setText(specialData.goodPriceNum);
			// A new listener is set on every bind. It passes no row data, so GoodDetailActivity
			// gets the same bare intent whichever row was tapped.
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
	 * Holds a row's views and is stored as its tag. The fields map to the ids img, name,
	 * standard_price, our_price, buy_num and praise_percent.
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
	 * Holds one row's data. Prices and counts are kept as ready-made display text, not numbers,
	 * and getView shows them as they are.
	 */
	class SpecialData {
		String url;
		String name;
		String label_price;
		String own_price;
		String buy_num;
		String goodPriceNum;
	}

	@Override
	public void onClick(View v) {
		// Only the price button is handled, and other ids fall through the switch.
		int id = v.getId();
		switch (id) {
		case R.id.price:
			showPopuwindow(v);
			break;
		}
	}
	
	/**
	 * Each call builds a new PopupWindow around the same mPopupView and stores it in mPopupwindow,
	 * which the popup's item click then dismisses.
	 */
	public void showPopuwindow(View view) {
		
		mPopupwindow = new PopupWindow(mPopupView,ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		// A background drawable together with outside-touchable lets a tap outside the popup close
		// it.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());

		// The fixed width of 300 pixels replaces the WRAP_CONTENT width given to the constructor,
		// and the height still wraps the list.
		mPopupwindow.setWidth(300);
		// Anchors the popup just below the tapped price button.
		mPopupwindow.showAsDropDown(view);
	}
}
