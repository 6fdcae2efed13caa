/*
 * Lays the adapter's items side by side, each measured at its natural width, and scrolls by moving
 * the children rather than the view. fillViews turns the adapter's data into children whenever the
 * adapter is set or reports a change. onMeasure adds up the children's widths into mContentWidth.
 * onLayout and the touch code use that value through getMaxOffset to keep mOffset between zero and
 * the width that overflows. onInterceptTouchEvent decides when a gesture becomes a drag, and
 * onTouchEvent then shifts every child by the finger's movement.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 横向列表: shows every item of the adapter in one row, mDividerWidth apart, and scrolls
 * sideways when the row is wider than the view. Meant for short lists such as the pictures of a
 * comment; the items handle their own clicks.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mDividerWidth = 0;
	/** How far the row is scrolled to the left, in pixels. */
	private int mOffset = 0;
	/**
	 * Holds the widths of all children plus the dividers between them. Set in onMeasure and read
	 * by getMaxOffset.
	 */
	private int mContentWidth = 0;
	private float mDownX;
	private float mLastX;
	private boolean mIsDragging = false;
	private int mTouchSlop;

	/**
	 * Any change or invalidation rebuilds every child, because no view is tied to an item beyond
	 * its position.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter starts at the left end.
		mOffset = 0;
		fillViews();
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Gets a view for every item, handing the adapter the old view at the same place to reuse.
	 */
	private void fillViews() {
		// Old children are gathered before removal and passed by position as convertView, so item
		// 2 reuses the view that held item 2. Old views beyond the new count are dropped.
		ArrayList<View> oldViews = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			oldViews.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < oldViews.size() ? oldViews.get(i) : null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items without layout params take their own width and the full height.
				params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width lets each child take its natural width, whatever the view's own
		// width is.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			child.measure(getChildMeasureSpec(childWidthSpec, 0, params.width),
					getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height));
			// Dividers go only between items. Three items 80 px wide with a 10 px divider give 80
			// + 90 + 90 = 260.
			mContentWidth += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + verticalPadding, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Clamping here covers data or size changes since the last scroll, such as a shorter list
		// that no longer overflows.
		mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
		int left = getPaddingLeft() - mOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth() + mDividerWidth;
		}
	}

	private int getMaxOffset() {
		// Returns the part of the content that does not fit. 260 px of items in a 200 px view with
		// no padding gives 60.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	/**
	 * Takes the touch from the items once the finger has moved sideways past the touch slop.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mIsDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true from here on sends the children a cancel and the rest of the gesture
			// to onTouchEvent. Asking the parent not to intercept keeps an outer scroller from
			// taking the gesture.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive dx and a larger offset. Example: offset 50,
			// the finger moves from x 100 to 70, and the max is 60. The offset becomes 60, delta
			// is -10, and every child moves 10 px left.
			int dx = (int) (mLastX - ev.getX());
			mLastX = ev.getX();
			int offset = Math.max(0, Math.min(mOffset + dx, getMaxOffset()));
			if (offset != mOffset) {
				int delta = mOffset - offset;
				mOffset = offset;
				// Children are shifted in place instead of laid out again. onLayout uses the same
				// mOffset, so the next layout puts them at the same positions.
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).offsetLeftAndRight(delta);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
