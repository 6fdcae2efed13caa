package com.solbeno.chaofood.pulltorefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around a refreshable view, with a small indicator above it and one below
 * it. Pulling down while the view is scrolled to its top refreshes; pulling up while it is
 * scrolled to its bottom loads more. Both ends are always enabled. The indicators are siblings
 * of the refreshable view, so a ListView inside keeps its own item positions.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Called on a pull from either end.
	 */
	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * Called with the end the pull came from.
	 */
	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	// 手指拖动超过这个距离松开才会刷新
	private static final int PULL_DISTANCE_DP = 60;

	private static final int PULL_NONE = 0;
	private static final int PULL_FROM_START = 1;
	private static final int PULL_FROM_END = 2;

	T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;

	private int mTouchSlop;
	private int mPullDistance;
	private float mInitialX;
	private float mInitialY;
	private int mPulling = PULL_NONE;
	private boolean mRefreshing;

	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = (int) (PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density);

		// The refreshable view takes the XML attributes (divider, numColumns, fillViewport...),
		// but not the container's id or visibility.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setVisibility(View.VISIBLE);

		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新");
		mFooterLayout = new LoadingLayout(context, "上拉加载", "松开加载");
		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * Children given in XML go into the refreshable view, so findViewById finds them there.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Ends the refresh and hides the indicators; also safe when no refresh runs.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	private boolean isReadyForPullStart() {
		return !mRefreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullEnd() {
		return !mRefreshableView.canScrollVertically(1);
	}

	/**
	 * Starts a pull once the finger has moved vertically past the touch slop toward an end the
	 * view cannot scroll further to.
	 */
	private void checkPullStart(MotionEvent event) {
		float dy = event.getY() - mInitialY;
		float dx = event.getX() - mInitialX;
		if (mRefreshing || Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && isReadyForPullStart()) {
			mPulling = PULL_FROM_START;
		} else if (dy < 0 && isReadyForPullEnd()) {
			mPulling = PULL_FROM_END;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = event.getX();
			mInitialY = event.getY();
			mPulling = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == PULL_NONE) {
				checkPullStart(event);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPulling = PULL_NONE;
			break;
		}
		return mPulling != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch, e.g. an empty list that is hidden.
			mInitialX = event.getX();
			mInitialY = event.getY();
			mPulling = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == PULL_NONE) {
				checkPullStart(event);
			}
			if (mPulling != PULL_NONE) {
				indicator().pull(pastDistance(event));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling != PULL_NONE) {
				if (pastDistance(event) && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
					startRefresh();
				} else {
					indicator().reset();
				}
			}
			mPulling = PULL_NONE;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mPulling != PULL_NONE) {
				indicator().reset();
			}
			mPulling = PULL_NONE;
			return true;
		}
		return false;
	}

	private LoadingLayout indicator() {
		return mPulling == PULL_FROM_START ? mHeaderLayout : mFooterLayout;
	}

	private boolean pastDistance(MotionEvent event) {
		return Math.abs(event.getY() - mInitialY) >= mPullDistance;
	}

	private void startRefresh() {
		mRefreshing = true;
		indicator().refreshing();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mPulling == PULL_FROM_START) {
			mOnRefreshListener2.onPullDownToRefresh(this);
		} else {
			mOnRefreshListener2.onPullUpToRefresh(this);
		}
	}

	/**
	 * One line of text above or below the refreshable view, shown only while pulling or
	 * refreshing.
	 */
	static class LoadingLayout extends TextView implements ILoadingLayout {

		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel = "正在加载...";
		private CharSequence mLastUpdatedLabel;

		LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			setGravity(Gravity.CENTER);
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);
			setVisibility(View.GONE);
		}

		void pull(boolean pastDistance) {
			show(pastDistance ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			show(mRefreshingLabel);
		}

		void reset() {
			setVisibility(View.GONE);
		}

		private void show(CharSequence label) {
			setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
			setVisibility(View.VISIBLE);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdatedLabel = label;
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			setTypeface(tf);
		}
	}
}
