/*
 * Stand-in for the Baidu map SDK's Marker: a pin on the map with its position, image, title and
 * extra-info Bundle. The Bundle is kept as given, never parcelled.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private String mTitle;
	private Bundle mExtraInfo;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon) {
		super(map);
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}
}
