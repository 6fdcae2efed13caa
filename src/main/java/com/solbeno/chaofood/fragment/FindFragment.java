/*
 * Builds a discovery screen: a banner carousel and a list of recommended restaurants for the
 * current user's city. setCityId requests the index data for App.mUser's member and city, clears
 * and refills the banner and restaurant lists, rebuilds the carousel with updateBanner, and has
 * mScrollLayout bind one row per restaurant. Tapping a banner routes by its type code: "0" opens
 * DetailActivitysActivity and "3" opens FoodSellerActivity, and other types do nothing. Tapping a
 * restaurant row opens FoodSellerActivity. onTouchViewPager reports whether a raw touch point lies
 * inside the carousel on screen.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.DetailActivitysActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;
import com.solbeno.chaofood.widget.FindLinearLayout;
import com.solbeno.chaofood.widget.ImageIndicatorView;
import com.solbeno.chaofood.widget.ScrollResizeLayout;
import com.solbeno.chaofood.widget.SuggestFoodLayout;
import com.solbeno.chaofood.widget.VerticalLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Banner "type" codes, compared as strings in the banner click switch.
	 */
	private static final String ACTIVITY = "0";
	private static final String CIRCLE = "1";
	private static final String FOOD = "3";
	private static final String RESTURANT = "2";
	private static final String PRODUCT = "4";
	/**
	 * Holds the same "pic" URLs as mBannerList at the same indices, since both are appended in one
	 * loop; a carousel position therefore indexes mBannerList.
	 */
	private ArrayList<String> mBannerUrlList = new ArrayList<String>();
	private ArrayList<SuggestFood> mSuggestFoodList = new ArrayList<SuggestFood>();
	private ArrayList<Banner> mBannerList = new ArrayList<FindFragment.Banner>();
	private ImageIndicatorView mIndictorView;
	private VerticalLinearLayout mFoodLinearLayout;

	private FindLinearLayout mFindLinearLayout;
	private ScrollResizeLayout mScrollLayout;
	private String mCurCityId;
	/**
	 * Reused by onTouchViewPager on every call instead of allocating a new array and Rect per
	 * touch event.
	 */
	private int[] mLocation = new int[2];
	private Rect mRect = new Rect();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_find, null);
		mBannerUrlList.clear();
		mIndictorView = (ImageIndicatorView) view.findViewById(R.id.indicate_view);
		mIndictorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				// position comes from the carousel, built from mBannerUrlList, whose entries line
				// up one to one with mBannerList.
				Banner banner = mBannerList.get(position);
				String fId = banner.fId;
				switch (banner.type) {
				case ACTIVITY:
					Intent activityIntent = new Intent(mContext, DetailActivitysActivity.class);
					activityIntent.putExtra("id", fId);
					startActivity(activityIntent);
					break;
				case CIRCLE:
					break;
				case FOOD:
					Intent resturantIntent = new Intent(mContext, FoodSellerActivity.class);
					resturantIntent.putExtra("restaurantId", fId);
					startActivity(resturantIntent);
					break;
				case RESTURANT:

					break;
				case PRODUCT:
					break;
				default:
					break;
				}

			}
		});
		mFoodLinearLayout = (VerticalLinearLayout) view.findViewById(R.id.linearLayout1);
		mFindLinearLayout = (FindLinearLayout) view.findViewById(R.id.find_linear_layout);
		mFoodLinearLayout.setOnItemClickedListener(new VerticalLinearLayout.OnItemClickedListener() {
			@Override
			public void onItemClicked(int index) {
				// index follows the order of mSuggestFoodList; the restaurant name is passed as
				// "seller".
				SuggestFood suggestFood = mSuggestFoodList.get(index);
				Intent intent = new Intent ();
				intent.setClass(mContext, FoodSellerActivity.class);
				intent.putExtra("restaurantId", suggestFood.restaurantId);
				intent.putExtra("seller", suggestFood.name);
				startActivity(intent);
			}
		});
		mScrollLayout = (ScrollResizeLayout) view.findViewById(R.id.scrollview);
		// loadNetData below sends nothing; the index data is requested only by setCityId.
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared with the view; setCityId sets it again from App.mUser.
		mCurCityId = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void loadNetData() {

	}

	/**
	 * On a successful response, all three lists are cleared before refilling, so a repeat call
	 * replaces the content instead of adding to it. On failure nothing is cleared, and
	 * errorListener handles the error.
	 */
	public void setCityId() {
		mCurCityId = App.mUser.cityId;
		showProgress();
		// 初始化首页数据
		VolleyHelper.getIndexData(mContext, App.mUser.memberId, mCurCityId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					JSONObject content = response.optJSONObject("content");
					// 更新banner列表
					mBannerList.clear();
					mBannerUrlList.clear();
					mSuggestFoodList.clear();
					JSONArray bannerJsonArray = content.optJSONArray("banner");
					for (int i = 0; i < bannerJsonArray.length(); i++) {
						JSONObject bannerJsonObject = bannerJsonArray.optJSONObject(i);
						// The URL goes to mBannerUrlList in the same iteration as its Banner,
						// keeping the two lists' indices equal.
						mBannerUrlList.add(bannerJsonObject.optString("pic"));
						Banner banner = new Banner();
						banner.name = bannerJsonObject.optString("name");
						banner.pic = bannerJsonObject.optString("pic");
						banner.fId = bannerJsonObject.optString("fId");
						banner.id = bannerJsonObject.optString("id");
						banner.type = bannerJsonObject.optString("type");
						banner.statu = bannerJsonObject.optString("statu");
						mBannerList.add(banner);
					}
					// 更新餐厅列表
					JSONArray recommentResturantArray = content.optJSONArray("restaurant");
					for (int i = 0; i < recommentResturantArray.length(); i++) {
						JSONObject resturntJson = recommentResturantArray.optJSONObject(i);
						SuggestFood suggestFood = new SuggestFood();
						// Text fields fall back to "" when missing, which the row binding below
						// treats as empty.
						suggestFood.distance = resturntJson.optString("distance", "");
						// A missing, empty or non-numeric level reads as 0, so the row shows no stars.
						suggestFood.level = String.valueOf(resturntJson.optDouble("level", 0));
						suggestFood.name = resturntJson.optString("name", "");
						suggestFood.description = resturntJson.optString("description", "");
						suggestFood.picRecommentUrl = resturntJson.optString("picUrl", "");
						suggestFood.picUrl = resturntJson.optString("picUrlR", "");
						suggestFood.price = resturntJson.optString("price", "");
						suggestFood.region = resturntJson.optString("region", "");
						suggestFood.restaurantId = resturntJson.optString("restaurantId");
						// score and yesCollection read as 0 when missing or not numeric.
						suggestFood.score = resturntJson.optInt("score");
						suggestFood.yesCollection = resturntJson.optInt("yesCollection");
						mSuggestFoodList.add(suggestFood);
					}
					// The carousel is rebuilt first, then mScrollLayout is given the restaurant
					// count and a callback that binds each row by index.
					updateBanner();
					mScrollLayout.loadContent(mContext, mSuggestFoodList.size(), new VerticalLinearLayout.LoadContentListener() {

						@Override
						public void loadContent(View view, int index) {
							SuggestFood suggestFood = mSuggestFoodList.get(index);
							// Each row view carries a SuggestFoodViewHolder as its tag.
							SuggestFoodLayout.SuggestFoodViewHolder viewHolder = (SuggestFoodLayout.SuggestFoodViewHolder) view.getTag();
							// Shows the description, falling back to the name when the description
							// is empty.
							if (Util.isEmptyString(suggestFood.description))
								viewHolder.textViewName.setText(suggestFood.name);
							else
								viewHolder.textViewName.setText(suggestFood.description);

							// level was stored as String.valueOf of a double, so 3.5 is held as
							// "3.5" and parses back to 3.5f; a missing level is "0.0", which gives
							// 0.
							float rating = Float.parseFloat(suggestFood.level);
							viewHolder.ratingBar.setRating(rating);
							// Prefers the URL read from "picUrl" and falls back to the one read
							// from "picUrlR".
							String url = suggestFood.picRecommentUrl;
							if (Util.isEmptyString(url))
								url = suggestFood.picUrl;

							VolleyHelper.loadImageByNetworkImageView(url, viewHolder.imageViewLogo,
									R.drawable.default_suggest_img);
						}
					});

				}
			}
		}, errorListener);
	}

	class ActiveMan {
		public String loginName;
		public String userId;
		public String headPic;
	}

	public static class SuggestFood {
		public int yesCollection;
		public String level;
		public String region;
		public String price;
		public String description;
		public String name;
		public String picUrl;
		public String restaurantId;
		public String distance;
		public String picRecommentUrl;
		public int score;
	}

	/**
	 * Filled from one "banner" entry; type picks the click action and fId is the id passed to the
	 * opened screen.
	 */
	class Banner {
		String name;
		String pic;
		String fId;
		String id;
		String type;
		String statu;
	}

	/**
	 * user_head ， 用户头像
	 * 
	 */
	private static class UserHolder {
		public CircleImageView user_icon;
		public TextView user_name;
	}

	/**
	 * Called after each successful load, so the carousel is rebuilt from the current URL list with
	 * default_banner as the placeholder and automatic scrolling turned on.
	 */
	public void updateBanner() {
		mIndictorView.setupLayoutByImageUrl(mBannerUrlList, R.drawable.default_banner);
		mIndictorView.setBroadcastEnable(true);
		mIndictorView.setBroadCastTimes(5);
		mIndictorView.setBroadcastTimeInterval(2000L, 3000L);
		mIndictorView.loop();
		mIndictorView.show();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Returns false when the carousel does not exist yet. Otherwise it builds the carousel's
	 * screen rectangle and tests the raw touch point, which is also in screen coordinates.
	 * Example: a 1080x400 carousel at screen position (0, 200) gives the rectangle 0,200 to
	 * 1080,600; a touch at (500, 350) is inside. Rect.contains counts the left and top edges but
	 * not the right and bottom ones.
	 */
	public boolean onTouchViewPager(MotionEvent ev) {
		boolean isInnerView = false;
		if (mIndictorView != null) {
			mIndictorView.getLocationOnScreen(mLocation);
			mRect.left = mLocation[0];
			mRect.top = mLocation[1];
			mRect.right = mRect.left + mIndictorView.getWidth();
			mRect.bottom = mRect.top + mIndictorView.getHeight();
			isInnerView = mRect.contains((int) ev.getRawX(), (int) ev.getRawY());

		}
		return isInnerView;
	}

}
