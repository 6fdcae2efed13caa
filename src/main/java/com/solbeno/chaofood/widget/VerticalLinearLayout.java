/*
 * Builds a vertical stack of SuggestFoodLayout items and resizes them from the scroll offset an
 * outer container reports, so the first visible item shrinks from a large height to the normal one
 * while the next item grows by the same amount. loadContent must run first: it recreates the
 * children, lets a listener fill each one and returns the scroll height to use. Taps reach
 * OnItemClickedListener through each child's click listener or through tapItem's hit test. The hit
 * test and the scroll pass share the scratch array mLocation.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solbeno.chaofood.utils.ViewUtil;

public class VerticalLinearLayout extends LinearLayout {

	private int normalHeight = 0;
	private int largeHeight = 0;
	private int middleHeight = 0;
	
	/**
	 * Keeps the last value returned by loadContent.
	 */
	private int mTotalHeight = 0;
	
	// item 点击事件回调接口
	private OnItemClickedListener mOnItemClickedListener = null;
	// item点击测试坐标
	private int[] mLocation = new int[2];
	
 
	public VerticalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		normalHeight = (int) ViewUtil.dip2px(context, 94);
		middleHeight = (int) ViewUtil.dip2px(context, 160);
		largeHeight = (int) ViewUtil.dip2px(context, 200);

	}
	
	/**
	 * Picks the first child whose on-screen vertical span strictly contains the raw Y of the
	 * event; a touch exactly on an edge or outside all children reports nothing.
	 */
	public void tapItem(MotionEvent ev) {
		if (mOnItemClickedListener != null) {
			int count = this.getChildCount();
			for (int index = 0; index < count; index++) {
				View v = getChildAt(index);
				v.getLocationOnScreen(mLocation);
				int top = mLocation[1];
				int bottom = top + v.getHeight();
				if (top < ev.getRawY() && ev.getRawY() < bottom) {
					Log.e("", "onItemClicked: " + index);
					mOnItemClickedListener.onItemClicked(index);
					return;
				}
			}
		}
	}
	
	private void setupChildView(Context context, int count) {
		for (int i = 0;i < count;i++) {
			SuggestFoodLayout layout = new SuggestFoodLayout(context, i);
			LinearLayout.LayoutParams params = null;
			// The first item starts large and the rest start normal, which is the layout
			// onScrollChanged produces at t = 0.
			if (i == 0){
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  largeHeight);
			}else{
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, normalHeight);
			}
			layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnItemClickedListener != null) {
						// Reads the position from the view holder that SuggestFoodLayout keeps in
						// the view's tag.
						SuggestFoodLayout.SuggestFoodViewHolder holder = (SuggestFoodLayout.SuggestFoodViewHolder) v.getTag();
						mOnItemClickedListener.onItemClicked(holder.index);
					}
				}
			});
			layout.setLayoutParams(params);
			addView(layout, params);
		}
	}

	/**
	 * 滚动，通过父容器滚动距离控制动画
	 * 
	 * @param l 当前水平滚动位置
	 * @param t 当前垂直滚动位置
	 * @param oldl 之前的水平滚动位置
	 * @param oldt 之前的垂直滚动位置
	 * @param viewParentTop 父容器在屏幕上的top
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt, int viewParentTop) {
		// prepare to retrieve first visible child
		int firstVisibleItemIndex = -1;
		// get the number of total children added
		int count = getChildCount();
		// iterate over each child and determine if the bottom edge is still
		// below the top of the parent
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			child.getLocationOnScreen(mLocation);
			int top = mLocation[1] - viewParentTop; //此处减掉父容器top，获得相对top
			int bottom = top + child.getHeight();
			
			// The first child whose bottom is still below the parent's top counts as first
			// visible; if none is found the index stays -1 and every child is reset to normal.
			if (bottom > 0) {
				firstVisibleItemIndex = i;
				Log.e("", "onScrollChanged, firstVisibleItemIndex = " + firstVisibleItemIndex + ", top = " + top + ", bottom = " + bottom + ", viewParentTop = " + viewParentTop);
				break;
			}
		}

		// render the size of each child
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			if (i == firstVisibleItemIndex) {
				if (i < count - 1) {
					// Shrinks linearly over normalHeight pixels of scroll, e.g. with 94 and 200 at
					// i = 0: t = 0 gives 200, t = 47 gives 106 * 0.5 + 94 = 147, and t = 94 gives
					// 94.
					lp.height = (int) ((largeHeight - normalHeight) * 1.f * ((i + 1)* normalHeight - t) / normalHeight) + normalHeight;
				}else {
					lp.height = largeHeight;
				}
				child.setLayoutParams(lp);
				if (i < count - 1) {
					// the next child takes the height the first visible child gave up
					int childHeight = lp.height;
					// Advancing i here keeps the loop from resetting this neighbour to normal on
					// the next pass.
					i++;
					child = getChildAt(i);
					lp = (android.widget.LinearLayout.LayoutParams) child.getLayoutParams();
					// The pair always sums to largeHeight + normalHeight, e.g. 147 + 147 = 294, so
					// the content height stays fixed while scrolling.
					lp.height = largeHeight + normalHeight - childHeight;
					child.setLayoutParams(lp);
				}
			} else {
				if (lp.height != normalHeight) {
					lp.height = normalHeight;
					child.setLayoutParams(lp);
				}
			}
		}
	}
	
	
	/**
	 * 加载内容
	 * @param context 上下文
	 * @param count item数量
	 * @param listener 创建item的操作回调
	 * @return 内容总高度
	 */
	public int loadContent(Context context, int count, LoadContentListener listener) {
		// Clearing first makes repeated calls replace the items rather than append to them.
		removeAllViews();
		setupChildView(context, count);
		int childCount = getChildCount();
		if (listener != null) {
			for (int i = 0;i < childCount;i++) {
				listener.loadContent(getChildAt(i), i);
			}
		}
		// For example, five items at 94 px with 20 dp equal to 20 px give 4 * 94 + 20 = 396.
		mTotalHeight = (childCount - 1) * normalHeight + (int) ViewUtil.dip2px(context, 20);
		return mTotalHeight;
	}
	/**
	 * 设置item点击事件回调
	 * 
	 * @param l 点击事件回调
	 */
	public void setOnItemClickedListener(OnItemClickedListener l) {
		mOnItemClickedListener = l;
	}
	/**
	 * 创建item的操作回调接口
	 */
	public interface LoadContentListener {
		public void loadContent(View v, int position);
	}
	
	public interface OnItemClickedListener {
		public void onItemClicked(int position);
	}

}
