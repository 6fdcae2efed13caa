/*
 * Shows five labels over a ViewPager of five child list fragments: the first page is a
 * SpecialFoodPreciousListFragment and the other four are SpecialFoodListFragment. A label tap or a
 * swipe moves the indicator, updates mCurPos and keeps the pager and the checked label in step.
 * The checkbox switches all pages between one and two items per entry by rebuilding the fragment
 * list in a posted message. The iwant_open view starts SellerVerifyActivity.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.SellerVerifyActivity;

import java.util.ArrayList;

/**
 * @name 特产本味
 */
public class SpecialFoodFragment extends BaseFragment implements View.OnClickListener{	
	private View mIndicator;
	private ViewPager mViewPager;
	/**
	 * Selected page, from 0 to 4; each indicator animation starts from this value, so it must
	 * match where the indicator was last drawn.
	 */
	private int mCurPos = 0;
	/**
	 * Index i here is page i of the pager, and onClick's cases use the same numbers 0 to 4.
	 */
	private int labels[] = {
			R.id.label1,
			R.id.label2,
			R.id.label3,
			R.id.label4,
			R.id.label5
	};
	private ArrayList<BaseTypeFragment> mFragmentList = new ArrayList<BaseTypeFragment>();
	private ArrayList<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();
	private ChildAdapter mChildAdapter;
	private boolean mShowTwoItem = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_special_food,null);
		contentView.findViewById(R.id.iwant_open).setOnClickListener(this);
		mIndicator = contentView.findViewById(R.id.iv_indicator);

		// A new view after the fragment is kept would otherwise append a second set, and the
		// fragment list must stay at one entry per label.
		mRadioButtonList.clear();
		mFragmentList.clear();
		for (int i = 0; i < labels.length; ++i) {
			RadioButton radio = (RadioButton) contentView.findViewById(labels[i]);
			radio.setOnClickListener(this);
			mRadioButtonList.add(radio);

            BaseTypeFragment frg;
            if (0 == i) {
                frg = new SpecialFoodPreciousListFragment(BaseTypeFragment.DISPLAY_ONE_PER_ITEM);
            } else {
                frg = new SpecialFoodListFragment(BaseTypeFragment.DISPLAY_ONE_PER_ITEM);
            }
			mFragmentList.add(frg);
		}

		// The child manager ties the pages to this fragment rather than to the activity.
		mChildAdapter = new ChildAdapter(getChildFragmentManager());
		mViewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		mViewPager.setAdapter(mChildAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// After a label tap, onClick has already set mCurPos, so this call animates from a
				// position to itself and the indicator stays put.
				doAnimation(mIndicator, mCurPos, position, mIndicator.getMeasuredWidth());
				mCurPos = position;
				mRadioButtonList.get(mCurPos).setChecked(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Before layout the indicator's measured width is 0, so this first click animates from 0
		// to 0; it checks the first label and selects page 0.
		contentView.findViewById(labels[0]).performClick();

		CheckBox check = (CheckBox)contentView.findViewById(R.id.right_check);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mShowTwoItem = isChecked;
				// The posted message rebuilds the list with the new type; until then the pager keeps
				// the pages it counted, as a layout pass in between needs.
				mHandler.sendEmptyMessageDelayed(0,1);
			}
		});

		return contentView;
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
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
            case R.id.label4:
                doAnimation(mIndicator, mCurPos, 3, mIndicator.getMeasuredWidth());
                mCurPos = 3;
                mViewPager.setCurrentItem(mCurPos);
                break;
			case R.id.label5:
				doAnimation(mIndicator, mCurPos, 4, mIndicator.getMeasuredWidth());
				mCurPos = 4;
				mViewPager.setCurrentItem(mCurPos);
				break;
            case R.id.iwant_open:
                startActivity(new Intent(mContext, SellerVerifyActivity.class));
			 	break;
		}
	}

	/**
	 * Moves the view horizontally from oldPos*width to newPos*width in 200 ms; for example width
	 * 120, oldPos 1 and newPos 3 slide it from 120 to 360 pixels.
	 */
	public void doAnimation(View v, int oldPos, int newPos, int width) {
		TranslateAnimation animation = new TranslateAnimation(
				oldPos * width, newPos * width,
				0, 0);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		// The animation does not move the view itself, so fill-after keeps it drawn at the end
		// point until the next animation.
		animation.setFillAfter(true);
		v.startAnimation(animation);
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
			return mFragmentList.size();
		}

		/**
		 * Every page counts as gone on notifyDataSetChanged, so the pager destroys them and asks
		 * getItem for the rebuilt fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BaseTypeFragment frag = (BaseTypeFragment) super.instantiateItem(container, position);
			return frag;
		}
	}

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

				case 0:
					// The five pages are built in the same order as in onCreateView, with the
					// display type taken from the checkbox state.
					mFragmentList.clear();
					for (int i = 0; i < labels.length; i++) {
						int type = BaseTypeFragment.DISPLAY_ONE_PER_ITEM;
						if (mShowTwoItem) {
							type = BaseTypeFragment.DISPLAY_TWO_PER_ITEM;
						}
						BaseTypeFragment frg;
						if (0 == i) {
							frg = new SpecialFoodPreciousListFragment(type);
						} else {
							frg = new SpecialFoodListFragment(type);
						}
						mFragmentList.add(frg);
					}

					// Setting mCurPos before notifyDataSetChanged keeps the pager on the page the
					// user was viewing when the pages are rebuilt.
					mViewPager.setCurrentItem(mCurPos);
					mChildAdapter.notifyDataSetChanged();

                    break;

            }
        }
    };
}
