/*
 * Stand-in for the Baidu map SDK's MapView. The real view renders the map; the stand-in is a
 * plain View that holds the BaiduMap (centre, zoom, markers, listeners). The map counts as
 * loaded when the view is first attached to a window.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap mMap = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.onLoaded();
	}

	/**
	 * Rendering pauses with the activity; nothing is rendered here.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * After this the map delivers no more callbacks.
	 */
	public void onDestroy() {
		mMap.destroy();
	}
}
