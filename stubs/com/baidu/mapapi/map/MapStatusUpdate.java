/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and/or zoom.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(mTarget != null ? mTarget : status.target,
				Float.isNaN(mZoom) ? status.zoom : mZoom);
	}
}
