/*
 * Shows the signed-in user's profile page. onResume first fills the name, picture and introduction
 * from the shared App.mUser, then calls loadData. The getMyInfo response writes the decoded name,
 * picture, title, gender and description back into App.mUser and refreshes the counters. After
 * every response, successful or not, updateAwards rebuilds one icon per entry of
 * App.mUser.mAchieveList; tapping an unearned icon starts AchievementTestActivity, and
 * onActivityResult marks the matching Achieve as earned on a pass. The message icon is toggled on
 * resume and whenever DatabaseHelper reports an added notification or message.
 */
package com.solbeno.chaofood.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.AchievementTestActivity;
import com.solbeno.chaofood.activity.MessageManagerActivity;
import com.solbeno.chaofood.activity.MyActivitysActivity;
import com.solbeno.chaofood.activity.MyCommentActivity;
import com.solbeno.chaofood.activity.MyConcernedPeopleActivity;
import com.solbeno.chaofood.activity.MyFansActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.activity.PersonalInfoModifyActivity;
import com.solbeno.chaofood.activity.SettingActivity;
import com.solbeno.chaofood.data.Achieve;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 我的
 * 
 * 
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds one inflated award_item view per achievement; updateAwards empties and refills it.
	 */
	private LinearLayout mAwardContent;
	/**
	 * Shows collectionNum plus activityNum from the last successful response.
	 */
	private TextView mCollectionNum;
	private final static int REQUEST_CODE_CHOOSE_PERSONAL_IMAGE = 1;
	private CircleImageView mCircleImageView;
	private ImageView mImageViewMessage;
	private String imageName;
	private TextView mLoginName;
	private TextView mFanNum;
	/**
	 * Raw fans value from the response, shown through Util.checkNetString with "0" as the
	 * fallback.
	 */
	private String mFans;
	private HorizontalScrollView mHorizontalScrollView;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	/**
	 * headPic from the last successful response, also copied into App.mUser.headPic.
	 */
	private String mHeadPic;
	private TextView mCareNum;
	private TextView mTextViewUserLevel;
	private TextView mTextViewIntroduce;

	/**
	 * Shared helper fetched in initView, so updateMessageStatus must not run before onCreateView
	 * has bound it.
	 */
	private DatabaseHelper mDatabaseHelper;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false, because the fragment manager adds the returned view to
		// the container itself.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_my, container, false);

		initView(view);
		return view;
	}

	void initView(View view) {
		mDatabaseHelper = DatabaseHelper.getInstance(mContext);
		// Both callbacks ignore their arguments and only recheck whether unread messages exist.
		mDatabaseHelper.setOnMessageDataAddListener(new DatabaseHelper.OnDataAddListener() {
			@Override
			public void onDatabaseNotificationAddListener(int type, String id,
					String picUrl, String name, String content, String date,
					int hasRead) {
				updateMessageStatus();
			}

			@Override
			public void onDatabaseMessageAddListener(String conversationId,
					String date, String message, String url, String name,
					String sendId, String receiveId, int hasRead) {
				updateMessageStatus();
			}
		});

		// Every view registered here with this listener is routed by its id through onClick.
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.my_collection).setOnClickListener(this);
		view.findViewById(R.id.my_comment).setOnClickListener(this);
		view.findViewById(R.id.info_modify).setOnClickListener(this);
		view.findViewById(R.id.setting).setOnClickListener(this);
		view.findViewById(R.id.my_activity).setOnClickListener(this);
		mCollectionNum = (TextView) view.findViewById(R.id.collection_num);
		mImageViewMessage = (ImageView) view.findViewById(R.id.imageViewMessage);
		mImageViewMessage.setOnClickListener(this);
		mTextViewUserLevel = (TextView) view.findViewById(R.id.user_level);

		mLoginName = (TextView) view.findViewById(R.id.user_name);
		mFanNum = (TextView) view.findViewById(R.id.fans_num);

		mCareNum = (TextView) view.findViewById(R.id.care_num);
		view.findViewById(R.id.care_layout).setOnClickListener(this);
		view.findViewById(R.id.fans_layout).setOnClickListener(this);

		mCircleImageView = (CircleImageView) view.findViewById(R.id.user_icon);
		mTextViewIntroduce = (TextView) view.findViewById(R.id.user_introduce);

		mHorizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.award_horizontal_listview);
		mAwardContent = (LinearLayout) view.findViewById(R.id.award_content);
	}

	/**
	 * Chooses the highlighted icon when the database reports new messages and the plain one
	 * otherwise; mDatabaseHelper and mImageViewMessage must already be bound.
	 */
	public void updateMessageStatus() {
		if (mDatabaseHelper.hasNewMessages()) {
			mImageViewMessage.setImageResource(R.drawable.message);
		} else {
			mImageViewMessage.setImageResource(R.drawable.message_nor);
		}
	}

	/**
	 * Fills the views from App.mUser first, so something shows before loadData returns. The
	 * description is shown as kept there, already decoded by loadNetData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Util.getImgNetUrl turns the stored headPic into the address to load, with the default
		// icon as the placeholder.
		String imageUrl = Util.getImgNetUrl(App.mUser.headPic);
		VolleyHelper.loadImageByNetworkImageView(imageUrl, mCircleImageView,
				R.drawable.default_user_icon);
		mLoginName.setText(App.mUser.loginName);
		if (Util.isEmptyString(App.mUser.description)) {
			mTextViewIntroduce.setText(R.string.user_introduce_default);
		} else {
			mTextViewIntroduce.setText(App.mUser.description);
		}
		updateMessageStatus();
		// The values set above stay on screen until a response replaces them.
		loadData();
	}

	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getMyInfo(mContext, App.mUser.memberId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// On a failed response none of the fields change, but updateAwards below
						// still runs with the list App.mUser already holds.
						if (isSuccess(response)) {
							JSONObject content = response.optJSONObject("content");
							mFans = content.optString("fans", "0");
							mHeadPic = content.optString("headPic");
							String level = content.optString("title",
									"");
							// Stays null if the decode throws, and that null is then stored in
							// App.mUser and shown.
							String loginName = null;
							try {
								// memberName arrives URL-encoded; for example "a+b%20c" decodes to
								// "a b c".
								loginName = URLDecoder.decode(
										content.optString("memberName", ""), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// reversalFans feeds the care counter, with "0" used when the key is
							// missing.
							String careNum = content.optString("reversalFans", "0");

							// Example: collectionNum 3 and activityNum 2 show "5"; a missing key
							// counts as 0.
							int collectionNum = content.optInt(
									"collectionNum", 0)
									+ content.optInt("activityNum", 0);
							mCollectionNum.setText(collectionNum + "");

							App.mUser.loginName = loginName;
							App.mUser.headPic = mHeadPic;
							App.mUser.sex = content.optString("gender", "0");
							App.mUser.title = level;
							mTextViewUserLevel.setText(level);
							try {
								// The description goes through Util.checkNetString with "" as the
								// fallback, then is URL-decoded, and the decoded text is what
								// onResume shows next time.
								App.mUser.description = URLDecoder.decode(
										Util.checkNetString(content.optString(
												"description", ""), ""),
										"utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (Util.isEmptyString(App.mUser.description)) {
								mTextViewIntroduce
										.setText(R.string.user_introduce_default);
							} else {
								mTextViewIntroduce.setText(App.mUser.description);
							}
							mFanNum.setText(Util.checkNetString(mFans, "0"));

							mLoginName.setText(loginName);
							mCareNum.setText(Util.checkNetString(careNum, "0"));

							String imageUrl = Util.getImgNetUrl(mHeadPic);
							VolleyHelper.loadImageByNetworkImageView(imageUrl,
									mCircleImageView,
									R.drawable.default_user_icon);
						}
						// Placed outside the success check, so the award row is rebuilt even when
						// the request is not successful.
						updateAwards();
					}

				}, errorListener);
	}

	/**
	 * Clears the row before adding, so repeated responses never duplicate icons. Each icon loads
	 * iconUrl when the achievement is earned and iconUrlGrey otherwise, with 0 as the placeholder.
	 */
	private void updateAwards() {
		mAwardContent.removeAllViews();
		for (int i = 0; i < App.mUser.mAchieveList.size(); i++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.award_item, null, false);
			NetworkImageView awardIcon = (NetworkImageView) view.findViewById(R.id.award_icon);
			// The index is captured rather than the Achieve, so a tap reads whatever entry sits at
			// that position in the list at tap time.
			final int position = i;
			awardIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Achieve achieve = App.mUser.mAchieveList.get(position);
					// An earned achievement only shows a toast. An unearned one starts the test
					// with its testId and iconUrl, and the result comes back under
					// REQUEST_CODE_AWARD_TEST.
					if (achieve.getYes) {
						ToastUtils.showShort(mContext, "您已经获得该勋章！");
					} else {
						Intent intent = new Intent(mContext,
								AchievementTestActivity.class);
						intent.putExtra("testId", achieve.testId);
						intent.putExtra("iconUrl", achieve.iconUrl);
						startActivityForResult(intent, REQUEST_CODE_AWARD_TEST);
					}
				}
			});
			String imageUrl;
			Achieve achieve = App.mUser.mAchieveList.get(i);
			if (achieve.getYes) {
				imageUrl = Util.getImgNetUrl(achieve.iconUrl);
			} else {
				imageUrl = Util.getImgNetUrl(achieve.iconUrlGrey);
			}
			VolleyHelper.loadImageByNetworkImageView(imageUrl, awardIcon, 0);
			mAwardContent.addView(view);
		}
	}

	@Override
	public void onClick(View view) {
		// Ids not listed below fall through with no action.
		switch (view.getId()) {
		case R.id.back:
			// Finishes the host activity, not just this fragment.
			mActivity.finish();
			break;
		case R.id.my_collection:
			startActivity(new Intent(mContext, MySaveActivity.class));
			break;
		case R.id.my_comment:
			startActivity(new Intent(mContext, MyCommentActivity.class));
			break;
		case R.id.my_activity:
			startActivity(new Intent(mContext, MyActivitysActivity.class));
			break;
		case R.id.imageViewMessage:
			startActivity(new Intent(mContext, MessageManagerActivity.class));
			break;

		case R.id.care_layout:
			startActivity(new Intent(mContext, MyConcernedPeopleActivity.class));
			break;
		case R.id.fans_layout:
			startActivity(new Intent(mContext, MyFansActivity.class));
			break;
		case R.id.info_modify:
			startActivity(new Intent(mContext, PersonalInfoModifyActivity.class));
			break;
		case R.id.setting:
			startActivity(new Intent(mContext, SettingActivity.class));
			break;

		}

	}
	
	/**
	 * onActivityResult compares against this value to recognise award test results.
	 */
	private static final int REQUEST_CODE_AWARD_TEST = 0x0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
		// Only a "pass" extra of true changes state. Example: pass true with testId 7 sets getYes
		// on the first Achieve whose testId is 7, while a missing testId reads as -1. The icon
		// keeps its grey image until updateAwards runs again.
		if (requestCode == REQUEST_CODE_AWARD_TEST) {
			if (data != null) {
				boolean pass = data.getBooleanExtra("pass", false);
				if (pass) {
					int testId = data.getIntExtra("testId", -1);
					for (Achieve achieve : App.mUser.mAchieveList) {
						if (achieve.testId == testId) {
							achieve.getYes = true;
							break;
						}
					}
				}
			}
		}
	}
}
