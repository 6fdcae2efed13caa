/*
 * Shows a paged list of restaurants in one of three modes set by displayType: the whole city with
 * sort, keyword and restaurant-type filters, the current member's collection, or another user's
 * collection. Search, the sort labels, the type popup, pull-down and pull-up set the page number,
 * the replace-or-append flag and the filter fields, then call loadData. loadNetData sends the
 * request for the current mode, and parseResponse turns the reply into Food rows for FoodAdapter.
 * Each reply or error also chooses between the list, a no-search-result view and a no-content
 * view. A successful city page also refetches the restaurant types that fill the popup.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.AddResturantActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.bean.FoodTypeBean;
import com.solbeno.chaofood.data.FoodTypeAdapter;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshScrollView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.NoScrollListView;
import com.solbeno.chaofood.widget.RoundNetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliciousFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * One-based page to request; reset to 1 whenever the list is replaced, and moved up by one for
	 * each pull-up.
	 */
	private int mPageNum = 1;
	/**
	 * Rows per request, passed unchanged to every list call.
	 */
	private int mPageSize = 10;
	private int mSort = 0; // 0代表综合排序
	/**
	 * Set URL-encoded by refresh(String) and as typed by pull-down; null or empty counts as no
	 * keyword, which picks the no-content view over the no-result view.
	 */
	private String mKeyword = null; // 搜索关键字

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private NoScrollListView mNoScrollListView;
	private FoodAdapter mFoodAdapter;
	private ArrayList<Food> mFoodList = new ArrayList<Food>();
	private int mDisplayType = 0; // 0代表全部美食 1代表我的收藏 2代表他人收藏
	/**
	 * True makes parseResponse clear mFoodList before adding the page; false, set only by pull-up,
	 * appends the page instead.
	 */
	private boolean mIsUpdate = true;
	/**
	 * Taken from the reply's lastPage flag; once true, pull-up sends no request and only shows a
	 * toast.
	 */
	private boolean mIsLastPage = false;
	private RadioButton label0;
	private String[] mFoodsArray;
	private PopupWindow popupwindow;
	private View mPopupView;
	/**
	 * Type chosen in the popup and sent with city requests; null until a popup row is clicked.
	 */
	private String restaurantTypeId;
	private FoodTypeAdapter mFoodTypeAdapter;
	/**
	 * Sort tab ids in display order; mCurIndex indexes this array.
	 */
	private int[] labels = { R.id.label0, R.id.label1, R.id.label2,R.id.label3 };
	private EditText mEditTextSearch = null;
	private TextView mTextViewNoContent = null;
	private RelativeLayout mLayoutNoResult;
	private LinearLayout mLayoutNoContent;
	private ImageView mImageViewClear = null;
	private String mCityName = null;
	/**
	 * Index into labels of the tab clicked last; starting at 1, the click at the end of
	 * onCreateView selects label1 and so issues the first load with sort 2.
	 */
	private int mCurIndex = 1;
	// 采用Handler通知下拉刷新完成
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshScrollView.onRefreshComplete();
				break;
			}
		};
	};
	
	// 处理错误类型无网络和无内容
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Same rule as the reply handlers: with no rows, a non-empty keyword shows the
			// no-result layout and otherwise the no-content text; with rows, both are hidden, so a
			// failed later page keeps the shown rows.
			if (mFoodList.size() == 0) {
				if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
					mLayoutNoResult.setVisibility(View.VISIBLE);
					mLayoutNoContent.setVisibility(View.GONE);
				} else {
					mTextViewNoContent.setText("暂无内容");
					mLayoutNoResult.setVisibility(View.GONE);
					mLayoutNoContent.setVisibility(View.VISIBLE);
				}
			} else {
				mLayoutNoResult.setVisibility(View.GONE);
				mLayoutNoContent.setVisibility(View.GONE);
			}
			errorListener.onErrorResponse(error);
		}
	};
	/**
	 * Restaurant types, refilled by getRestaurantTypeList and read by position when a popup row is
	 * clicked.
	 */
	private List<FoodTypeBean> data = new ArrayList<FoodTypeBean>();
	/**
	 * Whose collection type 2 lists; null unless passed in or restored from the arguments.
	 */
	private String mUserId;

	/**
	 * Needed so the system can recreate the fragment; the fields then come from the arguments, if
	 * any, in onCreateView.
	 */
	public DeliciousFragment() {
	}

	/**
	 * 0 is all foods, 1 is my collection, 2 is another user's collection. Type 2 also needs a
	 * userId. A fragment the system recreates gets both back from the arguments in onCreateView.
	 */
	public DeliciousFragment(int displayType) {
		mDisplayType = displayType;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		setArguments(args);
	}

	/**
	 * Stores both values in the arguments as well as in the fields, so a recreated fragment lists
	 * the same user's collection.
	 */
	public DeliciousFragment(int displayType, String userId) {
		mDisplayType = displayType;
		mUserId = userId;
		Bundle args = new Bundle();
		args.putInt("displayType", displayType);
		args.putString("userId", userId);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments override the fields; a bundle without userId, as the one-argument
		// constructor builds, yields null, and a missing displayType reads as 0.
		if (getArguments() != null) {
			mDisplayType = getArguments().getInt("displayType");
			mUserId = getArguments().getString("userId");
		}
		View rootView = inflater.inflate(R.layout.delicious_food_fragment, null);
		// The right header image opens the add-restaurant screen through onClick.
		ImageView right = (ImageView) rootView.findViewById(R.id.right_img);
		right.setImageResource(R.drawable.location_icon_big_new);
		right.setOnClickListener(this);
		if (mDisplayType == 0) {// 全部美食中才显示
			rootView.findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
		}
		// Every tab gets this fragment as click listener; label0 is also kept in a field because
		// its text flips as the popup opens and closes.
		for (int i = 0; i < labels.length; i++) {
			if (i == 0) {
				label0 = (RadioButton) rootView.findViewById(labels[i]);
				label0.setOnClickListener(this);
			} else {
				RadioButton radio = (RadioButton) rootView.findViewById(labels[i]);
				radio.setOnClickListener(this);
			}
		}
		mFoodsArray = getResources().getStringArray(R.array.food_array);

		// 加载Popwindow
		// 定义一个popuwindow的布局
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		// This popup view is inflated once and reused by every PopupWindow that showPopuwindow
		// creates.
		ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);

		// Its rows arrive through addData from getRestaurantTypeList.
		mFoodTypeAdapter = new FoodTypeAdapter(mContext);
		listview.setAdapter(mFoodTypeAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes data, which getRestaurantTypeList refills only on
				// success, together with the popup's rows, so both hold the same entries.
				restaurantTypeId = data.get(position).id + "";
				refreshType();
				// Marks the chosen row; the reload keeps the current sort and keyword.
				mFoodTypeAdapter.setSelectItemIndex(position);
				if (popupwindow != null) {
					popupwindow.dismiss();
				}
			}
		});

		// 加载布局管理
		mEditTextSearch = (EditText) rootView.findViewById(R.id.editTextSearch);
		// The keyboard search action runs the same search as the search icon; other actions return
		// false so their default handling goes on.
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String keyword = v.getText().toString();
					Log.v("", "keyword = " + keyword);
					refresh(keyword);
					result = true;
				}
				return result;
			}
		});
		mEditTextSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the box has text; INVISIBLE rather than GONE
				// keeps its space in the layout.
				if (TextUtils.isEmpty(s.toString())) {
					mImageViewClear.setVisibility(View.INVISIBLE);
				} else {
					mImageViewClear.setVisibility(View.VISIBLE);
				}
			}
		});

		ImageView imageViewSearch = (ImageView) rootView.findViewById(R.id.imageViewSearch);
		imageViewSearch.setOnClickListener(this);
		mImageViewClear = (ImageView) rootView.findViewById(R.id.imageViewClear);
		mImageViewClear.setOnClickListener(this);

		mLayoutNoResult = (RelativeLayout) rootView.findViewById(R.id.layoutNoResult);
		mLayoutNoContent = (LinearLayout) rootView.findViewById(R.id.layoutNoContent);

		mPullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollView1);
		mNoScrollListView = (NoScrollListView) rootView.findViewById(R.id.pull_listView);
		// An empty header view; rows bind their own click listener with the Food they show, so the
		// header offset does not shift which restaurant a click opens.
		mNoScrollListView.addHeaderView(new View(mContext));
		mTextViewNoContent = (TextView) rootView.findViewById(R.id.textViewNoContent);
		mFoodAdapter = new FoodAdapter();
		mNoScrollListView.setAdapter(mFoodAdapter);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-down replaces the list: it restarts at page 1, asks for a fresh location
				// when a listener is set, and takes the keyword straight from the search box.
				mIsUpdate = true;
				mPageNum = 1;
				if (mRefreshLocationListener != null) {
					mRefreshLocationListener.refreshLocation();
				}
				mKeyword = mEditTextSearch.getText().toString();

				loadData();
				// 加载完后调用onRefreshComplete方法来告诉刷新完成（你必须手动同时调用此方法）
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-up appends, so parseResponse keeps the rows already held.
				mIsUpdate = false;
				if (mIsLastPage) {
					mHandler.sendEmptyMessage(0); // 加载完后调用onRefreshComplete方法来告诉刷新完成（你必须手动同时调用此方法）
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					// The page number is advanced before the request; a failed all-foods page
					// steps it back.
					mPageNum++;
					loadData();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}
		});
		// Clicking the saved tab issues the first load; with mCurIndex 0, as after label0 was
		// chosen, this click opens the type popup instead of loading.
		rootView.findViewById(labels[mCurIndex]).performClick();
		return rootView;
	}

	/**
	 * Like the other refresh entry points, this sets mIsUpdate and page 1 before loadData, so the
	 * reply replaces the list; it also stores the sort code, which the tabs give as 2, 4 or 5.
	 */
	public void refresh(int sort) {
		mSort = sort;
		mIsUpdate = true;
		mPageNum = 1;
		loadData();
	}

	/**
	 * Reloads page 1 with the restaurantTypeId the popup has just set.
	 */
	public void refreshType() {
		mIsUpdate = true;
		mPageNum = 1;
		loadData();
	}

	/**
	 * Encodes the keyword as UTF-8 form data, so "a b" is stored as "a+b"; an empty box gives an
	 * empty keyword and so an unfiltered reload. Only the city request sends it; the collection
	 * modes use it just to choose the empty view.
	 */
	public void refresh(String keyword) {
		try {
			mKeyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mIsUpdate = true;
		mPageNum = 1;
		loadData();
	}

	/**
	 * Binds mFoodList by position; getItem and getItemId both return the position itself, not the
	 * Food.
	 */
	class FoodAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFoodList.size();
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
			final FoodHolder holder;
			// Views are looked up once per inflated row and kept as a FoodHolder tag, then reused
			// when the ListView recycles that row.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.delicious_food_item, parent, false);
				holder = new FoodHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.radio = (TextView) convertView.findViewById(R.id.radio);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				holder.logo = (RoundNetworkImageView) convertView.findViewById(R.id.logo);
				convertView.setTag(holder);
			} else {
				holder = (FoodHolder) convertView.getTag();
			}
			final Food food = mFoodList.get(position);
			holder.name.setText(food.name);
			holder.radio.setText(food.score);
			holder.address.setText(food.address);
			// The distance gets a km suffix, so "1.2" shows as "1.2公里"; it is visible only when
			// App.mUser.isLocationCity is true and the list shows all foods.
			holder.distance.setText(food.distance + "公里");
			if (App.mUser.isLocationCity && mDisplayType == 0) {
				holder.distance.setVisibility(View.VISIBLE);
			} else {
				holder.distance.setVisibility(View.GONE);
			}
			holder.ratingBar.setRating(food.level);

			// A new listener on each bind captures this row's Food, so a recycled row opens the
			// restaurant it now shows; the seller screen starts from the host activity with
			// request code 101.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, FoodSellerActivity.class);
					intent.putExtra("restaurantId", food.restaurantId);
					intent.putExtra("seller", food.name);
					mActivity.startActivityForResult(intent, 101);
				}
			});

			VolleyHelper.loadImageByNetworkImageView(food.picUrl, holder.logo, R.drawable.default_food_item);
			return convertView;
		}
	}

	/**
	 * Row views cached in the row's tag so getView skips findViewById on reuse.
	 */
	private static class FoodHolder {
		public TextView name;
		private TextView radio;
		public TextView address;
		public TextView distance;
		public RatingBar ratingBar;
		public RoundNetworkImageView logo;
	}

	@Override
	public void loadNetData() {
		// Each mode shows the progress indicator and sends one request. Only the city request
		// carries sort, keyword, type and city; both collection modes call getMyCollectionFood,
		// type 1 with the member's id and type 2 with mUserId.
		if (mDisplayType == 0) {
			// 全部美食

			showProgress();
			VolleyHelper.getCityResturantList(mContext, mPageNum, mPageSize, App.mUser.memberId, App.mUser.cityId,
					App.mUser.isLocationCity, mSort, mKeyword, restaurantTypeId, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {

						Log.i("devlog1","getCityResturantList");
							// A reply that is not a success on a later page steps the page back: a
							// failed page 3 returns mPageNum to 2, so the next pull-up asks for 3
							// again.
							if (isSuccess(response)) {
								parseResponse(response);
								getRestaurantTypeList();
							} else if (mPageNum > 1) {
								mPageNum--;
							}
							// Decided from the whole held list after parsing, which can overrule
							// parseResponse's choice made from this page alone: an empty last page
							// on a full list hides both empty views.
							if (mFoodList.size() == 0) {
								if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
									mLayoutNoResult.setVisibility(View.VISIBLE);
									mLayoutNoContent.setVisibility(View.GONE);
								} else {
									mTextViewNoContent.setText("暂无内容");
									mLayoutNoResult.setVisibility(View.GONE);
									mLayoutNoContent.setVisibility(View.VISIBLE);
								}
							} else {
								mLayoutNoResult.setVisibility(View.GONE);
								mLayoutNoContent.setVisibility(View.GONE);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						Log.i("devlog1","VolleyError:"+error.getMessage());
						// A failed pull-up leaves the page number where it was, so the next one
						// asks again; the empty views, the loading dialog and the error toast are
						// handled as for the other lists.
						if (mPageNum > 1) {
							mPageNum--;
						}
						mErrorListener.onErrorResponse(error);
						}
					});

		} else if (mDisplayType == 1) {
			// 我的收藏
			showProgress();
			VolleyHelper.getMyCollectionFood(mContext, mPageNum, mPageSize, App.mUser.memberId,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// A reply that is not a success leaves the page number and the list
							// unchanged and only resets the empty views.
							if (isSuccess(response)) {
								parseResponse(response);
							}
							if (mFoodList.size() == 0) {
								if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
									mLayoutNoResult.setVisibility(View.VISIBLE);
									mLayoutNoContent.setVisibility(View.GONE);
								} else {
									mTextViewNoContent.setText("暂无内容");
									mLayoutNoResult.setVisibility(View.GONE);
									mLayoutNoContent.setVisibility(View.VISIBLE);
								}
							} else {
								mLayoutNoResult.setVisibility(View.GONE);
								mLayoutNoContent.setVisibility(View.GONE);
							}
						}
					}, mErrorListener);
		} else if (mDisplayType == 2) {
			// 他人收藏
			showProgress();
			// Handled as type 1, but asks for the collection of mUserId.
			VolleyHelper.getMyCollectionFood(mContext, mPageNum, mPageSize, mUserId, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (isSuccess(response)) {
						parseResponse(response);
					}
					if (mFoodList.size() == 0) {
						if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
							mLayoutNoResult.setVisibility(View.VISIBLE);
							mLayoutNoContent.setVisibility(View.GONE);
						} else {
							mTextViewNoContent.setText("暂无内容");
							mLayoutNoResult.setVisibility(View.GONE);
							mLayoutNoContent.setVisibility(View.VISIBLE);
						}
					} else {
						mLayoutNoResult.setVisibility(View.GONE);
						mLayoutNoContent.setVisibility(View.GONE);
					}
				}
			}, mErrorListener);
		}
	}

	/**
	 * Ends the refresh indicator at once, then clears the list only when mIsUpdate asks for a
	 * replacement. Each item becomes a Food with defaults for missing keys: empty strings, level 0
	 * and score "0.0"; the picture URL and the score first pass through Util.adjustUrl and
	 * Util.checkNetString.
	 */
	private void parseResponse(JSONObject response) {

		mPullToRefreshScrollView.onRefreshComplete();
		if (mIsUpdate) {
			mFoodList.clear();
		}

		JSONObject content = response.optJSONObject("content");
		// A missing lastPage reads as false, so pull-up keeps asking for pages.
		mIsLastPage = content.optBoolean("lastPage");
		JSONArray items = content.optJSONArray("items");

		// This choice sees only the new page; the reply handlers then recheck it against the full
		// list.
		if (items.length() == 0) {
			if (mKeyword != null && !TextUtils.isEmpty(mKeyword)) {
				mLayoutNoResult.setVisibility(View.VISIBLE);
				mLayoutNoContent.setVisibility(View.GONE);
			} else {
				mTextViewNoContent.setText("暂无内容");
				mLayoutNoResult.setVisibility(View.GONE);
				mLayoutNoContent.setVisibility(View.VISIBLE);
			}
		} else {
			mLayoutNoResult.setVisibility(View.GONE);
			mLayoutNoContent.setVisibility(View.GONE);
		}

		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			Food food = new Food();
			food.name = item.optString("name", "");
			food.restaurantId = item.optString("restaurantId", "");
			food.level = item.optInt("level", 0);
			food.distance = item.optString("distance", "");
			food.picUrl = Util.adjustUrl(item.optString("picUrl", ""));
			food.address = item.optString("address", "");
			food.score = Util.checkNetString(item.optString("score", "0.0"), "0.0");
			mFoodList.add(food);
		}
		// One notify after the loop redraws the list once per page.
		mFoodAdapter.notifyDataSetChanged();
	}

	// 列表中的餐厅项
	class Food {
		/**
		 * Values are kept as strings from the reply, except level, which drives the rating bar.
		 */
		public String name;
		public String distance;
		public int level;
		public String restaurantId;
		public String picUrl;
		public String address;
		public String score;
	}


	/**
	 * Replaces the list with its first page.
	 */
	public void update() {
		mIsUpdate = true;
		mPageNum = 1;
		loadData();
	}

	/**
	 * Stored only to hand to the add-restaurant screen; null until set.
	 */
	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	@Override
	public void onClick(View v) {
		// Sort tabs store their index in mCurIndex and reload with their own code (label1 2,
		// label2 4, label3 5); label0 only opens or closes the type popup and flips its arrow
		// text.
		switch (v.getId()) {
		case R.id.right_img:// 跳转至添加餐厅
			Intent addResturantIntent = new Intent(mContext, AddResturantActivity.class);
			addResturantIntent.putExtra("cityName", mCityName);
			startActivity(addResturantIntent);
			break;
		case R.id.imageViewSearch:
			String keyword = mEditTextSearch.getText().toString();
			Log.v("", "keyword = " + keyword);
			refresh(keyword);
			break;
		case R.id.imageViewClear:
			// Emptying the box only hides the clear icon through the text watcher; the list keeps
			// its last keyword until the next search or pull-down.
			mEditTextSearch.setText("");
			break;
		case R.id.label1: {
			mCurIndex = 1;
			mSort = 2;
			refresh(mSort);
		}
			break;
		case R.id.label2: {
			mCurIndex = 2;
			mSort = 4;
			refresh(mSort);
		}
			break;
		case R.id.label3: {
			mCurIndex = 3;
			mSort = 5;
			refresh(mSort);
		}
			break;
		case R.id.label0: {
			mCurIndex = 0;
			label0.setText("美食分类\ufe40");
			showPopuwindow(v);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Like update(), this replaces the list with its first page, for the city now in App.mUser.
	 */
	public void setCityId() {
		mIsUpdate = true;
		mPageNum = 1;
		loadData();
	}

	/**
	 * A second click on label0 while the popup shows closes it. Otherwise a new window wraps the
	 * same popup view; being focusable and having a background lets an outside touch or back press
	 * dismiss it, and the dismiss listener restores the tab's text.
	 */
	public void showPopuwindow(View clickView) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
			return;
		}
		popupwindow = new PopupWindow(mPopupView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		// Drops below the clicked tab, shifted 100 pixels to the left.
		popupwindow.showAsDropDown(clickView, -100, 0);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				label0.setText("美食分类︿");
			}
		});

	}

	/**
	 * 获取餐厅类型
	 */
	private void getRestaurantTypeList() {
		// The success path refills the shared list and hands that same list to the adapter; until
		// then, and after a failure, both keep the entries the popup shows.
		VolleyHelper.getRestaurantTypeList(mContext,new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The list is cleared only on a success reply; each element is mapped to
						// FoodTypeBean by Gson from its JSON text, and if the content array cannot
						// be read the adapter still receives the cleared, empty list.
						if (isSuccess(response)) {
							data.clear();
							JSONArray content = null;
							try {
								content = response.getJSONArray("content");
								Log.i("devlog","content:"+content.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (content != null) {
								JSONObject jsonItem = null;
								for (int i = 0; i < content.length(); i++) {
									try {
										jsonItem = content.getJSONObject(i);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									Gson gson = new Gson();
									if (jsonItem != null) {
										FoodTypeBean bean = gson.fromJson(
												jsonItem.toString(), FoodTypeBean.class);
										data.add(bean);
									}
								}
							}
							mFoodTypeAdapter.addData(data);
						}
					}
				}, mErrorListener);
	}
}
