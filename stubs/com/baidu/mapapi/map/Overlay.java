/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until removed.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap mMap;

	Overlay(BaiduMap map) {
		mMap = map;
	}

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}
