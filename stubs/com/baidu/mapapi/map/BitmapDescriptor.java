/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, kept as the resource
 * id or the bitmap it was made from.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	private final int mResourceId;
	private final Bitmap mBitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		mResourceId = resourceId;
		mBitmap = bitmap;
	}

	/**
	 * The drawable id given to fromResource, or 0.
	 */
	public int getResourceId() {
		return mResourceId;
	}

	/**
	 * The bitmap given to fromBitmap, or null.
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
