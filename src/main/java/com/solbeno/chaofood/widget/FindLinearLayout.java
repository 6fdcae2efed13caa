/*
 * Collapses a header by scrolling this layout vertically between 0 and mTop, the top of the
 * delicious_layout view, before the inner ScrollResizeLayout scrolls its own content.
 * dispatchTouchEvent routes each event. A gesture that went down on the banner goes to the
 * children, with the scroll view told to ignore it. Otherwise, while the layout is not fully
 * collapsed, or the finger drags down while the inner scroll view is at its top, the event goes to
 * this layout's own gesture handling instead. Flings animate to 0 or mTop through mHandler, and
 * single taps go to the banner or the list by screen position. The lookups in onFinishInflate must
 * run before any touch arrives.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.chaofood.R;

public class FindLinearLayout extends LinearLayout {
	private final static String tag = FindLinearLayout.class.getSimpleName();
	private GestureDetector mGestureDetector = null;
	/**
	 * -1 means not yet read; the first dispatched touch sets it to the delicious_layout top, which
	 * then serves as the upper limit in scrollTo and as the collapse target of a fling.
	 */
	private int mTop = -1;
	private float mTouchDownY = 0;
	private ScrollResizeLayout mScrollView = null;
	private ImageIndicatorView mImageIndicatorView = null;
	private VerticalLinearLayout mVerticalLinearLayout = null;
	private TextView mTextViewDelicious = null;
	private int[] mLocation = new int[2];
	private boolean isEnable = true;
	private boolean mNeedAdjustTouchEvent = false;
	private boolean mIsTouchDown = false; 
	/**
	 * When false, the next onScroll step is capped at 4 pixels. onTouchEvent sets it on
	 * ACTION_DOWN, so the cap applies only if the down went elsewhere or the flag was reset when
	 * control passed from the children back to this layout.
	 */
	private boolean mIsIndicatorTouchDown = false;
	private boolean mNeedAdjustIndicatorTouchEvent = false;

	public FindLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int mDeliciousItemCount = -1;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The child count is cached on the first touch that finds items. While there are none, every
		// touch is consumed and nothing scrolls.
		if (mDeliciousItemCount <= 0) {
			mDeliciousItemCount = mVerticalLinearLayout.getChildCount();
		}

		if (mDeliciousItemCount == 0) {
			return true;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsIndicatorTouchDown = true;
			break;
		case MotionEvent.ACTION_UP:
			mIsIndicatorTouchDown = false;
			break;
		default:
			break;
		}

		// onDown returns true, so the detector always consumes ACTION_DOWN; super.onTouchEvent
		// only sees events the detector reports as unhandled.
		boolean result = mGestureDetector.onTouchEvent(event);
		if (!result) {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	@Override
	protected void onFinishInflate() {
		initGestureDetector();

		mScrollView = (ScrollResizeLayout) findViewById(R.id.scrollview);
		mImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
		mVerticalLinearLayout = (VerticalLinearLayout) findViewById(R.id.linearLayout1);
		mTextViewDelicious = (TextView) findViewById(R.id.delicious_layout);

		mTextViewDelicious.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//屏蔽点击事件
				return true;
			}
		});
		super.onFinishInflate();
	}

	public void setLayoutEnable(boolean enable) {
		isEnable = enable;
	}

	// Steps the scroll position towards msg.arg1 by a few pixels per message
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int currentY = getScrollY();
			int step = 5;
			int destY = msg.arg1;
			// Example: scrollY 12 and destY 0 scroll to 7, then 2, then 0, over three messages
			// about 5 ms apart.
			if (currentY > destY) {
				currentY = Math.max(destY, currentY - step);
				scrollTo(0, currentY);
			} else {
				currentY = Math.min(destY, currentY + step);
				scrollTo(0, currentY);
			}

			if (currentY != destY) {
				removeMessages(0);
				Message message = obtainMessage(0, destY, 0);
				sendMessageDelayed(message, 5);
			}
			super.handleMessage(msg);
		}
	};

	private void initGestureDetector() {
		mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						int dest = 0;
						// Positive velocityY means the finger moved down, so the layout expands
						// back to 0; otherwise it collapses to mTop.
						if (velocityY > 0) {
							dest = 0;
						} else {
							dest = mTop;
						}

						mHandler.removeMessages(0);
						Message message = mHandler.obtainMessage(0, dest, 0);
						mHandler.sendMessageDelayed(message, 5);

						return super.onFling(e1, e2, velocityX, velocityY);
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
							if (!mIsIndicatorTouchDown) {
								mIsIndicatorTouchDown = true;
								if (distanceY < 0) {
									distanceY = -4;
								} else if (distanceY > 0) {
									distanceY = 4;
								}
							}
							scrollBy(0, (int) distanceY);
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						mImageIndicatorView.getLocationOnScreen(mLocation);
						int top = mLocation[1];
						int bottom = top + mImageIndicatorView.getHeight();

						if (top < e.getRawY() && e.getRawY() < bottom) {
							mImageIndicatorView.tapItem(e);
						} else {
							mVerticalLinearLayout.tapItem(e);
						}

						return super.onSingleTapConfirmed(e);
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		float currentY = 0;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownY = ev.getY();
			mIsTouchDown = true;
			// A new touch cancels any pending fling step, so the finger takes over at the current
			// offset.
			mHandler.removeMessages(0);
			break;
		case MotionEvent.ACTION_UP:
			mIsTouchDown = false;
			mIsIndicatorTouchDown = false;
			mScrollView.setTouchDown(false);
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = ev.getY();
			break;
		}
		
		if (mTop < 0) {
			View deliciousLayout = findViewById(R.id.delicious_layout);
			mTop = deliciousLayout.getTop();
		}

		mImageIndicatorView.getLocationOnScreen(mLocation);
		int top = mLocation[1];
		top = mImageIndicatorView.getTop();

		int bottom = top + mImageIndicatorView.getHeight();
		float actualY = mTouchDownY + getScrollY();
		// The down point, shifted by the current scroll, is tested against the banner's layout
		// bounds, so every event of a gesture that began on the banner goes to the children while
		// the scroll view ignores it.
		if (top < actualY && actualY < bottom) {
			mScrollView.ignoreTouchEvent(true);
		} else {
			int scrollY = getScrollY();
			// Example: with mTop 300 and scrollY 120 the layout is still partly expanded, so it
			// handles the event itself and the children never see it.
			if (scrollY < mTop) {
				if (mNeedAdjustIndicatorTouchEvent) {
					mNeedAdjustIndicatorTouchEvent = false;
					mIsIndicatorTouchDown = false;
				}
				onTouchEvent(ev);
				mNeedAdjustTouchEvent = true;
				return true;
			} else if (currentY > mTouchDownY && mScrollView.getScrollY() == 0) {
				if (mNeedAdjustIndicatorTouchEvent) {
					mNeedAdjustIndicatorTouchEvent = false;
					mIsIndicatorTouchDown = false;
				}
				onTouchEvent(ev);
				mNeedAdjustTouchEvent = true;
				return true;
			} else {
				mNeedAdjustIndicatorTouchEvent = true;
				if (mNeedAdjustTouchEvent) {
					mNeedAdjustTouchEvent = false;
					mScrollView.setTouchDown(false);
				}
				mScrollView.ignoreTouchEvent(false);
			}

		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// Example: with mTop 300, scrollTo(0, 450) becomes 300 and scrollTo(0, -20) becomes 0.
		if (y < 0) {
			y = 0;
		} else if (y > mTop) {
			y = mTop;
		}
		super.scrollTo(x, y);
	}
}
