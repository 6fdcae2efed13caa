/*
 * Shows the user's (or another member's) saved items as two swipeable pages: DeliciousFragment
 * first, then ActivityFragment. Two radio tabs and a sliding indicator are kept in step with the
 * ViewPager, and mCurPos holds the shared current index. Tapping a tab animates the indicator and
 * moves the pager. Swiping moves the indicator and checks the matching tab. Results from request
 * codes 101 and 102 refresh page 0 and page 1.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.ActivityFragment;
import com.solbeno.chaofood.fragment.BaseFragment;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.utils.Util;

import java.util.ArrayList;

/** 我的收藏 */
public class MySaveActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index of the page and tab currently selected. It is read as the animation's start before
	 * being overwritten.
	 */
	private int mCurPos = 0;
	private View mIndicator;
	private ViewPager mViewPager;
	/**
	 * Tab radio ids in page order. Its length also sets the pager's page count, so it must match
	 * mFragmentList's size.
	 */
	private int[] labels = null; 
	private ArrayList<RadioButton> mRadioButtonList;
	private ArrayList<BaseFragment> mFragmentList;
	private ChildAdapter mChildAdapter;

	public MySaveActivity() {
		labels = new int[]{R.id.label1, R.id.label4};
		mFragmentList = new ArrayList<BaseFragment>();
		mRadioButtonList = new ArrayList<RadioButton>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_save);
		mIndicator = findViewById(R.id.iv_indicator);

		// Clears both lists so a repeated onCreate does not append a second set of tabs or pages.
		mRadioButtonList.clear();
		mFragmentList.clear();
		for(int i = 0; i < labels.length; ++i) {
			RadioButton radio = (RadioButton) findViewById(labels[i]);
			radio.setOnClickListener(this);
			mRadioButtonList.add(radio);
		}

		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.my_collection);
		// displayType defaults to 1 and is passed unchanged to both fragments.
		int displayType = getIntent().getIntExtra("displayType", 1);
		String memberId = getIntent().getStringExtra("memberId");
		if(Util.isEmptyString(memberId)){
			memberId = App.mUser.memberId;
		}else{
			if(!memberId.equals(App.mUser.memberId)){
				title.setText(getIntent().getStringExtra("title"));
			}
		}
		// Order matters: index 0 must be DeliciousFragment and index 1 ActivityFragment, because
		// onActivityResult casts by these positions.
		DeliciousFragment deliciousFragment = new DeliciousFragment(displayType, memberId);
		mFragmentList.add(deliciousFragment);
		ActivityFragment activityFragment = new ActivityFragment(displayType, memberId);
		mFragmentList.add(activityFragment);
		
		mChildAdapter = new ChildAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(mChildAdapter);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Animates from the old mCurPos before it is updated, so the indicator slides from
				// the previous tab.
				doAnimation(mIndicator, mCurPos, position, mIndicator.getMeasuredWidth());
				mCurPos = position;
				mRadioButtonList.get(mCurPos).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// Simulates a tap on the first tab so the indicator, mCurPos and pager start on page 0
		// through the same path as a user tap.
		findViewById(labels[0]).performClick();

		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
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
		// label4 is the second registered tab, so it maps to page 1, not page 3.
		case R.id.label4:
			doAnimation(mIndicator, mCurPos, 1, mIndicator.getMeasuredWidth());
			mCurPos = 1;
			mViewPager.setCurrentItem(mCurPos);
			break;
		default:
			break;
		}
	}

	class ChildAdapter extends FragmentStatePagerAdapter {
		public ChildAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pos) {
			return mFragmentList.get(pos);
		}

		@Override
		public int getCount() {
			// Two, from labels, so getItem only ever asks for indexes 0 and 1 of mFragmentList.
			return labels.length;
		}

		/**
		 * Returning POSITION_NONE makes every page count as changed, so notifyDataSetChanged
		 * rebuilds all pages rather than keeping old ones.
		 */
		@Override
		public int getItemPosition(Object object){
			// 防止刷新后adapter不刷新
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BaseFragment f = (BaseFragment) super.instantiateItem(container, position);
			Log.e("minrui", "position="+position);
			return f;
		}
	}

	/**
	 * Slides v horizontally from oldpos*wid to newpos*wid pixels over 200 ms. For example, with
	 * wid 180, going from tab 0 to tab 1 moves it from 0 to 180. setFillAfter keeps it at the end
	 * position, because the view's own layout position never changes. The next call starts from
	 * the absolute oldpos offset.
	 */
	public void doAnimation(View v, int oldpos, int newpos, int wid) {
		TranslateAnimation animation = new TranslateAnimation(oldpos * wid,
				newpos * wid, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 101 refreshes the first page and 102 the second. Any other request code is ignored.
		if(requestCode == 101){
			DeliciousFragment frag = (DeliciousFragment) mFragmentList.get(0);
			frag.update();
		}else if(requestCode == 102){
			ActivityFragment frag = (ActivityFragment) mFragmentList.get(1);
			frag.update();
		}
	}
}
