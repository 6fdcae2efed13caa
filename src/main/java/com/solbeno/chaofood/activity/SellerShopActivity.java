/*
 * Lists food items in a pull-to-refresh list, with a sort entry in the title bar; tapping any row
 * opens GoodDetailActivity. loadNetData rebuilds mSpecialFoodList with five identical rows of
 * fixed text and a null image URL, then tells SpecialFoodAdapter to redraw. onCreate runs it
 * through loadData, and a pull-down runs it directly. The adapter reads the list by position and
 * caches row views in SpecialFood holders, with SpecialData as the row model.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;

/**
 * 功能描述：商家页面
 */
public class SellerShopActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView;
	private SpecialFoodAdapter mSpecialFoodAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_shop);

		((TextView) findViewById(R.id.common_title))
				.setText(R.string.seller_shop);
		TextView right = (TextView) findViewById(R.id.right);
		right.setText(R.string.sort);
		right.setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadNetData();
						// Ends the refresh; otherwise the header stays up and blocks every later pull.
						mPullToRefreshListView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});

		mSpecialFoodAdapter = new SpecialFoodAdapter();
		mPullToRefreshListView.setAdapter(mSpecialFoodAdapter);

		loadData();
	}

	@Override
	public void loadNetData() {
		// Clearing first makes each refresh replace the rows rather than append to them, so the
		// count stays at five.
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

		// Must follow the list change so the adapter rereads getCount and rebinds the visible
		// rows.
		mSpecialFoodAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			// 排序
			startActivity(new Intent(mContext, GoodSortActivity.class));
			break;
		}

	}

	/**
	 * Declared after the methods but initialised with the instance, before onCreate runs, so
	 * getCount never sees null.
	 */
	private ArrayList<SpecialData> mSpecialFoodList = new ArrayList<SpecialData>();

	class SpecialFoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSpecialFoodList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the SpecialData, so getItem yields an Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpecialFood holder;
			// Inflates and looks up the six child views only for new rows; recycled rows reuse the
			// holder stored as their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.special_food_single_item, null);
				holder = new SpecialFood();
				holder.img = (NetworkImageView) convertView.findViewById(R.id.img);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.label_price = (TextView) convertView
						.findViewById(R.id.standard_price);
				holder.own_price = (TextView) convertView.findViewById(R.id.our_price);
				holder.buy_num = (TextView) convertView.findViewById(R.id.buy_num);
				holder.goodPriceNum = (TextView) convertView
						.findViewById(R.id.praise_percent);
				convertView.setTag(holder);
			} else {
				holder = (SpecialFood) convertView.getTag();
			}
			SpecialData data = mSpecialFoodList.get(position);

			// The image falls back to single_food_default; data.url is null for every row
			// loadNetData builds.
			VolleyHelper.loadImageByNetworkImageView(data.url, holder.img,
					R.drawable.single_food_default);
			holder.name.setText(data.name);
			holder.label_price.setText(data.label_price);
			holder.own_price.setText(data.own_price);
			holder.buy_num.setText(data.buy_num);
			holder.goodPriceNum.setText(data.goodPriceNum);

			// A fresh listener is set on every bind; it opens GoodDetailActivity with no extras,
			// so every row starts it the same way.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SellerShopActivity.this.mContext,
							GoodDetailActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Row model: all fields are display-ready strings, with the prices including their currency
	 * sign.
	 */
	class SpecialData {
		String url;
		String name;
		String label_price;
		String own_price;
		String buy_num;
		String goodPriceNum;
	}

	/**
	 * View holder matching SpecialData field by field; own_price is bound to R.id.our_price and
	 * label_price to R.id.standard_price.
	 */
	class SpecialFood {
		NetworkImageView img;
		TextView name;
		TextView own_price;
		TextView label_price;
		TextView buy_num;
		TextView goodPriceNum;
	}
}
