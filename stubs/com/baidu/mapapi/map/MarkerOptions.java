/*
 * Stand-in for the Baidu map SDK's MarkerOptions: where a marker goes and its image.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	@Override
	Overlay createOverlay(BaiduMap map) {
		return new Marker(map, mPosition, mIcon);
	}
}
