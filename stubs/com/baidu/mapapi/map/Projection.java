/*
 * Stand-in for the Baidu map SDK's Projection: turns a point on the MapView into a map position.
 * Uses the Web Mercator projection of a 256-pixel world at zoom 0, doubling with each zoom level,
 * with the map's centre at the middle of the MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * @param point pixel coordinates relative to the MapView's top left corner
	 */
	public LatLng fromScreenLocation(Point point) {
		double world = 256 * Math.pow(2, mStatus.zoom);
		double sin = Math.sin(Math.toRadians(mStatus.target.latitude));
		double x = (mStatus.target.longitude + 180) / 360 * world + point.x - mWidth / 2.0;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + point.y - mHeight / 2.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new LatLng(latitude, x / world * 360 - 180);
	}
}
