/*
 * Shows a horizontally paged banner of views with a row of indicator dots and optional timed
 * auto-advance. Pages are collected in viewList through addViewItem or the setupLayout methods.
 * show() then fixes totalCount, builds one dot per page when there is more than one, and moves the
 * pager to currentIndex. Each page selection records currentIndex and posts to refreshHandler,
 * whose refresh repaints the dots, stamps refreshTime and reports the position to the
 * OnItemChangeListener. broadcastHandler advances pages while broadcastEnable is set, holding off
 * for 2000 ms after any refresh; loop() starts it, touches pause it on down and restart it on up
 * once loop() has run, and detaching clears any pending step.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageIndicatorView extends RelativeLayout {

    /**
     * 向右
     */
    private static final int RIGHT = 0;
    /**
     * 向左
     */
    private static final int LEFT = 1;

    public static final int INDICATE_ARROW_ROUND_STYLE = 0;

    public static final int INDICATE_USERGUIDE_STYLE = 1;

    private static final long DEFAULT_STARTMILS = 2000;
    private static final long DEFAULT_INTERVALMILS = 3000;
    private static final int DEFAULT_TIMES = -1;

    public interface OnItemChangeListener {
        void onPosition(int position, int totalCount);
    }
    
    private OnBannerItemClickListener mOnBannerItemClickListener;
    
    public interface OnBannerItemClickListener {
    	public void onBannerItemClick(int position);
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    /**
     * Pages in display order; a page's index here is both the position its click listener reports
     * and the position the adapter serves.
     */
    private List<View> viewList = new ArrayList<View>();
    private ViewPager viewPager;
    private LinearLayout indicateLayout;
    private MyPagerAdapter mMyPagerAdapter;

    private OnItemChangeListener onItemChangeListener;

    private OnItemClickListener onItemClickListener;

    /**
     * Set only by show(), so pages added afterwards are not counted by the dots or by the
     * auto-advance wrap until show() runs again.
     */
    private int totalCount = 0;

    private int currentIndex = 0;

    private int indicatorStyle = INDICATE_ARROW_ROUND_STYLE;

    /**
     * Time of the last indicator refresh; broadcastHandler uses it to keep 2000 ms between a page
     * change and the next automatic step.
     */
    private long refreshTime = 0;

    /**
     * Holds the view through a WeakReference so a queued message does not keep a detached view
     * alive; the message's what value is ignored and every message triggers a full refresh.
     */
    private static class ScrollIndicateHandler extends Handler {

        private final WeakReference<ImageIndicatorView> scrollIndicateViewRef;

        public ScrollIndicateHandler(ImageIndicatorView scrollIndicateView) {
            scrollIndicateViewRef = new WeakReference<ImageIndicatorView>(scrollIndicateView);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            ImageIndicatorView scrollIndicateView = scrollIndicateViewRef.get();

            if (scrollIndicateView != null) {
                scrollIndicateView.refreshIndicateView();
            }
        }
    }

    private Handler refreshHandler;

    private boolean broadcastEnable = false;
    private long startMils = DEFAULT_STARTMILS;
    private long intervalMils = DEFAULT_INTERVALMILS;
    private int direction = RIGHT;
    private int broadcastTimes = DEFAULT_TIMES;
    private int timesCount = 0;
    private int mBannerHeight = 0;
    private int mBannerWidth = 0;

    // Auto-advances the pager; waits until at least 2s have passed since the last page change
    private Handler broadcastHandler = new Handler() {

        public void handleMessage(Message msg) {

            int what = msg.what;
            if (what == 0) {
                if (broadcastEnable) {

                    // Example: if the dots were refreshed 500 ms ago, the step is retried in 1500
                    // ms instead of advancing now.
                    long actualDistanceMils = System.currentTimeMillis() - getRefreshTime();

                    if (actualDistanceMils < 2000) {
                        broadcastHandler.sendEmptyMessageDelayed(0, 2000 - actualDistanceMils);
                        return;
                    } else {

                        // Wraps to the first page: with 3 pages, index 2 advances to 0.
                        int currentItem = getCurrentIndex() + 1;
                        if (currentItem >= getTotalCount())
                            currentItem = 0;

                        getViewPager().setCurrentItem(currentItem, true);

                        // Each step schedules the next, so the cycle runs until a message arrives
                        // while broadcastEnable is false or the messages are removed.
                        broadcastHandler.sendEmptyMessageDelayed(0, intervalMils);
                    }
                }
            }
        }

    };

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // currentIndex is updated before the refresh is posted, so refreshIndicateView sees
            // the new page.
            currentIndex = position;
            refreshHandler.sendEmptyMessage(position);
        }

    }

    private class ItemClickListener implements OnClickListener {

        /**
         * Captured when the view is added, matching its index in viewList.
         */
        private int position = 0;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.OnItemClick(v, position);
            }
        }

    }

    private class MyPagerAdapter extends PagerAdapter {

        public int getCount() {
            return viewList.size();
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Views no longer in viewList report POSITION_NONE, so after notifyDataSetChanged the
         * pager drops them; remaining views keep their positions.
         */
        public int getItemPosition(Object object) {
            if (viewList.indexOf(object) < 0) {
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The page view itself is the key object, which is why isViewFromObject compares by
         * identity.
         */
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores whatever it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

    }

    public ImageIndicatorView(Context context) {
        super(context);
        init(context);
    }

    public ImageIndicatorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.image_indicator_layout, this);
        mBannerHeight = getResources().getDrawable(R.drawable.banner03).getIntrinsicHeight();
        mBannerWidth = getResources().getDisplayMetrics().widthPixels;

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        refreshHandler = new ScrollIndicateHandler(this);
        mMyPagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(mMyPagerAdapter);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public long getRefreshTime() {
        return refreshTime;
    }

    public void addViewItem(View view) {
        // The position is the list size before adding, so the first view gets 0; the adapter is
        // not notified here.
        int position = viewList.size();
        view.setOnClickListener(new ItemClickListener(position));
        viewList.add(view);
    }

    public void setupLayoutByDrawable(Integer[] resArray) {
        if (resArray == null) {
            throw new NullPointerException();
        }
        setupLayoutByDrawable(Arrays.asList(resArray));
    }

    public void setupLayoutByDrawable(List<Integer> resList) {
        if (resList == null) {
            throw new NullPointerException();
        }

        int len = resList.size();
        // Appends to the existing pages rather than replacing them.
        if (len > 0) {
            for (int i = 0; i < len; i++) {

                View pageItem = new ImageView(getContext());
                pageItem.setBackgroundResource(resList.get(i));
                addViewItem(pageItem);
            }
        }
    }

    public void setupLayoutByImageUrl(List<String> resList) {
        if (resList == null) {
            throw new NullPointerException();
        }

        // Replaces any earlier pages; the notifyDataSetChanged below lets getItemPosition drop the
        // removed views.
        if (viewList != null && viewList.size() > 0) {
            viewList.clear();
        }

        int len = resList.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {

                NetworkImageView pageItem = new NetworkImageView(getContext());

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pageItem.setLayoutParams(params);
                // banner03 is passed as the default image along with the URL.
                VolleyHelper.loadImageByNetworkImageView(resList.get(i), pageItem, R.drawable.banner03);

                addViewItem(pageItem);
            }
        }
        mMyPagerAdapter.notifyDataSetChanged();
    }

    public void setupLayoutByImageUrl(List<String> resList, int defaultImageResId) {
        if (resList == null) {
            throw new NullPointerException();
        }

        if (viewList != null && viewList.size() > 0) {
            viewList.clear();
        }

        int len = resList.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {

                NetworkImageView pageItem = new NetworkImageView(getContext());

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
                pageItem.setLayoutParams(params);
                String imgUrl = resList.get(i);
                VolleyHelper.loadImageByNetworkImageView(imgUrl, pageItem, defaultImageResId);

                addViewItem(pageItem);
            }
        }
        mMyPagerAdapter.notifyDataSetChanged();
    }

    public void setupLayoutByImageUrlEx(List<String> resList, int defaultImageResId) {
        if (resList == null) {
            throw new NullPointerException();
        }

        if (viewList != null && viewList.size() > 0) {
            viewList.clear();
        }

        int len = resList.size();
        if (len > 0) {
            for (int i = 0; i < len; i++) {

                // These pages use CENTER_INSIDE, fitting the whole image, where the other URL
                // setups crop with CENTER_CROP.
                GestureImageView pageItem = new GestureImageView(getContext());

                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                pageItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                pageItem.setLayoutParams(params);
                String imgUrl = resList.get(i);
                VolleyHelper.loadImageByNetworkImageView(imgUrl, pageItem, defaultImageResId);
                addViewItem(pageItem);
            }
        }
        mMyPagerAdapter.notifyDataSetChanged();
    }

    public void setCurrentItem(int index) {
        // Only stores the index; the pager moves there when show() runs.
        currentIndex = index;
    }

    public void setIndicateStyle(int indicatorStyle) {
        this.indicatorStyle = indicatorStyle;
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        if (onItemChangeListener == null) {
            throw new NullPointerException();
        }
        this.onItemChangeListener = onItemChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        totalCount = viewList.size();
        indicateLayout.removeAllViews();
        // A single page gets no dots, and refreshIndicateView skips dot drawing under the same
        // condition.
        if (totalCount > 1) {
            for (int i = 0; i < totalCount; i++) {
                View indicator = new ImageView(getContext());
                indicateLayout.addView(indicator, i);
            }
        }
        // The refresh is only queued, while the pager below jumps at once, so the dots are redrawn
        // after the pager is already at currentIndex.
        refreshHandler.sendEmptyMessage(currentIndex);
        viewPager.setCurrentItem(currentIndex, false);
    }

    protected void refreshIndicateView() {
        // Stamped on every refresh, including single-page ones, which restarts the auto-advance
        // hold-off.
        refreshTime = System.currentTimeMillis();

        if (totalCount > 1) {
            for (int i = 0; i < totalCount; i++) {

                // The child at i exists because show() added totalCount dots; before show()
                // totalCount is 0 and no dot is touched.
                ImageView indicator = (ImageView) indicateLayout.getChildAt(i);
                if (currentIndex == i) {
                    Picasso.with(getContext())
                                    .load(mIndicatorIconFocusDrawable)
                                    .into(indicator);
                } else {
                    Picasso.with(getContext())
                                    .load(mIndicatorIconNorDrawable)
                                    .into(indicator);
                }

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
                // 10 dp gap before each dot: at density 2.0 that is 20 px.
                params.leftMargin = (int) (10 * getResources().getDisplayMetrics().density);
                indicator.setLayoutParams(params);
            }
        }

        if (onItemChangeListener != null) {
            // A failing listener is caught and printed so it cannot break the refresh.
            try {
                onItemChangeListener.onPosition(currentIndex, totalCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Default dot drawables; setIndicatorIconDrawable replaces them and the next refresh uses the
     * new ones.
     */
    private int mIndicatorIconFocusDrawable = R.drawable.image_indicator_focus;
    private int mIndicatorIconNorDrawable = R.drawable.image_indicator;

    public void setIndicatorIconDrawable(int focusDrawable, int norDrawable) {
    	mIndicatorIconFocusDrawable = focusDrawable;
    	mIndicatorIconNorDrawable = norDrawable; 
    }

    public void setBroadcastTimeInterval(long startMils, long intervalMils) {
        // Takes effect the next time loop() or fling() schedules a step.
        this.startMils = startMils;
        this.intervalMils = intervalMils;
    }

    public void setBroadcastEnable(boolean enable) {
        // Read when a step message is handled: false makes that message do nothing and ends the
        // cycle. A finished touch sets it back to true.
        this.broadcastEnable = enable;
    }

    public void setBroadCastTimes(int times) {
        this.broadcastTimes = times;
    }

    private boolean mCanLoop = false;
    /**
     * mCanLoop lets a finished touch restart auto-advance. The first step comes after startMils
     * (2000 ms by default), later ones every intervalMils.
     */
    public void loop() {
    	mCanLoop = true;
        if (broadcastEnable) {
            // Removing first keeps at most one step pending.
            broadcastHandler.removeMessages(0);
            broadcastHandler.sendEmptyMessageDelayed(0, startMils);
        }
    }

    public void setIndicateLayoutParams(RelativeLayout.LayoutParams lp) {
        if (indicateLayout != null)
            indicateLayout.setLayoutParams(lp);
    }

    public LayoutParams getIndicateLayoutParams() {
        return indicateLayout == null ? null : (LayoutParams) indicateLayout.getLayoutParams();
    }

	public void tapItem(MotionEvent e) {
		// The event itself is not used; the listener receives currentIndex.
		if (mOnBannerItemClickListener != null) {
			mOnBannerItemClickListener.onBannerItemClick(currentIndex);
		}
	}

	public void fling(boolean previous) {
		// Going back from page 0 does nothing, and going forward from the last page stays there
		// (with 4 pages, index 3 stays 3). Either way the next automatic step is rescheduled after
		// intervalMils.
		if (previous) {
			if (this.currentIndex > 0) {
				viewPager.setCurrentItem(this.currentIndex - 1 );
			}
		} else {
			int index = this.currentIndex + 1;
			if (index >= totalCount) {
				index = totalCount - 1;
			}
			viewPager.setCurrentItem(index);
		}
		broadcastHandler.removeMessages(0);
		broadcastHandler.sendEmptyMessageDelayed(0, intervalMils);
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch pauses auto-advance; a pending step then sees broadcastEnable false and does
			// not reschedule.
			broadcastEnable = false;
			break;
		case MotionEvent.ACTION_UP:
			// Up re-enables auto-advance even after setBroadcastEnable(false), but restarts the
			// cycle only once loop() has been called.
			broadcastEnable = true;
			if (mCanLoop) {
				loop();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops auto-advance, which would otherwise keep re-posting itself once the view is gone.
		broadcastHandler.removeMessages(0);
	}
}
