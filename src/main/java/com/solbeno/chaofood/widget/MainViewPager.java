/*
 * A ViewPager whose paging a listener can switch off for each touch event. When the listener
 * returns true, the pager leaves the event to its children while intercepting and consumes it in
 * onTouchEvent, so no swipe starts. Otherwise the stock ViewPager handling runs.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MainViewPager extends ViewPager{

	// 监听器返回true时，不拦截事件并由自身消费触摸事件
	private InterceptTouchEventListener mInterceptTouchEventListener = null;
	
	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(null != mInterceptTouchEventListener) {
			if(mInterceptTouchEventListener.interceptTouchEvent(ev)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		if(null != mInterceptTouchEventListener) {
			if(mInterceptTouchEventListener.interceptTouchEvent(ev)) {
				// Returning true without calling super means the pager does not scroll for this
				// event.
				return true;
			}
		}
		
		return super.onTouchEvent(ev);
	}
	
	public void setInterceptTouchEventListener(InterceptTouchEventListener listen) {
		mInterceptTouchEventListener = listen;
	}
	
	public interface InterceptTouchEventListener {
		public boolean interceptTouchEvent(MotionEvent ev);
	}
}
