/*
 * Shows one event's detail screen. It loads the event from the server, then fills the labels,
 * header image, web-rendered content, the attend and favorite buttons, and a paged comment list
 * inside a pull-to-refresh scroll view. onResume starts the load each time the screen returns. The
 * detail response already carries the first comment page, and pull gestures call
 * getActivityCommentList to replace or append later pages. The detail load sets mJoinCount and
 * mRemainCount, and later changes adjust them locally without a reload: the attend screen's result
 * and the cancel-registration response. A Handler closes the refresh spinner, either two seconds
 * after a pull or at once when a detail response arrives.
 */
package com.solbeno.chaofood.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.constants.MemberFavoriteType;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshScrollView;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;
import com.solbeno.chaofood.widget.NoScrollListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for a single event identified by the "id" intent extra. The activity is the click
 * listener for each header, favorite, attend and comment control registered in onCreate.
 */
public class DetailActivitysActivity extends BaseActivity implements View.OnClickListener{
	private View mImgDot;
	private TextView mName;
	private TextView mAttend;
	private WebView mWebview;
	private TextView  mTime;
	private TextView mActivityContent;
	private NetworkImageView mActivityLogoImg;
	private TextView  mTextViewLabel;
	private TextView  mTextViewAddress;
	private TextView  mTextViewMoney;
	private TextView  mTextViewJoinEndTime;
	private TextView  mTextViewJoinCount;
	private TextView  mTextViewRemainCount;
	/**
	 * Event id from the intent extra, sent with the detail, comment page, favorite,
	 * cancel-registration and share requests and passed to the attend and comment screens.
	 */
	private String mId;
	private ImageView mImageViewCollection;
	private RelativeLayout mLayoutRoot;
	private PullToRefreshScrollView mPullToRefreshScrollView;
	private NoScrollListView mCommentListView;
	private ActivityDetailAdapter mActivityDetailAdapter;
	private ArrayList<Comment> mCommentList = new ArrayList<Comment>();
	/**
	 * True when the next comment page should replace the list (pull-down), false when it should be
	 * appended (pull-up).
	 */
	private boolean mIsUpdate = true;
	/**
	 * Server lastPage flag, written by the detail load and by each comment page, and checked
	 * before a pull-up requests more.
	 */
	private boolean mIsLastPage = false;
	/**
	 * Comment page to request next; reset to 1 by pull-down and by every detail load, since the
	 * detail response already holds the first page.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * True while the star shows the favorited icon; decides whether a tap un-favorites or
	 * favorites, and changes only after the server reports success.
	 */
	private boolean mIsCollection;
	/**
	 * Request code for the attend screen; results under it adjust the counts locally instead of
	 * reloading.
	 */
	private static final int REQUEST_CODE_ATTEND_ACTIVITY = 0;
	/**
	 * When true the attend button offers cancelling registration and a tap asks for confirmation;
	 * when false a tap opens the attend screen.
	 */
	private boolean mActivityYes;
	/**
	 * Lets message 1 of mHandler scroll to the top only once.
	 */
	private boolean mIsFirst = true;
	private int mJoinCount = 0;
	private int mRemainCount = 0;
	private int mActivityStatus = 0;
	/**
	 * Registration terms text from the detail response, forwarded unchanged to the attend screen.
	 */
	private String mJoinTerm = null;
	private CircleImageView mPersonalEnterImg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		mPersonalEnterImg = (CircleImageView) findViewById(R.id.personal_enter_img);
		mPersonalEnterImg.setOnClickListener(this);
		mImgDot = findViewById(R.id.message_dot);
		mId = getIntent().getStringExtra("id");
		TextView title = (TextView) findViewById(R.id.common_title);
		ImageView right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.share_btn);
		right_img.setOnClickListener(this);
		mActivityLogoImg = (NetworkImageView) findViewById(R.id.activity_logo);
		title.setText(R.string.actual_activity);
		findViewById(R.id.back).setOnClickListener(this);

		// 收藏
		mImageViewCollection = (ImageView) findViewById(R.id.star);
		// Starts as not favorited until the detail response sets the real state.
		mImageViewCollection.setImageResource(R.drawable.food_save_normal);
		mImageViewCollection.setOnClickListener(this);
		
		// 名称大布局
		mName = (TextView) findViewById(R.id.name);
		mLayoutRoot= (RelativeLayout) findViewById(R.id.layoutRoot);
		// 活动标签
		mTextViewLabel= (TextView) findViewById(R.id.textViewLabel);
		// 活动地址
		mTextViewAddress= (TextView) findViewById(R.id.textViewAddress);
		// 报名截至时间
		mTextViewJoinEndTime= (TextView) findViewById(R.id.textViewJoinEndTime);
		// 参与人数
		mTextViewJoinCount= (TextView) findViewById(R.id.textViewJoinCount);
		// 剩余名额
		mTextViewRemainCount= (TextView) findViewById(R.id.textViewRemainCount);

		// 活动时间
		mTime = (TextView) findViewById(R.id.time);
		// 活动费用
		mTextViewMoney= (TextView) findViewById(R.id.textViewMoney);
		// 活动内容
		mWebview = (WebView) findViewById(R.id.activity_content);
		mWebview.getSettings().setDefaultTextEncodingName("utf-8");
		// JavaScript is enabled for the server-hosted content page that loadNetData loads by URL.
		mWebview.getSettings().setJavaScriptEnabled(true);
		
		// 评论列表
		mCommentListView = (NoScrollListView) findViewById(R.id.pull_listView);
		mCommentListView.setFocusable(false);
		// 空视图
		View emptyView = findViewById(R.id.empty_view);
		// The empty view is shown while the adapter reports no comments.
		mCommentListView.setEmptyView(emptyView);
		// 滚动大列表
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView1);
		// Pull-down asks for page 1 and replaces the comments; pull-up appends the next page
		// unless the last page was reached. Each request path queues message 0 after 2000 ms,
		// because getActivityCommentList does not end the refresh itself.
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mIsUpdate = true;
				mPageNum = 1;
				getActivityCommentList();
				mHandler.sendEmptyMessageDelayed(0, 2000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				mIsUpdate = false;
				// At the last page no request is made and message 0 is sent immediately, so the
				// spinner closes at once.
				if(mIsLastPage){
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				}else{
					// Incremented before the request, so after a detail load set page 1 the first
					// pull-up asks for page 2.
					mPageNum++;
					getActivityCommentList();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}

			}
		});
		mActivityDetailAdapter = new ActivityDetailAdapter();
		mCommentListView.setAdapter(mActivityDetailAdapter );
		// 我来参加
		mAttend = (TextView) findViewById(R.id.attend);
		mAttend.setOnClickListener(this);
		// 评论输入框赋值事件
		findViewById(R.id.start_comment).setOnClickListener(this);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to this screen, so the avatar, message dot and loadData are
		// refreshed after coming back from the attend, comment or profile screens.
		VolleyHelper.loadImageByNetworkImageView(App.mUser.headPic, mPersonalEnterImg, R.drawable.default_user_icon);
		updateMessageDot();
		loadData();
	}
	
	@Override
	protected void updateMessageDot() {
		super.updateMessageDot();
		// The dot uses INVISIBLE rather than GONE, so hiding it keeps its place in the layout.
		if(mInstance.hasNewMessages()){
			mImgDot.setVisibility(View.VISIBLE);
		}else{
			mImgDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void loadNetData() {
		// Fetches the detail of event mId for the current member and rebuilds every part of the
		// screen from one response.
		showProgress();
		VolleyHelper.getActivityDetail(mContext, mId, App.mUser.memberId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Drops any pending delayed stop message and ends the refresh directly, since this
				// response refreshes the whole screen.
				mHandler.removeMessages(0);
				mPullToRefreshScrollView.onRefreshComplete();
                if(isSuccess(response)){
                	// 设置活动内容
                	JSONObject content = response.optJSONObject("content");
                	mIsLastPage = content.optBoolean("lastPage");
                	// 设置活动名称
                	mActivityName = content.optString("name","");
					mName.setText(mActivityName);
					// 设置活动标签
					mTextViewLabel.setText("标签："+Util.checkNetString(content.optString("category",""),""));
					// 活动地址
					mTextViewAddress.setText("活动地点："+Util.checkNetString(content.optString("address",""),""));
					// 费用金额
					int money = content.optInt("money",0);
					// Zero or a negative amount is shown as free; otherwise the price per person
					// is shown.
					if(money>0){
						mTextViewMoney.setText("活动费用：￥"+money+"/人");
					}else{
						mTextViewMoney.setText("活动费用："+"免费");
					}
					// 设置活动时间
					mTime.setText("活动时间：" + TimeUtil.longFormat4(content.optLong("startTime"))+"至"+TimeUtil.longFormat4(content.optLong("endTime")));
					// 设置活动报名截至时间
					mTextViewJoinEndTime.setText("报名截止：" + TimeUtil.longFormat4(content.optLong("joinEndTime")));
					// 设置参加人数  剩余名额
					int joinedNum = content.optInt("joinedNum",0);
					int planNum = content.optInt("planNum",0);
					mTextViewJoinCount.setText(joinedNum+"");
					// Remaining places are planNum minus joinedNum; e.g. planNum 20 and joinedNum
					// 12 show 12 joined and 8 remaining.
					mTextViewRemainCount.setText((planNum-joinedNum)+"");
					mJoinCount= joinedNum;
					mRemainCount = planNum - joinedNum;
					// Copy of the remaining places, used only in the share link.
					surplusJoinedNum = mRemainCount;
					mActivityUrl = content.optString("picUrl");
					VolleyHelper.loadImageByNetworkImageView(mActivityUrl,mActivityLogoImg, R.drawable.default_img_preview);
					// The content area loads a server page for this event id rather than HTML
					// carried in the response.
					String urlStr = "http://203.0.113.10:8087/share/activiy/activityContentHtm"+"?id="+mId;
					mWebview.loadUrl(urlStr);
					// Stores the negation of the response's activityYes field; when the stored
					// value is true the button shows the un-attend text and a tap asks to cancel.
					mActivityYes = !content.optBoolean("activityYes");
					if(mActivityYes){
						mAttend.setText(R.string.i_unattend);
					}else{
						mAttend.setText(R.string.i_attend);
					}
					mActivityStatus = content.optInt("activityStatu");
					// Statuses 3, 4 and 5 grey the button, disable clicks and set activityIsEnd to
					// 1 for the share link; any other status keeps the text chosen above.
					switch (mActivityStatus) {
					case 3:
						mAttend.setText("报名截止");
						mAttend.setBackgroundColor(Color.rgb(200, 200, 200));
						mAttend.setClickable(false);
						activityIsEnd = 1;
						break;
					case 4:
						mAttend.setText("报名结束");
						mAttend.setBackgroundColor(Color.rgb(200, 200, 200));
						mAttend.setClickable(false);
						activityIsEnd = 1;
						break;
					case 5:
						mAttend.setText("活动结束");
						mAttend.setBackgroundColor(Color.rgb(200, 200, 200));
						mAttend.setClickable(false);
						activityIsEnd = 1;
						break;

					default:
						break;
					}
					// Same negation for yesCollection: a true stored value shows the focused star
					// and makes the next tap un-favorite.
					mIsCollection = !content.optBoolean("yesCollection");
					if(mIsCollection){
						mImageViewCollection.setImageResource(R.drawable.food_save_focus);
					}else{
						mImageViewCollection.setImageResource(R.drawable.food_save_normal);
					}
					JSONObject commentList = content.optJSONObject("commentList");
					JSONArray contentArray = commentList.optJSONArray("items");
					// The comment list is replaced, not appended, and paging restarts at 1 so the
					// next pull-up requests page 2.
					mCommentList.clear();
					mPageNum = 1;
					for(int i = 0;i<contentArray.length();i++){
						JSONObject comment = contentArray.optJSONObject(i);
						Comment newComment = new Comment();
						newComment.content = comment.optString("content", "");
						newComment.date  = TimeUtil.longFormat3(comment.optLong("createTime",0));
						newComment.name = comment.optString("memberName", "");
						newComment.imgUrl = comment.optString("headPic", "");
						newComment.memberId = comment.optString("memberId", "");
						mCommentList.add(newComment);
					}
					mActivityDetailAdapter.notifyDataSetChanged();
					mJoinTerm = content.optString("joinTerm", "");
                }
			}
		}, errorListener);
	}
	/**
	 * Requests page mPageNum of size mPageSize for this event. On success it clears the list first
	 * when mIsUpdate is set, then appends the items, updates mIsLastPage and refreshes the
	 * adapter; the spinner is closed by mHandler's message 0.
	 */
	public void getActivityCommentList(){
		showProgress();
		VolleyHelper.getActivityCommentList(mContext, mPageNum,mPageSize,mId,new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
                if(isSuccess(response)){
                	JSONObject content = response.optJSONObject("content");
                	JSONArray items = content.optJSONArray("items");
                	if(mIsUpdate){
						mCommentList.clear();
					}
					mIsLastPage = content.optBoolean("lastPage");
					for(int i = 0; i< items.length(); i++){
						JSONObject item = items.optJSONObject(i);
						Comment newComment = new Comment();
						newComment.content = item.optString("content", "");
						newComment.date  = TimeUtil.longFormat3(item.optLong("createTime",0));
						newComment.name = item.optString("memberName", "");
						newComment.imgUrl = item.optString("headPic", "");
						newComment.memberId = item.optString("memberId", "");
						mCommentList.add(newComment);
					}
					mActivityDetailAdapter.notifyDataSetChanged();
                }
			}
		}
		,errorListener);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled child screen leaves the counts and buttons
		// unchanged.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_ATTEND_ACTIVITY:
				// A missing activityYes extra keeps the current value.
				mActivityYes = data.getBooleanExtra("activityYes",
						mActivityYes);
				if (mActivityYes) {
					mAttend.setText(R.string.i_unattend);
				} else {
					mAttend.setText(R.string.i_attend);
				}
				int signCount = data.getIntExtra("signCount", 0);
				// The returned sign count moves places from remaining to joined; e.g. 8 remaining
				// and 12 joined with signCount 2 become 6 and 14.
				mRemainCount = mRemainCount - signCount;
				mJoinCount = mJoinCount + signCount;
				mTextViewJoinCount.setText(mJoinCount+"");
				mTextViewRemainCount.setText(mRemainCount+"");
				break;
			// 101 is the request code used when opening the comment screen; on success loadData
			// runs again so the new comment appears.
			case 101:
				loadData();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Data for one comment row, with the date already formatted as text through
	 * TimeUtil.longFormat3.
	 */
	class Comment {
		public String content;
		public String date;
		public String name;
		public String imgUrl;
		public String memberId;
	}

	/**
	 * Message 0 ends the pull-to-refresh animation; message 1 scrolls to the top only while
	 * mIsFirst is still set.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 停止刷新
				mPullToRefreshScrollView.onRefreshComplete();
				break;
			case 1:
				if (mIsFirst) {
					mPullToRefreshScrollView.getRefreshableView()
							.smoothScrollTo(0, 0);
				}
				mIsFirst = false;
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Binds mCommentList to the comment list; getItem and getItemId both return the position
	 * itself.
	 */
	class ActivityDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCommentList.size();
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
			final CommentHolder holder;
			// New rows are inflated once and their subviews cached in the tag; recycled rows reuse
			// the cached holder.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_item, parent, false);
				holder = new CommentHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.user_icon = (CircleImageView) convertView.findViewById(R.id.user_icon);
				convertView.setTag(holder);
			}else{
				holder = (CommentHolder) convertView.getTag();
			}

			Comment comment = mCommentList.get(position);
			// Decoded for the row only, so a redrawn row decodes the name as received.
			String name = comment.name;
			try {
                name = URLDecoder.decode(comment.name,"utf-8");
				holder.name.setText(name);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Copied into finals so each avatar click opens the profile of the member in this row;
			// the listener is replaced on every bind, so recycled rows point at their new member.
			// If decoding throws, the name passed on is the raw one.
			final String memberId = comment.memberId;
			final String  memberName = name;
			holder.user_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChaoPersonalInfoActivity.class);
					intent.putExtra("name", memberName);
					intent.putExtra("userId", memberId);
					mActivity.startActivity(intent);
				}
			});
			holder.date.setText(comment.date);
			holder.content.setText(comment.content);
			// The stored headPic is passed through Util.getImgNetUrl before loading, with the
			// default icon as placeholder.
			String imageUrl = Util.getImgNetUrl(comment.imgUrl);
			// 加载头像
			VolleyHelper.loadImageByNetworkImageView(imageUrl, holder.user_icon, R.drawable.default_user_icon);
	        
	        convertView.setOnClickListener(new View.OnClickListener() {
	        			
	        			@Override
	        			public void onClick(View v) {
	        			}
	        		});
			return convertView;
		}
	}

	/**
	 * Cached subviews of one comment row, stored as the row view's tag.
	 */
	private static class CommentHolder {
		public TextView name;
		public TextView date;
		public TextView content;
		public CircleImageView user_icon;
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Favorite toggle: the current mIsCollection picks the un-favorite or favorite call, and
		// icon and flag change only on a successful response.
		case R.id.star:
			if (mIsCollection) {
				showProgress();
				VolleyHelper.postMemberUnFavorite(mContext,
						MemberFavoriteType.ACTIVITY, mId, App.mUser.memberId,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									mIsCollection = false;
									ToastUtils.showShort(mContext, "取消收藏成功");
									mImageViewCollection.setImageResource(R.drawable.food_save_normal);
								}
							}
						}, errorListener);
			} else {
				showProgress();
				VolleyHelper.postMemberFavorite(mContext,
						MemberFavoriteType.ACTIVITY, mId, App.mUser.memberId,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									mIsCollection = true;
									ToastUtils.showShort(mContext, "收藏成功");
									mImageViewCollection.setImageResource(R.drawable.food_save_focus);
								}
							}
						}, errorListener);
			}
			break;
		case R.id.start_comment:
			Intent intent = new Intent(mContext,
					CommentActivity.class);
			intent.putExtra("id", mId);
			startActivityForResult(intent, 101);
			break;
		case R.id.attend:
			// When not registered, opens the attend screen with the remaining places and joinTerm;
			// its result returns under REQUEST_CODE_ATTEND_ACTIVITY.
			if (!mActivityYes) {
				// 添加活动参与者
				Intent attendIntent = new Intent();
				attendIntent.setClass(mContext, AttendActivity.class);
				attendIntent.putExtra("activityId", mId);
				// 剩余人数
				attendIntent.putExtra("remainCount", mRemainCount);
				attendIntent.putExtra("joinTerm", mJoinTerm);
				startActivityForResult(attendIntent, REQUEST_CODE_ATTEND_ACTIVITY);
			} else {
				// Cancelling registration needs confirmation; only the positive button sends the
				// request.
				AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
				build.setMessage("确定要取消活动报名吗？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										showProgress();
										VolleyHelper.unjoinActivity(mContext,
												mId, App.mUser.memberId,
												new Response.Listener<JSONObject>() {
													@Override
													public void onResponse(JSONObject response) {
														if (isSuccess(response)) {
															ToastUtils
																	.showShort(
																			mContext,
																			"取消报名成功");
															mAttend.setText(R.string.i_attend);
															mActivityYes = false;
															 // The response content is the number of places
															 // released; e.g. 14 joined and 6 remaining with
															 // content 2 become 12 and 8.
															 int unJoinCount = response.optInt("content", 0);
															 mRemainCount = mRemainCount+unJoinCount;
															mJoinCount = mJoinCount - unJoinCount;
															 mTextViewJoinCount.setText(mJoinCount+"");
															 mTextViewRemainCount.setText(mRemainCount+"");
														}
													}
												}, errorListener);
									}
								})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								 dialog.dismiss();
							}
						});
				build.show();
			}
			break;
		case R.id.back:
			finish();
			break;
		case R.id.right_img:
			// 分享
			String shareUrl = "http://203.0.113.10:8087/share/activiy/shareActivityHtm"+"?activityId="+ mId + "&memberId=" + App.mUser.memberId+"&surplusJoinedNum="+surplusJoinedNum+"&activityIsEnd="+activityIsEnd;
			String shareContent = "我在天下潮人客户端上分享了" + mActivityName + "活动，小伙伴们快来一起参加！点击查看更多" + shareUrl;
			AppUtil.showShare(false, null, false, mContext,
					mActivityName, shareUrl, 
					mActivityUrl // 分享链接图片路径
					,
					shareContent, mLayoutRoot);
			break;
		case R.id.personal_enter_img:
			// The avatar in the header opens the member's own screen.
			mActivity.startActivity(new Intent(mContext, MyActivity.class));
			break;
		default:
			break;
		}
	}
	/**
	 * Header image URL from the last detail load, also used as the share image.
	 */
	private String mActivityUrl;
	/**
	 * Remaining places copied from the last detail load, for the share link.
	 */
	private int surplusJoinedNum = 0;
	/**
	 * Starts at 0 and is set to 1 once a loaded status was 3, 4 or 5; sent in the share link.
	 */
	private int activityIsEnd = 0;
	/**
	 * Event name from the last detail load, used as the share title and in the share text.
	 */
	private String mActivityName;
}
