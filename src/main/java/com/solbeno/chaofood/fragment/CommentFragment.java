/*
 * Shows a member's restaurant comments as a paged, pull-to-refresh list. onCreateView resets
 * paging and wires the pull listeners, which set mPageNo and mIsUpDate before calling
 * loadCommentData. Its response handler either replaces or extends mCommentList and refreshes
 * MyCommentAdapter, while mErrorListener rolls the page back. Each row nests a horizontal image
 * strip fed by its own CommentImageAdapter, and tapping an image opens a gallery. mHandler's
 * message 0 closes the refresh indicator; it is posted three seconds after each pull as a fallback
 * to the success path.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.solbeno.chaofood.activity.CommentLargeImageActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.ViewUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与我相关的用户评论
 * 
 */
public class CommentFragment extends BaseFragment {

	private int mType = 0;
	private PullToRefreshListView mPullToRefreshListView = null;
	private MyCommentAdapter mCommentAdapter = null;
	private List<Comment> mCommentList = null;
	/**
	 * 1-based page to request next; raised before a pull-up request and lowered again when that
	 * request fails, never below 1.
	 */
	private int mPageNo = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Set from the server's lastPage flag; once true, pull-up shows a toast instead of sending a
	 * request.
	 */
	private boolean mIsLastPage = false;
	/**
	 * True makes the next successful response replace mCommentList (pull-down); false makes it
	 * append (pull-up).
	 */
	private boolean mIsUpDate = true;

	/**
	 * Id of the member whose comments are fetched; set by either constructor and overwritten from
	 * the arguments when they exist.
	 */
	private String mMemberId = null;

	/**
	 * Shown when the list is empty after a response or an error, and hidden otherwise.
	 */
	private View viewNocontent;

	public CommentFragment() {
		// Needs App.mUser to be set; without an id argument the fragment lists the current user's
		// comments. One the system recreates gets its id back from the arguments in onCreateView.
		mMemberId = App.mUser.memberId;
	}

	/**
	 * The id also goes into the arguments so that a fragment the system recreates can restore it.
	 */
	public CommentFragment(String memberId) {
		mMemberId = memberId;
		Bundle args = new Bundle();
		args.putString("memberId", memberId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (getArguments() != null) {
			mMemberId = getArguments().getString("memberId");
		}
		View view = inflater.inflate(R.layout.comment_fragment, null);
		mCommentList = new ArrayList<>();
		// A recreated view starts its new list from the first page again.
		mPageNo = 1;
		mIsLastPage = false;
		mCommentAdapter = new MyCommentAdapter();
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
		mPullToRefreshListView.setAdapter(mCommentAdapter);
		viewNocontent = view.findViewById(R.id.textViewNoContent);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 and clears the last-page flag, so pull-up works
				// again after a refresh.
				mPageNo = 1;
				mIsLastPage = false;
				mIsUpDate = true;
				loadCommentData();
				// Closes the indicator after three seconds even if no successful response arrives
				// to close it.
				mHandler.sendEmptyMessageDelayed(0, 3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// At the last page nothing is requested, and the indicator is closed at once.
				if (mIsLastPage) {
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, R.string.already_last_page);
				} else {
					mIsUpDate = false;
					// The page is advanced before the request, and a failed request steps it back.
					mPageNo++;
					loadCommentData();
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}
			}
		});
		loadData();
		return view;
	}

	/**
	 * Requests page mPageNo of PAGE_SIZE comments for mMemberId; what the response does depends on
	 * the mIsUpDate and mPageNo values the caller set.
	 */
	private void loadCommentData() {
		showProgress();
		VolleyHelper.findMemberCommentPage(mContext, mPageNo, PAGE_SIZE, mMemberId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					// Clearing only after a successful response keeps the old rows on screen if a
					// refresh fails.
					if (mIsUpDate) {
						mCommentList.clear();
					}
					mPullToRefreshListView.onRefreshComplete();
					JSONObject content = response.optJSONObject("content");
					// A missing lastPage counts as more pages to come.
					mIsLastPage = content.optBoolean("lastPage", false);
					JSONArray array = content.optJSONArray("items");
					if (array != null && array.length() > 0) {
						int length = array.length();
						for (int i = 0; i < length; i++) {
							JSONObject item = array.optJSONObject(i);
							if (item != null) {
								Comment comment = new Comment();
								comment.content = item.optString("content", "");
								comment.memberName = item.optString("memberName", "");
								comment.createTime = item.optLong("createTime", 0);
								comment.score = item.optInt("score", 0);
								comment.restaurantName = item.optString("restaurantName", "");
								comment.restaurantId = item.optString("restaurantId", "");
								comment.price = item.optString("price", "");
								comment.recommentFood = item.optString("specialFood", "");
								// pic holds comma-separated image paths, so "a.jpg,b.jpg" becomes
								// two entries; an empty value leaves pic null and the row hides
								// its image strip.
								String pic = item.optString("pic", "");
								if (!Util.isEmptyString(pic)) {
									comment.pic = TextUtils.split(pic, ",");
								}
								mCommentList.add(comment);
							}
						}
					}
					mCommentAdapter.notifyDataSetChanged();
				} else if (mPageNo > 1) {
					mPageNo--;
				}
				// Runs after both success and failure, so the empty view always matches the list.
				if (mCommentList.size() == 0) {
					viewNocontent.setVisibility(View.VISIBLE);
				} else {
					viewNocontent.setVisibility(View.INVISIBLE);
				}
			}
		}, mErrorListener);
	}

	/**
	 * BaseFragment's fetch hook; here it loads the current page.
	 */
	@Override
	public void loadNetData() {
		loadCommentData();
	}

	/**
	 * One parsed comment; loadCommentData fills each field with an empty string or zero when the
	 * server omits it.
	 */
	class Comment {
		String content = null;

		String memberName = null;

		long createTime = 0;

		int score = 0;

		String[] pic = null;

		String restaurantName = null;

		String restaurantId = null;

		String price = null; // 价格

		String recommentFood = null; // 推荐菜
	}

	/**
	 * Message 0 ends the pull-to-refresh animation; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				CommentFragment.this.mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	class MyCommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCommentList.size();
		}

		/**
		 * Returns the position rather than the Comment; rows read mCommentList directly.
		 */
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
			ViewHolder holder;
			// A new row builds a holder with its own image adapter and a 10 dp divider, and keeps
			// the holder as the view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.my_comment_item, parent, false);
				holder = new ViewHolder();
				holder.mTextViewShopName = (TextView) convertView.findViewById(R.id.textViewShopName);
				holder.mTextViewCommentTime = (TextView) convertView.findViewById(R.id.textViewCommentTime);
				holder.mRatingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
				holder.mTextViewComment = (TextView) convertView.findViewById(R.id.textViewComment);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.recommentFood = (TextView) convertView.findViewById(R.id.recomment_food);
				holder.listView = (HorizontalListView) convertView.findViewById(R.id.horizontalListView1);
				holder.imageAdapter = new CommentImageAdapter();
				holder.listView.setAdapter(holder.imageAdapter);
				holder.listView.setDividerWidth((int) ViewUtil.dip2px(mContext, 10));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rebound on every call so a recycled row opens its current restaurant
			holder.mTextViewShopName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks the comment up in the list at tap time, using the position bound in
					// this getView call.
					Comment comment = mCommentList.get(position);

					Intent intent = new Intent(mContext, FoodSellerActivity.class);
					intent.putExtra("restaurantId", comment.restaurantId);
					startActivity(intent);
					// Finishes the hosting activity after starting the seller page.
					getActivity().finish();
				}
			});
			Comment comment = mCommentList.get(position);
			if (Util.isEmptyString(comment.restaurantName)) {
				holder.mTextViewShopName.setText("");
			} else {
				holder.mTextViewShopName.setText(comment.restaurantName);
			}
			// score is an int, so the bar shows whole-number ratings only.
			holder.mRatingBar.setRating(comment.score);
			holder.mTextViewCommentTime.setText(TimeUtil.longFormat3(comment.createTime));
			if (Util.isEmptyString(comment.content)) {
				holder.mTextViewComment.setText("");
			} else {
				holder.mTextViewComment.setText(comment.content);
			}
			if (comment.pic != null && comment.pic.length > 0) {
				holder.listView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = holder.listView.getLayoutParams();
				// Sizes the strip to fit its images: 50 dp per image plus a 10 dp gap between
				// neighbours, matching the divider set above; three images give 3*50 + 2*10 = 170
				// dp, converted to pixels.
				params.width = (int) (ViewUtil.dip2px(mContext, 50) * comment.pic.length + ViewUtil.dip2px(mContext, 10)
						* (comment.pic.length - 1));
				holder.listView.setLayoutParams(params);
				// Swapping the array in the row's own adapter refreshes the strip of a reused row.
				holder.imageAdapter.setData(comment.pic);
			} else {
				holder.listView.setVisibility(View.GONE);
			}

			// Set even when price or recommended food is empty, so only the fixed text remains.
			holder.price.setText("￥" + comment.price + "/人");
			holder.recommentFood.setText("推荐菜：" + comment.recommentFood);
			return convertView;
		}

	}

	/**
	 * Caches one row's views plus its image adapter, so recycled rows skip both the lookups and
	 * the adapter creation.
	 */
	private static class ViewHolder {
		public TextView mTextViewShopName;
		public TextView mTextViewCommentTime;
		public RatingBar mRatingBar;
		public TextView mTextViewComment;
		public TextView price;
		public TextView recommentFood;
		public HorizontalListView listView;
		public CommentImageAdapter imageAdapter;
	}

	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A failed pull-up leaves the page number where it was, so the next one asks again.
			if (mPageNo > 1) {
				mPageNo--;
			}
			if (mCommentList.size() == 0) {
				viewNocontent.setVisibility(View.VISIBLE);
			} else {
				viewNocontent.setVisibility(View.INVISIBLE);
			}
			// Passes the error on to BaseFragment's errorListener after the page and the empty
			// view are updated.
			errorListener.onErrorResponse(volleyError);
		}
	};

	class CommentImageAdapter extends BaseAdapter {

		/**
		 * Image paths of the comment currently bound to this strip; null means no images.
		 */
		private String[] mImageUrlArray = null;

		public void setData(String[] picArray) {
			mImageUrlArray = picArray;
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.food_comment_image, parent, false);
			}
			// Rebound on every call so a recycled view opens its current image
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the whole gallery on tap: each path goes through Util.getImgNetUrl
					// and has "_thumb." replaced by ".", so a_thumb.jpg becomes a.jpg.
					ArrayList<String> imageUrlList = new ArrayList<String>();
					for (String imageUrl : mImageUrlArray) {
						imageUrl = Util.getImgNetUrl(imageUrl);
						imageUrl = imageUrl.replace("_thumb.", ".");
						imageUrlList.add(imageUrl);
					}

					Intent intent = new Intent(mContext, CommentLargeImageActivity.class);
					intent.putStringArrayListExtra("image_url_list", imageUrlList);
					// The tapped image's index tells the gallery where to start.
					intent.putExtra("current_item_index", position);
					startActivity(intent);
				}
			});
			String imageUrl = mImageUrlArray[position];
			// The strip loads each path as given, without the _thumb replacement used for the
			// gallery.
			imageUrl = Util.getImgNetUrl(imageUrl);

			// The cast relies on the food_comment_image layout having a NetworkImageView as its
			// root.
			NetworkImageView imageView = (NetworkImageView) convertView;

			VolleyHelper.loadImageByNetworkImageView(imageUrl, imageView, R.drawable.multi_food_default);
			return convertView;
		}
	}
}
