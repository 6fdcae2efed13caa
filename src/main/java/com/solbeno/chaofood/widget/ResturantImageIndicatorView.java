/*
 * Shows a ViewPager of image pages with a single indicator bar whose width and left offset are
 * computed from the screen width and the current page. The setup methods build pages into
 * viewList, which MyPagerAdapter serves. show() fixes totalCount and the start page, and every
 * page change updates currentIndex and posts a refresh through the weakly held
 * ScrollIndicateHandler. With broadcasting enabled, loop() starts a self-re-posting handler that
 * walks forward to the last page and back to the first. Page taps go to OnItemClickListener with
 * the page's position, while tapItem() goes to OnBannerItemClickListener.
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
import android.widget.RelativeLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ViewUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ResturantImageIndicatorView extends RelativeLayout  {
	
	private ViewPager			viewPager;

	public static final int					INDICATE_ARROW_ROUND_STYLE	= 0;

	/**
	 * 用户提示
	 */
	public static final int					INDICATE_USERGUIDE_STYLE	= 1;

	private ImageView			imageViewIndicator;
	/**
	 * Owns the page views in add order; the adapter serves them, and a view's index in this list
	 * is its page number.
	 */
	private List<View>			viewList					= new ArrayList<View>();					//保存图片的列表

	private OnItemChangeListener onItemChangeListener;
	private int					totalCount					= 0;										//总共的view数量

	private Handler				refreshHandler;

	private Context				mContext;

	private int					currentIndex				= 0;										//当前所在index

	private int					indicatorStyle				= INDICATE_ARROW_ROUND_STYLE;				//指示器样式

	private long				refreshTime					= 0;

	private boolean				broadcastEnable				= false;

	private OnItemClickListener	onItemClickListener;

	/** 开始播放的时间 **/
	private long				startMils					= DEFAULT_STARTMILS;

	/** 动画间隔时间 **/
	private long				intervalMils					= DEFAULT_INTERVALMILS;

	/** 播放方向，0 表示往队列的后面走，1表示往前走 **/
	private int					direction					= RIGHT;

	/** 轮播总次数 **/
	private int					broadcastTimes				= DEFAULT_TIMES;

	/** 轮播次数统计 **/
	private int					timesCount					= 0;

	/** 获取banner的高度 **/
	private int					mBannerHeight				= 0;
	/** 获取banner的宽度 **/
	private int					mBannerWidth				= 0;

	/** 指示器 图片的资源id **/
	private int					mIndicatorIconFocusDrawable	= R.drawable.image_indicator_focus;
	private int					mIndicatorIconNorDrawable	= R.drawable.image_indicator;

	private static final int	LEFT						= 1;
	private static final int	RIGHT						= 0;

	private static final long	DEFAULT_STARTMILS			= 2000l;

	/** 默认动画间隔时间 **/
	private static final long	DEFAULT_INTERVALMILS			= 3000l;

	/**
	 * 默认播放次数，-1表示无限循环播放 ，其他的数字就是循环次数
	 */
	private static final int	DEFAULT_TIMES				= -1;

	private OnBannerItemClickListener	mOnBannerItemClickListener;

	public interface OnBannerItemClickListener {
		void onBannerItemClick(int pos);
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		mOnBannerItemClickListener = listener;
	}

	public ResturantImageIndicatorView(Context context) {
		super(context);
		init(context);
	}

	public ResturantImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.resturant_image_indicator_layout, this);
		
		// mBannerHeight is the intrinsic pixel height of the banner03 drawable, and mBannerWidth
		// is the full screen width in pixels.
		mBannerHeight = getResources().getDrawable(R.drawable.banner03).getIntrinsicHeight();
		mBannerWidth =  getResources().getDisplayMetrics().widthPixels;
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		imageViewIndicator = (ImageView)findViewById(R.id.imageViewIndicator);
		
		viewPager.setOnPageChangeListener(new PageChangeListener());

		refreshHandler = new ScrollIndicateHandler(this);
		mMyPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(mMyPagerAdapter);
	}

	private MyPagerAdapter	mMyPagerAdapter;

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
		// The position is the list size before adding, so pages are numbered 0..n-1 in add order.
		// The URL setups clear viewList first, so numbering restarts at 0, while the drawable
		// setups append.
		int pos = viewList.size();
		view.setOnClickListener(new ItemClickListener(pos));
		viewList.add(view);
	}

	/**
	 * 根据资源drawble数组,来填充整个view的内容以及布局
	 */
	public void setupLayoutByDrawable(Integer resArray[]) {
		if (resArray == null) {
			throw new NullPointerException();
		}

		// Arrays.asList wraps the array as a List, so the list overload does the work.
		setupLayoutByDrawable(Arrays.asList(resArray));
	}

	/**
	 * 根据资源drawble列表数据,来填充整个view的内容以及布局
	 */
	public void setupLayoutByDrawable(List<Integer> resList) {
		if (resList == null) {
			throw new NullPointerException();
		}

		// Pages are appended to viewList without clearing it and without notifying the adapter.
		int len = resList.size();
		if (len > 0) {

			for (int i = 0; i < len; i++) {
				ImageView pageItem = new ImageView(getContext());
				pageItem.setBackgroundResource(resList.get(i));
				addViewItem(pageItem);
			}
		}
	}

	public void setupLayoutByImageUrl(List<String> resList) {
		if (resList == null) {
			throw new NullPointerException();
		}
		// Old pages must leave viewList so that getItemPosition reports them as gone when the
		// adapter is notified below.
		if(viewList != null && viewList.size() > 0) {
			viewList.clear();
		}
		
		int len = resList.size();
		if (len > 0) {

			for (int i = 0; i < len; i++) {
				NetworkImageView pageItem = new NetworkImageView(getContext());
				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pageItem.setLayoutParams(params);
				String imgUrl = resList.get(i);
				// The banner03 drawable is passed where the other overload passes the caller's
				// defaultId.
				VolleyHelper.loadImageByNetworkImageView(imgUrl, pageItem,
						R.drawable.banner03);
				addViewItem(pageItem);
			}
		}

		// Makes the pager query getCount() and getItemPosition() again for the new list.
		mMyPagerAdapter.notifyDataSetChanged();
	}
	
	public void setupLayoutByImageUrl(List<String> resList, int defaultId) {
		if (resList == null) {
			throw new NullPointerException();
		}
		if(viewList != null && viewList.size() > 0) {
			viewList.clear();
		}
		
		int len = resList.size();
		if (len > 0) {

			for (int i = 0; i < len; i++) {
				NetworkImageView pageItem = new NetworkImageView(getContext());
				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				pageItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pageItem.setLayoutParams(params);
				String imgUrl = resList.get(i);
				VolleyHelper.loadImageByNetworkImageView(imgUrl, pageItem,
						defaultId);
				addViewItem(pageItem);
			}
		}

		mMyPagerAdapter.notifyDataSetChanged();
	}

	public void setupLayoutByImageUrlEx(List<String> resList, int defaultId) {
		if (resList == null) {
			throw new NullPointerException();
		}
		if(viewList != null && viewList.size() > 0) {
			viewList.clear();
		}
		
		int len = resList.size();
		if (len > 0) {

			for (int i = 0; i < len; i++) {
				PhotoView pageItem = new PhotoView(getContext());
				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, (int)ViewUtil.dip2px(this.getContext(), 248));
				pageItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				pageItem.setLayoutParams(params);
				String imgUrl = resList.get(i);
				VolleyHelper.loadImageByNetworkImageView(imgUrl, pageItem, defaultId);
				// PhotoView takes the touches for zooming and tells a tap only to its tap listener,
				// which passes it on as the click that addViewItem listens for.
				pageItem.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						view.performClick();
					}
				});
				addViewItem(pageItem);
			}
		}

		mMyPagerAdapter.notifyDataSetChanged();
	}
	
	public void setCurrentItem(int index) {
		// Only stores the index; the pager moves to it on the next show(), and fling() steps from
		// it.
		currentIndex = index;
	}
	
	public void setIndicateStyle(int style) {
		this.indicatorStyle = style;
	}

	public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
		// A null listener is rejected, whereas setOnItemClickListener accepts null and so can
		// remove its listener.
		if (onItemChangeListener == null) {
			throw new NullPointerException();
		}

		this.onItemChangeListener = onItemChangeListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * totalCount is taken from viewList here and nowhere else. The indicator and the listener use
	 * the count from the last show().
	 */
	public void show() {
		totalCount = viewList.size();
		// The message's what value carries the index, but ScrollIndicateHandler does not read it;
		// refreshIndicateView reads currentIndex when the message is handled.
		refreshHandler.sendEmptyMessage(currentIndex);
		// false switches to the page without the scroll animation.
		viewPager.setCurrentItem(currentIndex, false);
	}

	/**
	 * Holds the view through a WeakReference so that a queued message does not keep a detached
	 * view from being garbage-collected; if the view is gone, the message is dropped.
	 */
	private static class ScrollIndicateHandler extends Handler {
		private final WeakReference<ResturantImageIndicatorView>	scrollIndicateViewRef;

		public ScrollIndicateHandler(ResturantImageIndicatorView scrollIndicateView) {
			scrollIndicateViewRef = new WeakReference<ResturantImageIndicatorView>(scrollIndicateView);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ResturantImageIndicatorView scrollIndicateView = scrollIndicateViewRef.get();
			if (scrollIndicateView != null) {
				scrollIndicateView.refreshIndicateView();
			}
		}
	}

	/**
	 * 刷新指示器位置
	 */
	protected void refreshIndicateView() {
		refreshTime = System.currentTimeMillis();
		if (totalCount > 1) {// 当viewList里的view数量>1时，才去刷新指示器的位置。
			// Worked case: a 1080 px screen, 30 px padding and 3 pages give width (1080 - 30*4)/3
			// = 320, and for page 1 a leftMargin of 30*2 + 320*1 = 380, so the bars tile the
			// screen with equal gaps.
			int padding = (int)ViewUtil.dip2px(getContext(), 10);
			int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			int width = (screenWidth - padding * (totalCount + 1))/totalCount;
			
			// LayoutParams here is RelativeLayout.LayoutParams, so the cast needs the indicator's
			// parent to be a RelativeLayout.
			LayoutParams params = (LayoutParams)imageViewIndicator.getLayoutParams();
			params.leftMargin = padding * (currentIndex + 1) + width * currentIndex;
			params.width = width;
			imageViewIndicator.setLayoutParams(params);
		}

		// Runs for every count, including 0 and 1 when no bar is moved; an exception from the
		// listener is caught and printed, so the refresh callback still completes.
		if (onItemChangeListener != null) {
			try {
				onItemChangeListener.onPosition(currentIndex, totalCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setIndicatorIconDrawable(int focus, int nor) {
		mIndicatorIconFocusDrawable = focus;
		mIndicatorIconNorDrawable = nor;
	}

	/**
	 * 图片页面的View按钮处理点击事件接口
	 * 
	 */
	public interface OnItemClickListener {
		public void OnItemClick(View clickView, int position);
	}

	/**
	 * 图片页面的View按钮处理点击事件
	 * 
	 */
	private class ItemClickListener implements OnClickListener {

		/**
		 * Fixed when the page is added, so it is the page's index in viewList at that time.
		 */
		private int	position	= 0;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (onItemClickListener != null) {
				onItemClickListener.OnItemClick(v, position);
			}
		}

	}

	/**
	 * 页面选择的修改接口
	 * 
	 */
	public interface OnItemChangeListener {

		void onPosition(int position, int totalCount);
	}

	/**
	 * 自动轮播
	 */
	private Handler	broadcastHandler	= new Handler() {
											public void handleMessage(Message msg) {
												int what = msg.what;
												switch (what) {
												case 0:
													// When broadcasting is off, the message is consumed
													// without re-posting, so setBroadcastEnable(false)
													// ends auto-play at the next tick.
													if (broadcastEnable) {
														// 如果当前时间距离上一次刷新不足2s就延后轮播
														if (System.currentTimeMillis() - getRefreshTime() < 2000l) {
															broadcastHandler
																	.sendEmptyMessageDelayed(
																			0,
																			2000l
																					- (System
																							.currentTimeMillis() - getRefreshTime()));
														} else {
															// Ping-pong walk: moving right, it steps forward
															// until the last page, then turns on that tick
															// without moving; moving left, it steps back to page
															// 0 and turns again. With 3 pages, starting at 0,
															// the pages after each tick are 1, 2, 2, 1, 0, 0, 1.
															if (direction == RIGHT) {
																if (getCurrentIndex() < getTotalCount()) {
																	if (getCurrentIndex() == getTotalCount() - 1) {
																		// timesCount goes up each time the walk reaches the
																		// last page.
																		timesCount++;
																		direction = LEFT;
																	} else {
																		getViewPager().setCurrentItem(
																				getCurrentIndex() + 1, true);
																	}
																}
															} else {
																if (getCurrentIndex() >= 0) {
																	if (getCurrentIndex() == 0) {
																		direction = RIGHT;
																	} else {
																		getViewPager().setCurrentItem(
																				getCurrentIndex() - 1, true);
																	}
																}
															}
															// Each move is followed by a refresh that resets
															// refreshTime, so the wait after this delay is
															// measured against the time check above.
															broadcastHandler.sendEmptyMessageDelayed(0, intervalMils);
														}
													}
													break;
												default:
													break;
												}
											}
										};

	/**
	 * 页面切换时记录当前位置并刷新指示器
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageSelected(int position) {
			// currentIndex follows every selection, whether by swipe, fling() or auto-play, so the
			// indicator and auto-play read the page actually shown.
			currentIndex = position;
			refreshHandler.sendEmptyMessage(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}

	/**
	 * 设置图片轮播时间间隔
	 * 
	 * @param start
	 * @param interval
	 */
	public void setBroadcastTimeInterval(long start, long interval) {
		this.startMils = start;
		// Both values are read only when messages are posted: start by the next loop(), and
		// interval by the next auto-play re-post.
		this.intervalMils = interval;
	}

	public void setBroadcastEnable(boolean flag) {
		this.broadcastEnable = flag;
	}

	/**
	 * 设置图片轮播次数
	 * 
	 * @param times
	 */
	public void setBroadCastTimes(int times) {
		broadcastTimes = times;
	}

	public void loop() {
		// loop() does nothing unless setBroadcastEnable(true) was called first; the first step
		// then waits startMils, 2000 ms by default.
		if (broadcastEnable) {
			broadcastHandler.sendEmptyMessageDelayed(0, startMils);
		}
	}

	/**
	 * Serves the views in viewList directly: instantiateItem adds the stored view itself to the
	 * pager and uses it as the page key, so isViewFromObject is an identity check.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			// Counts viewList live, unlike totalCount, which changes only in show().
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object obj) {
			int index = viewList.indexOf(obj);
			if (index < 0) {
				// Views still in viewList keep their place, while removed ones get POSITION_NONE,
				// so the pager destroys them after notifyDataSetChanged().
				return POSITION_NONE;
			} else {
				return super.getItemPosition(obj);
			}
		}
	}

	public void tapItem(MotionEvent e) {
		if(mOnBannerItemClickListener != null) {
			// The MotionEvent is not read; the page at currentIndex is reported.
			mOnBannerItemClickListener.onBannerItemClick(currentIndex);
		}
	}

	/**
	 * true moves to the previous page and stops at 0. false moves to the next page and stops at the
	 * last one.
	 */
	public void fling(boolean previous) {
		if (previous) {
			if (currentIndex > 0) {
				currentIndex--;
				// The pager's page change listener then stores the same index and posts an
				// indicator refresh; the upper bound uses totalCount from the last show().
				viewPager.setCurrentItem(currentIndex);
			}
		} else if (currentIndex < totalCount - 1) {
			currentIndex++;
			viewPager.setCurrentItem(currentIndex);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops auto-play, which would otherwise keep re-posting itself once the view is gone.
		broadcastHandler.removeMessages(0);
	}

}
