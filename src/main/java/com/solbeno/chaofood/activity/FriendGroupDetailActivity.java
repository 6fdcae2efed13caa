/*
 * Shows a group's detail screen: a header filled from the network, and three tabs over three
 * topic-list pages in a ViewPager, with a sliding indicator under the tabs. Tab clicks in onClick
 * and page swipes in onPageSelected both call doAnimation and then update mCurPos, which keeps the
 * indicator, the checked radio button and the visible page in step. loadNetData asks for the
 * detail of the group named by the "id" extra. parseNetworkData then writes the reply's fields
 * into the header views. The write-topic button opens PublishTopicActivity with the same id.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.TopicListFragment;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FriendGroupDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Index of the tab the indicator was last moved to. Each slide animation starts from this
	 * index, so it must be updated only after doAnimation has been called.
	 */
	private int mCurPos = 0;
	private View mIndicator;
	private ViewPager mViewPager;
	/**
	 * The length of this array sets how many radio buttons and fragments onCreate builds and the
	 * adapter's page count. Adding a tab needs an id here and a matching case in onClick.
	 */
	private int[] labels = { R.id.label1, R.id.label2, R.id.label3 };
	private String mId;
	private ChildAdapter mChildAdapter;
	/**
	 * Built once in onCreate and indexed like labels; the adapter hands out these same fragment
	 * instances.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	private ArrayList<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendgroup_detail);
		// getData from intent
		mId = getIntent().getStringExtra("id");
		// init view and data
		ImageView right = (ImageView) findViewById(R.id.right_img);
		right.setImageResource(R.drawable.write_topic);
		right.setOnClickListener(this);
		((TextView) findViewById(R.id.common_title))
				.setText(R.string.friend_group_title);

		findViewById(R.id.back).setOnClickListener(this);
		mIndicator = findViewById(R.id.iv_indicator);
		// After the clears the loop leaves exactly one radio button and one fragment per label
		// index, so list index, tab index and page index all match.
		mRadioButtonList.clear();
		mFragmentList.clear();
		for (int i = 0; i < labels.length; i++) {
			RadioButton radio = (RadioButton) findViewById(labels[i]);
			radio.setOnClickListener(this);
			mRadioButtonList.add(radio);
			// Each page gets its own TopicListFragment built with the argument 1 and is given its
			// tab index i.
			TopicListFragment frg = new TopicListFragment(1);
			frg.setLabelIndex(i);
			mFragmentList.add(frg);
		}

		mChildAdapter = new ChildAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(mChildAdapter);
		// A swipe slides the indicator from the old page to the new one, records the new index and
		// checks the matching radio button, so the tab row follows the pager.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				doAnimation(mIndicator, mCurPos, index,
						mIndicator.getMeasuredWidth());
				mCurPos = index;
				mRadioButtonList.get(mCurPos).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Runs the label1 branch of onClick, which animates from 0 to 0 (no visible move) and
		// shows page 0. The RadioButton click also checks the first tab.
		findViewById(labels[0]).performClick();

		loadData();
	}

	@Override
	public void loadNetData() {
		// Sends the group id and the current user's memberId. The error listener is empty, so
		// after a failure the header keeps whatever the layout shows.
		VolleyHelper.getCircleDetail(mContext,mId,App.mUser.memberId,new Response.Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				// The header is filled only when isSuccess accepts the reply and it carries a
				// "content" object. Other replies are ignored.
				if (isSuccess(response)) {
					 JSONObject content = response.optJSONObject("content");
					 if (content != null) {
						 parseNetworkData(content);
					 }
				}
			}
			 
		 }, new Response.ErrorListener() {
	 			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}
	
	/**
	 * Each text is read with optString, defaulting to "", and passed through Util.checkNetString
	 * with a "" fallback, so a missing key shows empty text. Numeric fields such as memberNum come
	 * back in string form.
	 */
	private void parseNetworkData(JSONObject content) {
		TextView textViewName = (TextView) findViewById(R.id.group_name);
		textViewName.setText(Util.checkNetString(content.optString("name", ""), ""));
		TextView textViewMember = (TextView) findViewById(R.id.group_member);
		textViewMember.setText(Util.checkNetString(content.optString("memberNum", ""), ""));
		TextView textViewTopic = (TextView) findViewById(R.id.group_topic);
		textViewTopic.setText(Util.checkNetString(content.optString("topicNum", ""), ""));
		CircleImageView imageViewOwnerIcon = (CircleImageView) findViewById(R.id.group_owner_icon);
		// optString without a default gives "" for a missing headPic. The drawable argument goes
		// along with the URL for the owner icon.
		VolleyHelper.loadImageByNetworkImageView(
    			Util.getImgNetUrl(content.optString("headPic")), imageViewOwnerIcon, R.drawable.group_owner_icon);
		TextView textViewOwnerId = (TextView) findViewById(R.id.group_owner_id);
		textViewOwnerId.setText(Util.checkNetString(content.optString("createrId", ""), ""));
		TextView textViewOwnerName = (TextView) findViewById(R.id.group_owner_name);
		textViewOwnerName.setText(Util.checkNetString(content.optString("circleMember", ""), ""));
		
	}
	
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.right_img:
			Intent create_topic_intent = new Intent();
			create_topic_intent
					.setClass(mContext, PublishTopicActivity.class);
			// Passes the group id so the publish screen gets the same id that loaded this screen.
			create_topic_intent.putExtra("id", mId);
			startActivity(create_topic_intent);
			break;
		// Example: mCurPos is 0 and label3 is tapped. The indicator slides from 0 to 2×width and
		// mCurPos becomes 2. setCurrentItem(2) then fires onPageSelected(2), whose doAnimation
		// runs from 2 to 2 and holds the indicator in place.
		case R.id.label1:
			doAnimation(mIndicator, mCurPos, 0, mIndicator.getMeasuredWidth());
			mCurPos = 0;
			mViewPager.setCurrentItem(mCurPos);
			break;

		case R.id.label2:
			doAnimation(mIndicator, mCurPos, 1, mIndicator.getMeasuredWidth());
			mCurPos = 1;
			mViewPager.setCurrentItem(mCurPos);
			break;
		case R.id.label3:
			doAnimation(mIndicator, mCurPos, 2, mIndicator.getMeasuredWidth());
			mCurPos = 2;
			mViewPager.setCurrentItem(mCurPos);
			break;
		default:
			break;
		}
	}

	/**
	 * 平移动画
	 * 
	 * @param view
	 * @param oldPosition
	 * @param position
	 * @param width
	 */
	public void doAnimation(View view, int oldPosition, int position, int width) {
		// Shifts the view along X only, from oldPosition×width to position×width. With a width of
		// 120 px, going from tab 1 to tab 2 moves from 120 to 240. Offsets are measured from the
		// laid-out position, so each step is one indicator width.
		TranslateAnimation animation = new TranslateAnimation(oldPosition
				* width, position * width, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		// The animation does not move the view's layout position. Fill-after keeps the indicator
		// drawn at the end offset once the 200-unit linear run finishes.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Serves the prebuilt fragments by position. The page count is tied to labels, not to the list
	 * size.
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
			return labels.length;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter
			// reports a data change, so the pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Delegates to the state adapter, which reuses or recreates the fragment, then logs
			// the position.
			Fragment f = (Fragment) super
					.instantiateItem(container, position);
			Log.e("minrui", "position=" + position);
			return f;
		}
	}
}
