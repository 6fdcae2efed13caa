/*
 * Shows a paged list of one restaurant's reviews, with the restaurant id read from the
 * "resturant_id" intent extra. loadCommentData owns the paging state in mPageNo, mIsLastPage and
 * mCommentList. The first load and each pull-down reset to page 1 and replace the list, while a
 * pull-up moves to the next page and appends. Reply items become Comment objects drawn by
 * FoodAdapter, and each row has a horizontal photo strip fed by its own CommentImageAdapter.
 * Tapping a photo opens the full-size gallery and tapping an avatar opens that member's page. The
 * header avatar is refreshed on each resume; the message dot is refreshed on each resume and on
 * database additions reported through the base class.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.ViewUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;
import com.solbeno.chaofood.widget.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaoCommentActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPullToRefreshListView;

	private FoodAdapter mFoodAdapter;
	/**
	 * Number of items asked for per request, sent together with mPageNo.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * 1-based page last requested; loadCommentData moves it before the request and mErrorListener
	 * moves it back on failure.
	 */
	private int mPageNo = 1;
	private boolean mIsLastPage = false;
	private ArrayList<Comment> mCommentList = new ArrayList<Comment>();

	private String mRestaurantId;
	private View viewNocontent;
	private CircleImageView mPersonalEnterImg;
	private View mImgDot;

	/**
	 * Message 0 ends the pull animation. Pulls post it with a 2 s delay as a fallback in case no
	 * reply arrives; onResponse removes it and ends the animation itself.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The key is spelled "resturant_id", and the starting screen has to use the same spelling;
		// a missing extra leaves the id null.
		mRestaurantId = getIntent().getStringExtra("resturant_id");
		setContentView(R.layout.activity_chao_comment);
		mPersonalEnterImg = (CircleImageView) findViewById(R.id.personal_enter_img);
		mPersonalEnterImg.setOnClickListener(this);
		mImgDot = findViewById(R.id.message_dot);
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText("潮友点评");
		findViewById(R.id.back).setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
		viewNocontent = findViewById(R.id.textViewNoContent);
		mFoodAdapter = new FoodAdapter();
		mPullToRefreshListView.setAdapter(mFoodAdapter);
		mPullToRefreshListView.setFocusable(false);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadCommentData(true);
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// At the last page no request is made, and the immediate message ends the pull
				// animation at once.
				if (mIsLastPage) {
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					loadCommentData(false);
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});

		// When online this goes to loadNetData, which requests page 1. Offline it calls the base
		// class's empty loadLocalData, so nothing is loaded.
		loadData();
	}

	@Override
	public void loadNetData() {
		loadCommentData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so the header follows App.mUser.headPic whenever the screen
		// comes back.
		VolleyHelper.loadImageByNetworkImageView(App.mUser.headPic, mPersonalEnterImg,
				R.drawable.person_icon_top);
		updateMessageDot();
	}

	/**
	 * When isUpdate is true, the page restarts at 1 and the last-page flag is cleared. When false,
	 * the page advances by one unless the last page is already loaded; then it only toasts and
	 * keeps the number, so the same page is requested again. Example: after pages 1 and 2, a
	 * pull-up sets mPageNo to 3, and a failed reply brings it back to 2.
	 */
	private void loadCommentData(final boolean isUpdate) {
		if (!isUpdate) {
			if (mIsLastPage) {
				ToastUtils.showShort(mContext, R.string.already_last_page);
			} else {
				mPageNo++;
			}
		} else {
			mPageNo = 1;
			mIsLastPage = false;
		}
		showProgress();
		VolleyHelper.getCommentData(mContext, mPageNo, PAGE_SIZE, mRestaurantId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Cancels the 2 s fallback, because the reply ends the pull animation
						// right here.
						mHandler.removeMessages(0);
						mPullToRefreshListView.onRefreshComplete();
						// isSuccess also closes the progress dialog opened above and toasts any
						// server msg.
						if (isSuccess(response)) {
							JSONObject content = response.optJSONObject("content");
							// Stored so the next pull-up knows whether to request at all.
							mIsLastPage = content.optBoolean("lastPage");
							JSONArray mSubCommentArray = content.optJSONArray("items");
							// The list is cleared only after a good reply, so a failed refresh
							// keeps the rows already shown.
							if (isUpdate) {
								mCommentList.clear();
							}
							for (int i = 0; i < mSubCommentArray.length(); i++) {
								JSONObject item = mSubCommentArray.optJSONObject(i);
								Comment comment = new Comment();
								comment.name = item.optString("memberName");
								comment.memberId = item.optString("memberId");
								comment.url = item.optString("memberHeadPic");
								comment.content = item.optString("content");
								comment.score = item.optInt("score");
								// Defaults mark absent fields: createTime 0 hides the date, and
								// price -1 hides the average-spend pair in getView.
								comment.createTime = item.optLong("createTime", 0);
								comment.price = item.optInt("price", -1);
								comment.specialFood = item.optString("specialFood");
								// Photos arrive as one comma-separated string, so "a.jpg,b.jpg"
								// gives two entries; an empty string leaves pic null and the strip
								// hidden.
								String mPicStr = item.optString("pic", "");
								if (!Util.isEmptyString(mPicStr)) {
									comment.pic = TextUtils.split(mPicStr, ",");
								}
								mCommentList.add(comment);
							}
							mFoodAdapter.notifyDataSetChanged();
						}
						// Runs after every reply, good or not, so the empty view matches the list
						// as it stands.
						if (mCommentList.size() == 0) {
							viewNocontent.setVisibility(View.VISIBLE);
						} else {
							viewNocontent.setVisibility(View.INVISIBLE);
						}
					}
				}, mErrorListener);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.personal_enter_img:
			mActivity.startActivity(new Intent(mContext, MyActivity.class));
			break;
		}
	}

	/**
	 * Steps back from a page that did not load, so the next pull-up asks for it again. Shows the
	 * empty state if nothing is loaded yet, then leaves the progress dialog and toast to the shared
	 * errorListener.
	 */
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mPageNo > 1) {
				mPageNo--;
			}
			if (mCommentList.size() == 0) {
				viewNocontent.setVisibility(View.VISIBLE);
			} else {
				viewNocontent.setVisibility(View.INVISIBLE);
			}
			errorListener.onErrorResponse(error);
		}
	};

	/**
	 * One review parsed from a reply item; pic holds the photo paths as sent, before
	 * Util.getImgNetUrl is applied.
	 */
	class Comment {
		String url;
		String name;
		String content;
		String memberId;
		long createTime;
		int score;
		int price;
		String specialFood;
		String[] pic;
	}

	class FoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Comment; getView reads mCommentList directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FoodHolder holder = null;
			// A new row stores its views and its own CommentImageAdapter in a FoodHolder tag, so a
			// recycled row reuses both and only rebinds the data.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.food_comment_item, parent, false);
				holder = new FoodHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
				holder.averageConsume = (TextView) convertView
						.findViewById(R.id.textViewAverageConsume);
				holder.textViewConsumeLabel = (TextView) convertView.findViewById(R.id.textView3);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.suggestFood = (TextView) convertView.findViewById(R.id.suggestFood);
				holder.logo = (CircleImageView) convertView.findViewById(R.id.logo);
				holder.listView = (HorizontalListView) convertView
						.findViewById(R.id.horizontalListView1);
				holder.imageAdapter = new CommentImageAdapter();
				holder.listView.setAdapter(holder.imageAdapter);
				holder.listView.setDividerWidth((int) ViewUtil.dip2px(mContext, 10));
				convertView.setTag(holder);
			} else {
				holder = (FoodHolder) convertView.getTag();
			}
			Comment comment = mCommentList.get(position);
			holder.name.setText(comment.name);

			final String memberId = comment.memberId;
			final String memberName = comment.name;
			// A new listener is set on every bind and captures this row's member, so a recycled
			// avatar opens the right person.
			holder.logo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChaoPersonalInfoActivity.class);
					intent.putExtra("name", memberName);
					intent.putExtra("userId", memberId);
					mActivity.startActivity(intent);
				}
			});
			holder.ratingBar.setRating(comment.score);
			// A negative price is the parse default for a missing field; INVISIBLE keeps the row's
			// layout space.
			if (comment.price < 0) {
				holder.averageConsume.setVisibility(View.INVISIBLE);
				holder.textViewConsumeLabel.setVisibility(View.INVISIBLE);
			} else {
				holder.averageConsume.setText("￥" + comment.price);
				holder.averageConsume.setVisibility(View.VISIBLE);
				holder.textViewConsumeLabel.setVisibility(View.VISIBLE);
			}
			holder.content.setText(comment.content);
			if (Util.isEmptyString(comment.specialFood)) {
				holder.suggestFood.setVisibility(View.INVISIBLE);
			} else {
				holder.suggestFood.setVisibility(View.VISIBLE);
				holder.suggestFood.setText("推荐菜：" + comment.specialFood);
			}
			if (comment.createTime != 0) {
				holder.createTime.setText(TimeUtil.longFormat4(comment.createTime));
				holder.createTime.setVisibility(View.VISIBLE);
			} else {
				holder.createTime.setVisibility(View.GONE);
			}

			String imageUrl = Util.getImgNetUrl(comment.url);
			VolleyHelper.loadImageByNetworkImageView(imageUrl, holder.logo, R.drawable.user_icon_default);

			if (comment.pic != null && comment.pic.length > 0) {
				holder.listView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = holder.listView.getLayoutParams();
				// The strip width fits the photos exactly: n thumbnails of 50dp plus n−1 gaps of
				// 10dp, matching the divider width set on the strip. For example, 3 photos give
				// 150 + 20 = 170dp.
				params.width = (int) (ViewUtil.dip2px(mContext, 50) * comment.pic.length + ViewUtil
						.dip2px(mContext, 10)
						* (comment.pic.length - 1));
				holder.listView.setLayoutParams(params);
				// setData notifies the row's own adapter, which redraws its thumbnails.
				holder.imageAdapter.setData(comment.pic);
			} else {
				holder.listView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	class CommentImageAdapter extends BaseAdapter {

		/**
		 * Photo paths of the comment currently bound to this row; null until setData is called,
		 * which gives a count of 0.
		 */
		private String[] mImageUrlArray = null;

		public void setData(String[] imageUrlArray) {
			mImageUrlArray = imageUrlArray;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mImageUrlArray != null ? mImageUrlArray.length : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.food_comment_image,
						parent, false);
			}
			// Rebound on every call so a recycled view opens its current image
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> imageUrlList = new ArrayList<String>();
					for (String imageUrl : mImageUrlArray) {
						// 将网络地址的 _thumb. 去掉
						String url = Util.getImgNetUrl(imageUrl);
						url = url.replace("_thumb.", ".");
						imageUrlList.add(url);
					}
					// The gallery receives the whole comment's list plus the tapped index, so it
					// opens on this photo and can page through the rest.
					Intent intent = new Intent(mContext, CommentLargeImageActivity.class);
					intent.putStringArrayListExtra("image_url_list", imageUrlList);
					intent.putExtra("current_item_index", position);
					startActivity(intent);
				}
			});

			String mThumbImageUrl = mImageUrlArray[position];
			String mImageUrl = Util.getImgNetUrl(mThumbImageUrl);
			// The inflated layout's root is cast straight to NetworkImageView, so
			// food_comment_image has to have that view at its root.
			NetworkImageView mImage = (NetworkImageView) convertView;
			VolleyHelper.loadImageByNetworkImageView(mImageUrl, mImage, R.drawable.multi_food_default);

			return convertView;
		}
	}

	private static class FoodHolder {
		public TextView name;
		public TextView createTime;
		public HorizontalListView listView;
		public CircleImageView logo;
		public RatingBar ratingBar;
		public TextView content;
		public CommentImageAdapter imageAdapter;
		public TextView averageConsume;
		public TextView textViewConsumeLabel;
		public TextView suggestFood;
	}

	@Override
	protected void updateMessageDot() {
		super.updateMessageDot();
		// hasNewMessages decides whether the dot shows; INVISIBLE rather than GONE keeps the
		// header layout steady.
		if (mInstance.hasNewMessages()) {
			mImgDot.setVisibility(View.VISIBLE);
		} else {
			mImgDot.setVisibility(View.INVISIBLE);
		}
	}

}
