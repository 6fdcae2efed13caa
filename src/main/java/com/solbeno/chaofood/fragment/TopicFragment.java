/*
 * Shows three fixed topic tabs, each paired with a TopicListFragment page whose label index is the
 * tab's position. Tabs and pager stay in sync through mCurPos: a tab click slides the indicator
 * and moves the pager, and a page swipe slides the indicator and checks that tab. The indicator
 * moves by whole multiples of its own measured width.
 */
package com.solbeno.chaofood.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;

import com.solbeno.chaofood.R;

import java.util.ArrayList;

public class TopicFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * A tab's index in this array is its page position and its label index, and onClick matches
	 * the same ids.
	 */
	private int[] labels = new int[] {R.id.label1, R.id.label2, R.id.label3};
	private ViewPager mViewPager;
	private ChildAdapter mChildAdapter;
	private int mCurPos = 0;
	
	private ArrayList<TopicListFragment> mFragmentList = new ArrayList<TopicListFragment>();
	
	private ArrayList<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();
	private View mIndicator;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_topic,
				null);
		mIndicator = view.findViewById(R.id.iv_indicator);
		// onCreateView can run again on the same instance, so the lists are rebuilt with the new
		// view's buttons.
		mRadioButtonList.clear();
		mFragmentList.clear();
		for (int i = 0; i < labels.length; i++) {
			RadioButton radio = (RadioButton)view.findViewById(labels[i]);
			radio.setOnClickListener(this);
			mRadioButtonList.add(radio);
			
			TopicListFragment frg = new TopicListFragment(TopicListFragment.DISPLAY_TYPE_ALL);
			frg.setLabelIndex(i);
			mFragmentList.add(frg);
		}
		mChildAdapter = new ChildAdapter(getChildFragmentManager());

		mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
		mViewPager.setAdapter(mChildAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The animation starts from the old mCurPos, so it has to run before mCurPos is
				// overwritten.
				doAnimation(mIndicator, mCurPos, position, mIndicator.getMeasuredWidth());
				mCurPos = position;
				mRadioButtonList.get(mCurPos).setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// Goes through onClick, so creating the view selects tab 0 and page 0; mCurPos can still
		// hold a value from an earlier view.
		view.findViewById(labels[0]).performClick();
		return view;
	}
	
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
			// POSITION_NONE makes notifyDataSetChanged rebuild every page.
			return PagerAdapter.POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TopicListFragment f = (TopicListFragment)super.instantiateItem(container, position);
			// loadData runs each time the pager instantiates a page, whether it is newly made or
			// restored from saved state.
			f.loadData();
			Log.e("minrui", "position=" + position);
			return f;
		}
	}

	@Override
	public void loadNetData() {

	}

	public void doAnimation(View v, int oldPos, int newPos, int width) {
		TranslateAnimation animation = new TranslateAnimation(oldPos * width,
				newPos * width, 0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.label1:
			// If the page changes, onPageSelected then runs with mCurPos already set to the
			// target, so its second animation starts and ends at the same place.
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
}
