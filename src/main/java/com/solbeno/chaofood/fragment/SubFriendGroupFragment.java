/*
 * Builds a tabbed pager of circle groups from App.mCircleTypeList, creating one RadioButton in a
 * horizontal strip and one FriendGroupListFragment page for each entry. The buttons and the
 * ViewPager drive each other through mCurPos: a button tap moves the pager, and a page change
 * checks that button and scrolls the strip so it stays in view. A dropdown PopupWindow lays the
 * same entries out in rows of four, and tapping a label clicks the matching radio button. A
 * handler message checks the first button 500 ms after the view is built.
 */
package com.solbeno.chaofood.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SubFriendGroupFragment extends BaseFragment implements
        View.OnClickListener {
    /**
     * Each popup row holds one TextView per id here, in this order, so TEXT_ROW (four) is the
     * number of labels per row.
     */
    private static final int[] textIds = { R.id.textName1, R.id.textName2,
            R.id.textName3, R.id.textName4, };
    private static final int TEXT_ROW = textIds.length;

    private RadioGroup mRadioGroup;
    private ViewPager mViewPager;
    private ChildAdapter mChildAdapter;
    /**
     * Index of the selected page; the button listeners and the page listener both write it.
     */
    private int mCurPos = 0;
    /**
     * Entry count taken when the view is built; the adapter reports it as its page count, so it
     * must match the size of mFragmentList.
     */
    private int mSize;

    private ArrayList<FriendGroupListFragment> mFragmentList = new ArrayList<FriendGroupListFragment>();

    private ArrayList<RadioButton> mRadioButtonList = new ArrayList<RadioButton>();
    private View mIndicator;
    private PopupWindow popupwindow;
    private View mPopupView;
    private View mLabelLayout;
    private HorizontalScrollView hScrollView;

    private static final int DELAY = 0;
    /**
     * Message DELAY checks the first button once the view has had time to appear; the size check
     * covers an empty circle list.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DELAY:
                if (mRadioButtonList.size() > 0)
                    mRadioButtonList.get(0).setChecked(true);
                break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.sub_fragment_friend_group, null);
        hScrollView = (HorizontalScrollView) view
                .findViewById(R.id.hScrollView);
        // The page count is fixed here, while showPopuwindow reads the list size again each time
        // it opens.
        mSize = App.mCircleTypeList.size();
        mIndicator = view.findViewById(R.id.iv_indicator);

        // onCreateView can run again on the same instance; both lists start over with the new view.
        mFragmentList.clear();
        mRadioButtonList.clear();

        mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        for (int i = 0; i < mSize; i++) {
            RadioButton child = (RadioButton) LayoutInflater
                    .from(mContext).inflate(R.layout.rb_for_forum, null);
            // The button's position is kept as a String tag; both the click listener and the popup
            // parse it back with Integer.parseInt.
            child.setTag("" + i);
            HashMap<String, String> map = App.mCircleTypeList.get(i);
            String name = map.get("name");
            String id = map.get("id");
            child.setText(name);
            child.setBackgroundResource(R.drawable.bg_radio_forum);
            child.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap only moves the pager; onPageSelected then checks the button and
                    // scrolls the strip.
                    mCurPos = Integer.parseInt((String) v.getTag());
                    mViewPager.setCurrentItem(mCurPos);
                    Log.e("minrui", "onClick mCurPos=" + mCurPos);
                }
            });
            mRadioGroup.addView(child);
            mRadioButtonList.add(child);

            // Each page shows the entry's "id" as its label, so page i lists the groups of entry
            // i.
            FriendGroupListFragment frg = new FriendGroupListFragment(FriendGroupListFragment.DISPLAY_TYPE_ALL);
            frg.setLabelId(id);
            mFragmentList.add(frg);
        }
        // The child fragment manager makes the page fragments part of this fragment's own
        // lifecycle.
        mChildAdapter = new ChildAdapter(getChildFragmentManager());

        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        mViewPager.setAdapter(mChildAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("minrui", "onPageSelected arg0=" + position);

                mCurPos = position;
                // The buttons are direct children of mRadioGroup, so checking one unchecks the one
                // before it.
                mRadioButtonList.get(mCurPos).setChecked(true);
                smoothScrollTo(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        view.findViewById(R.id.arrow_down).setOnClickListener(this);
        mPopupView = LayoutInflater.from(mContext).inflate(
                R.layout.friend_group_select_view, null);
        mLabelLayout = view.findViewById(R.id.label_layout);

        // setChecked does not fire the click listener, so this only marks button 0 and leaves the
        // pager on page 0, where it already starts.
        mHandler.sendEmptyMessageDelayed(DELAY, 500);
        return view;
    }

    private void smoothScrollTo(int position) {
        // w is the average button width; the target keeps about one button visible left of the
        // selected one. For example, a 600 px group with 6 buttons gives w = 100, and a button
        // whose left edge is at 300 scrolls the strip to 200.
        final int w = mRadioGroup.getWidth() / mRadioGroup.getChildCount();
        // The scroll runs as its own message 5 ms later rather than inside the page-change
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hScrollView.smoothScrollTo(mRadioGroup.getChildAt(position)
                        .getLeft() - w, 0);
            }
        }, 5);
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
            return mSize;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has changed, so notifyDataSetChanged
            // rebuilds all pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FriendGroupListFragment f = (FriendGroupListFragment) super
                    .instantiateItem(container, position);
            Log.e("minrui", "position=" + position);
            return f;
        }
    }

    @Override
    public void loadNetData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.arrow_down:
            showPopuwindow();
            break;

        default:
            break;
        }
    }

    /**
     * A new PopupWindow is made on each call, but mPopupView is reused, so its old rows are
     * cleared before the grid is rebuilt.
     */
    public void showPopuwindow() {
        popupwindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout content = (LinearLayout) mPopupView
                .findViewById(R.id.category_content);
        content.removeAllViews();
        int size = App.mCircleTypeList.size();
        // This rounds up: 10 entries with TEXT_ROW 4 give (10 + 3) / 4 = 3 rows holding 4, 4 and 2
        // labels.
        int line = (size + TEXT_ROW - 1) / TEXT_ROW;
        for (int i = 0; i < line; i++) {
            View child = LayoutInflater.from(mContext).inflate(
                    R.layout.group_category_layout, null);
            // full rows hold TEXT_ROW labels, the last one the remainder
            int row = Math.min(TEXT_ROW, size - TEXT_ROW * i);

            for (int m = 0; m < row; m++) {
                TextView text = (TextView) child.findViewById(textIds[m]);
                HashMap<String, String> map = App.mCircleTypeList
                        .get(i * TEXT_ROW + m);
                String name = map.get("name");
                String id = map.get("id");
                text.setText(name);
                // The tag is the entry's overall index, so it matches the position of the radio
                // button in mRadioButtonList.
                text.setTag("" + (TEXT_ROW * i + m));
                text.setOnClickListener(mLabelClickListener);

                // Entries whose id is "-1" show in blue.
                if (id.equals("-1")) {
                    text.setTextColor(getResources().getColor(R.color.blue));
                }
            }
            content.addView(child);
        }

        // Focus, outside touch and a background drawable are all set so that a tap outside the
        // popup closes it.
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        // showAsDropDown places the popup below the anchor, and the negative offset of the
        // anchor's height moves it up so it covers the label bar.
        popupwindow.showAsDropDown(mLabelLayout, 0, -mLabelLayout.getHeight());
    }

    /**
     * Slides v along x from oldPos * width to newPos * width over 200 ms, and fillAfter leaves it
     * at the end point. For example, oldPos 1, newPos 3 and width 120 move it from 120 to 360.
     */
    public void doAnimation(View v, int oldPos, int newPos, int width) {
        TranslateAnimation animation = new TranslateAnimation(oldPos * width,
                newPos * width, 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(200);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    private View.OnClickListener mLabelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = Integer.parseInt((String) v.getTag());
            // performClick runs the button's own listener, which turns the pager to that entry
            // before the popup closes.
            mRadioButtonList.get(index).performClick();
            popupwindow.dismiss();
        }
    };
}
