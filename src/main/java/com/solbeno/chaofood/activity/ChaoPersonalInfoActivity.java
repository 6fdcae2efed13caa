/*
 * Shows another member's profile and lets the signed-in member follow or message them. onCreate
 * binds the views and click handlers, hides the follow and message buttons when the profile is the
 * viewer's own, then calls loadData. loadNetData fills the name, title, introduction, counts,
 * gender-based labels, follow state, avatar and award badges from one response. That response also
 * sets mIsFans, mName, mHead and mGender. onClick reads these fields to toggle following and to
 * open related screens for mUserId, so values are defaults until the response arrives.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.BaseFragment;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 潮人个人资料
 */
public class ChaoPersonalInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextViewCareNum; // 关注人数
	private TextView mTextViewFansNum; // 粉丝人数
	private TextView mTextViewCollectionNum; // 收藏数量
	private TextView mTextViewMyComment; // 他的评论
	private TextView mTextViewMyActivity; // 她的活动
	private Button mCareBtn;

	private CircleImageView mPersonalEnterImg;
	private View mImgDot;

	private int mCurPos = 0;
	private View mIndicator;

	private LinearLayout mAwardContent;
	private CircleImageView mUserIcon;
	private TextView mUserName;
	private TextView mTextViewLevel;
	private TextView mTextViewIntroduce;
	private int labels[] = new int[] { R.id.label1, R.id.label2, R.id.label3,
			R.id.label4 };

	private ViewPager mViewPager;

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ChildAdapter mChildAdapter;
	private String mName;
	private ImageView mRight;

	/**
	 * One award badge parsed from the expert array; getYes decides whether updateAwards loads
	 * iconUrl or the grey iconUrlGrey.
	 */
	class AwardData {
		public boolean getYes;
		public String iconUrl;
		public String name;
		public String iconUrlGrey;
	}

	private ArrayList<AwardData> mAwardList = new ArrayList<AwardData>();
	private TextView mUserFrom;
	private String mUserId; // 该页面的主人用户id
	private boolean mIsFans; // 是否关注过
	private String mHead;
	/**
	 * Pronoun used in the titles of the following, fans and collection screens; stays "Ta" unless
	 * the response reports gender 1 or 2.
	 */
	private String mGender = "Ta";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chao_person_info);

		mPersonalEnterImg = (CircleImageView) findViewById(R.id.personal_enter_img);
		mPersonalEnterImg.setOnClickListener(this);
		mImgDot = findViewById(R.id.message_dot);

		// Null when the launching intent has no userId extra; the own-profile check below tests
		// for null before comparing.
		mUserId = getIntent().getStringExtra("userId");
		mUserIcon = (CircleImageView) findViewById(R.id.user_icon);
		mTextViewLevel = (TextView) findViewById(R.id.user_level);
		mTextViewIntroduce = (TextView) findViewById(R.id.user_introduce);

		mRight = (ImageView) findViewById(R.id.imageViewMessage);
		mRight.setImageResource(R.drawable.chaoren_message);
		findViewById(R.id.back).setOnClickListener(this);
		mRight.setOnClickListener(this);
		mIndicator = findViewById(R.id.iv_indicator);

		mAwardContent = (LinearLayout) findViewById(R.id.award_content);
		mUserName = (TextView) findViewById(R.id.user_name);

		mCareBtn = (Button) findViewById(R.id.care_him);
		mCareBtn.setOnClickListener(this);
		mTextViewCareNum = (TextView) findViewById(R.id.care_num);
		mTextViewFansNum = (TextView) findViewById(R.id.fans_num);
		mTextViewCollectionNum = (TextView) findViewById(R.id.collection_num);
		mTextViewMyComment = (TextView) findViewById(R.id.my_comment);
		mTextViewMyActivity = (TextView) findViewById(R.id.my_activity);
		mTextViewMyComment.setOnClickListener(this);
		mTextViewMyActivity.setOnClickListener(this);
		findViewById(R.id.care_layout).setOnClickListener(this);
		findViewById(R.id.fans_layout).setOnClickListener(this);
		findViewById(R.id.my_collection).setOnClickListener(this);

		// Own profile: following or messaging oneself is hidden, INVISIBLE so the buttons keep
		// their layout space.
		if (mUserId != null && mUserId.equals(App.mUser.memberId)) {
			mCareBtn.setVisibility(View.INVISIBLE);
			mRight.setVisibility(View.INVISIBLE);
		}
		loadData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the signed-in member's avatar each time the screen comes back to the front, not
		// just once in onCreate.
		VolleyHelper.loadImageByNetworkImageView(App.mUser.headPic,
				mPersonalEnterImg, R.drawable.default_user_icon);
		updateMessageDot();
	}

	@Override
	protected void updateMessageDot() {
		super.updateMessageDot();
		// The dot is shown only while mInstance reports new messages, and hidden otherwise.
		if (mInstance.hasNewMessages()) {
			mImgDot.setVisibility(View.VISIBLE);
		} else {
			mImgDot.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void loadNetData() {
		showProgress();
		// Sends both the viewer's memberId and the profile's mUserId; the yesFans flag in the
		// reply gives the viewer's initial follow state.
		VolleyHelper.getCircleUserInfo(mContext, App.mUser.memberId, mUserId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A non-success reply leaves every view at its layout default and the
						// shared fields unset.
						if (isSuccess(response)) {
							JSONObject content = response
									.optJSONObject("content");

							mIsFans = content.optBoolean("yesFans");
							mName = content.optString("memberName", "");
							Util.checkNetString(content
									.optString("regionName", ""), "");
							mUserName.setText(mName);

							String title = Util.checkNetString(content
									.optString("title", ""), "");
							mTextViewLevel.setText(title);

							String description = Util.checkNetString(content
									.optString("description", ""), "");
							// An empty description shows the default introduction; otherwise the
							// text is URL-decoded as UTF-8, e.g. "a+b%21" becomes "a b!".
							if (Util.isEmptyString(description)) {
								mTextViewIntroduce
										.setText(R.string.user_introduce_default);
							} else {
								try {
									description = URLDecoder.decode(description,
											"UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								mTextViewIntroduce.setText(description);
							}

							// reversalFans fills the following count and fans the fans count; a
							// missing key shows 0 rather than leaving the field blank.
							mTextViewCareNum.setText(""
									+ content.optInt("reversalFans", 0));
							mTextViewFansNum
									.setText("" + content.optInt("fans", 0));
							mTextViewCollectionNum.setText(""
									+ content.optInt("collectionNum", 0));

							// Gender code 0 gives Ta, 1 gives 他, 2 gives 她, each also relabelling
							// the comment and activity entries; any other value keeps the previous
							// pronoun and the layout labels.
							String gender = content.optString("gender", "");
							if (gender != null) {
								if (gender.equals("0")) {
									mGender = "Ta";
									mTextViewMyComment.setText("Ta的评论");
									mTextViewMyActivity.setText("Ta的活动");
								} else if (gender.equals("1")) {
									mGender = "他";
									mTextViewMyComment.setText("他的评论");
									mTextViewMyActivity.setText("他的活动");
								} else if (gender.equals("2")) {
									mGender = "她";
									mTextViewMyComment.setText("她的评论");
									mTextViewMyActivity.setText("她的活动");
								}
							}

							// 是否已经关注过了
							if (mIsFans) {
								mCareBtn.setText("已关注");
							}
							mHead = content.optString("headPic");
							VolleyHelper.loadImageByNetworkImageView(mHead,
									mUserIcon, R.drawable.default_user_icon);

							// Each expert entry becomes an AwardData appended to mAwardList, and
							// updateAwards then rebuilds the badge row from the whole list.
							JSONArray experts = content.optJSONArray("expert");
							if (experts != null) {
								for (int i = 0; i < experts.length(); i++) {
									JSONObject expert = experts
											.optJSONObject(i);
									AwardData achieve = new AwardData();
									achieve.name = expert
											.optString("name", "");
									achieve.getYes = expert
											.optBoolean("getYes");
									achieve.iconUrl = expert
											.optString("iconUrl");
									achieve.iconUrlGrey = expert
											.optString("iconUrlGrey");
									mAwardList.add(achieve);
								}
							}
							updateAwards();
						}
					}
				}, errorListener);
	}

	/**
	 * Pager adapter over mFragmentList; returning POSITION_NONE makes the pager treat every page
	 * as changed on notifyDataSetChanged, so all pages are recreated.
	 */
	class ChildAdapter extends FragmentStatePagerAdapter {
		public ChildAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The cast requires every fragment in mFragmentList to be a BaseFragment, or paging
			// throws ClassCastException.
			BaseFragment f = (BaseFragment) super.instantiateItem(container,
					position);
			Log.e("minrui", "position=" + position);
			return f;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.back:
			finish();
			break;
		case R.id.care_him: // 操作关注/取消关注
			// mIsFans picks follow versus unfollow; it and the button text flip only on a success
			// reply, so a failed request leaves both as they were.
			if (!mIsFans) {
				showProgress();
				VolleyHelper.carePeople(mContext, App.mUser.memberId, mUserId,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									mIsFans = true;
									ToastUtils.showShort(mContext, "关注成功");
									mCareBtn.setText("已关注");

								}
							}
						}, errorListener);
			} else {
				showProgress();
				VolleyHelper.unCarePeople(mContext, App.mUser.memberId,
						mUserId, new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									mIsFans = false;
									ToastUtils.showShort(mContext, "取消关注成功");
									mCareBtn.setText("关注");
								}
							}
						}, errorListener);
			}

			break;
		// The list screens open for the viewed user, titled with mGender, e.g. "他关注的人" when the
		// reply had gender 1.
		case R.id.care_layout: { // 他关注的人
			Intent intent = new Intent(mContext,
					MyConcernedPeopleActivity.class);
			intent.putExtra("memberId", mUserId);
			intent.putExtra("title", mGender + "关注的人");
			startActivity(intent);
			break;
		}
		case R.id.fans_layout: { // 他的粉丝
			Intent intent = new Intent(mContext, MyFansActivity.class);
			intent.putExtra("memberId", mUserId);
			intent.putExtra("title", mGender + "的粉丝");
			startActivity(intent);
			break;
		}
		case R.id.my_collection: {// 他的收藏
			Intent intent = new Intent(mContext, MySaveActivity.class);

			intent.putExtra("displayType", 2);
			intent.putExtra("memberId", mUserId);
			intent.putExtra("title", mGender + "的收藏");
			startActivity(intent);
			break;
		}
		case R.id.my_comment: { // 进入他的评论
			Intent intent = new Intent(mContext, MyCommentActivity.class);
			intent.putExtra("memberId", mUserId);
			// The title reuses the gender-specific label that loadNetData set on the entry.
			intent.putExtra("title", mTextViewMyComment.getText().toString());
			startActivity(intent);
			break;
		}
		case R.id.my_activity: { // 进入他的活动
			Intent intent = new Intent(mContext, MyActivitysActivity.class);
			intent.putExtra("memberId", mUserId);
			intent.putExtra("title", mTextViewMyActivity.getText().toString());
			startActivity(intent);
			break;
		}
		// mName and mHead stay null until the profile reply arrives, so tapping earlier sends null
		// name and icon extras.
		case R.id.imageViewMessage: {
			Intent intent = new Intent(mContext, MessageDetailActivity.class);
			intent.putExtra("id", mUserId);
			intent.putExtra("name", mName);
			intent.putExtra("icon", mHead);
			startActivity(intent);
			break;
		}
		case R.id.personal_enter_img:
			// Opens the signed-in member's own screen, not the viewed profile.
			mActivity.startActivity(new Intent(mContext, MyActivity.class));
			break;

		}
	}

	/**
	 * Slides v horizontally from slot oldPos to slot newPos, each slot width pixels wide, over 200
	 * ms at constant speed, holding the end position; e.g. oldPos 0, newPos 2, width 120 moves
	 * from x 0 to x 240.
	 */
	public void doAnimation(View v, int oldPos, int newPos, int width) {
		TranslateAnimation anim = new TranslateAnimation(oldPos * width, newPos
				* width, 0, 0);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(200);
		anim.setFillAfter(true);
		v.startAnimation(anim);
	}

	/**
	 * Rebuilds the badge row from scratch: removing the old views first keeps repeated calls from
	 * stacking duplicate rows, then one award_item is inflated per AwardData, loading the coloured
	 * icon when getYes is true and the grey one otherwise.
	 */
	private void updateAwards() {
		mAwardContent.removeAllViews();
		for (int i = 0; i < mAwardList.size(); i++) {
			View itemView = LayoutInflater.from(mContext).inflate(
					R.layout.award_item, null, false);
			NetworkImageView icon = (NetworkImageView) itemView
					.findViewById(R.id.award_icon);

			AwardData achieve = mAwardList.get(i);
			String imgUrl;
			if (achieve.getYes)
				imgUrl = Util.getImgNetUrl(achieve.iconUrl);
			else
				imgUrl = Util.getImgNetUrl(achieve.iconUrlGrey);
			VolleyHelper.loadImageByNetworkImageView(imgUrl, icon, 0);
			mAwardContent.addView(itemView);
		}

	}

}
