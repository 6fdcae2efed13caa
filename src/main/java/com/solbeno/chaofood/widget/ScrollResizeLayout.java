/*
 * Scrolls a VerticalLinearLayout of items above a blank spacer, and snaps the list so an item
 * rests at the top once scrolling stops. loadContent fills the inner layout and sizes this view to
 * run from its parent's top to the bottom of the screen. Each scroll change passes the offset past
 * mHeaderHeight, and this view's screen Y, on to the inner layout. A touch up or fling queues
 * message 0 on mHandler, which picks an item and queues message 1 to smooth-scroll to it.
 */
package com.solbeno.chaofood.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ViewUtil;

public class ScrollResizeLayout extends ScrollView {
	private VerticalLinearLayout mVerticalLinearLayout;
	private View mBlankView;
	
	/**
	 * Pixel sizes set once in init: normalHeight is the step between snap positions, middleHeight
	 * the size above which the next item is preferred, and largeHeight is taken off the spacer.
	 */
	private int normalHeight = 0;
	private int largeHeight = 0;
	private int middleHeight = 0;
	
	private int mTotalHeight = 0;
	
	private int[] mLocation = new int[2];
	private int[] mChildLocation = new int[2];
	
	/**
	 * Scroll offset where items begin; it stays -1 until loadContent sets it to 0.
	 */
	private int mHeaderHeight = -1;
	private boolean mIsTouchDown = false;
	
	/**
	 * While true, onTouchEvent returns false without calling ScrollView, so drags do not scroll
	 * this view.
	 */
	private boolean mIgnoreTouchEvent = false;
	
	public ScrollResizeLayout(Context context) {
		super(context);		
		init(context);
	}
	
	public ScrollResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		normalHeight = (int) ViewUtil.dip2px(context, 94);
		middleHeight = (int) ViewUtil.dip2px(context, 160);
		largeHeight = (int) ViewUtil.dip2px(context, 200);
	}
	
	@Override
	protected void onFinishInflate() {
		// loadContent, onScrollChanged and the handler all use these two views, so inflation must
		// have finished with both ids present.
		mBlankView = findViewById(R.id.blankView);
		mVerticalLinearLayout = (VerticalLinearLayout) findViewById(R.id.linearLayout1);
		super.onFinishInflate();
	}
	
	public void loadContent(Context context, int num, VerticalLinearLayout.LoadContentListener listener) {		
		mTotalHeight = mVerticalLinearLayout.loadContent(context, num, listener);
		
		final ViewParent viewParent = getParent();
		if (viewParent instanceof View) {
			((View) viewParent).getLocationOnScreen(mLocation);
			
			// Example: on a 1920 px screen with the parent's top at 300 px, this view gets 1620 px
			// and the spacer gets 1620 minus largeHeight.
			int height = getContext().getResources().getDisplayMetrics().heightPixels - mLocation[1];			
			// The cast requires the parent to be a LinearLayout; the spacer's cast below likewise
			// needs the spacer inside a LinearLayout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
			params.height = height;
			setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) mBlankView.getLayoutParams();
			params.height = height - largeHeight;
			mBlankView.setLayoutParams(params);
		}

		mHeaderHeight = 0;
	}
	
	public void setOnItemClickedListener(VerticalLinearLayout.OnItemClickedListener listener) {
		if (mVerticalLinearLayout != null) {
			mVerticalLinearLayout.setOnItemClickedListener(listener);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (t >= mHeaderHeight) {
			getLocationOnScreen(mLocation);
			mVerticalLinearLayout.onScrollChanged(l, t - mHeaderHeight, oldl, oldt, mLocation[1]);
		}
		super.onScrollChanged(l, t, oldl, oldt);
		
		// Only a snap that is already queued gets pushed back, so it fires once scroll changes
		// stop for 10 ms.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 10);
		}
	}
	
	public void ignoreTouchEvent(boolean flag) {
		mIgnoreTouchEvent = flag;
	}
	
	public void setTouchDown(boolean flag) {
		mIsTouchDown = flag;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		
		if (!mIgnoreTouchEvent) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mIsTouchDown = true;
					break;
					
				case MotionEvent.ACTION_UP:
					mIsTouchDown = false;
					mHandler.removeMessages(0);
					// A fling that ScrollView starts from this up replaces the 20 ms delay with
					// 100 ms.
					mHandler.sendEmptyMessageDelayed(0, 20);
					break;
					
				case MotionEvent.ACTION_MOVE:
					// A move seen without a prior down, for example after setTouchDown(false), is
					// handed to ScrollView as a down; the case then falls through to default.
					if (!mIsTouchDown) {
						mIsTouchDown = true;
						event.setAction(MotionEvent.ACTION_DOWN);
						Log.e("", "ScrollResizeLayout, ACTION_MOVE, ACTION_DOWN");
					}
					
				default:
					break;
			}			
			consumed = super.onTouchEvent(event);
		}
		
		return consumed;
	}
	
	@Override
	public void fling(int velocityY) {		
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 100);
		super.fling(velocityY);
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					// snap to the first visible item once scrolling has settled
					if (getScrollY() > mHeaderHeight) {
						int childCount = mVerticalLinearLayout.getChildCount();
						getLocationOnScreen(mLocation);
						
						for (int i = 0; i < childCount; i++) {
							View heading = mVerticalLinearLayout.getChildAt(i);
							heading.getLocationOnScreen(mChildLocation);
							// Tops are measured against this view's top. Example: a child at -150
							// px with height 188 has bottom 38, so it is the first item still
							// showing, and the break ends the search.
							int top = mChildLocation[1] - mLocation[1];
							int bottom = top + heading.getHeight();
							if (bottom > 0) {
								int firstVisibleItemIndex = i;
								if (i < childCount - 1) {									
									View nextView = mVerticalLinearLayout.getChildAt(i + 1);
									// A following item taller than middleHeight is chosen instead
									// of the partly hidden one.
									if (nextView.getHeight() > middleHeight) {
										firstVisibleItemIndex = i + 1;
									}
								}								
								
								Log.e("", "ACTION_UP, firstVisibleItemIndex = " + firstVisibleItemIndex
										+ ", top = " + top
										+ ", bottom = " + bottom
										+ ", viewParentTop = " + mLocation[1]);
								
								Message snapMessage = mHandler.obtainMessage(1, firstVisibleItemIndex, 0);
								sendMessageDelayed(snapMessage, 10);
								break;
							}
						}
					}
					
					break;
				}
				
				case 1:
					// Allows normalHeight of scroll per item before the chosen one; index 3 with
					// mHeaderHeight 0 scrolls to 3 × normalHeight.
					smoothScrollTo(0, mHeaderHeight + msg.arg1 * normalHeight);
					break;
					
				case 2:
					int childCount = mVerticalLinearLayout.getChildCount();
					for (int i = 0; i < childCount; i++) {
						View heading = mVerticalLinearLayout.getChildAt(i);
						Log.e("", i + ": " + heading.getHeight());
					}
					
				default:
					break;
			}
			
			super.handleMessage(msg);
		}
	};
}
