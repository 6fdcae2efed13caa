/*
 * Stand-in for the Baidu map SDK's BaiduMap, the controller of a MapView. It keeps the map's
 * centre and zoom, the overlays and the app's listeners. A status change is applied at once;
 * the status listener hears onMapStatusChangeStart/onMapStatusChange on the main looper and
 * onMapStatusChangeFinish when the animation time has passed.
 * The real map gets marker taps and long presses from touches on its rendering; here a test
 * gives them through performMarkerClick and performLongClick.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private static final int DEFAULT_ANIMATION_TIME = 300;
	private static final float MAX_ZOOM_LEVEL = 21;

	private final MapView mMapView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	// Until a status is set the map shows Beijing.
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
	private boolean mLoaded;
	private boolean mMyLocationEnabled;
	private MyLocationConfiguration mMyLocationConfiguration;
	private OnMapStatusChangeListener mOnMapStatusChangeListener;
	private OnMapLongClickListener mOnMapLongClickListener;
	private OnMarkerClickListener mOnMarkerClickListener;
	private OnMapLoadedCallback mOnMapLoadedCallback;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		mMyLocationConfiguration = configuration;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mOnMapStatusChangeListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mOnMapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mOnMapLoadedCallback = callback;
	}

	public Projection getProjection() {
		return new Projection(mStatus, mMapView.getWidth(), mMapView.getHeight());
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM_LEVEL;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		changeStatus(update, 0);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		changeStatus(update, DEFAULT_ANIMATION_TIME);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		changeStatus(update, durationMs);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		mOverlays.add(overlay);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
	}

	/**
	 * The overlays on the map now, in the order they were added.
	 */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(mOverlays);
	}

	/**
	 * A tap on the marker, as the user makes it.
	 */
	public boolean performMarkerClick(Marker marker) {
		return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
	}

	/**
	 * A long press on the map at the point, as the user makes it.
	 */
	public void performLongClick(LatLng point) {
		if (mOnMapLongClickListener != null) {
			mOnMapLongClickListener.onMapLongClick(point);
		}
	}

	private void changeStatus(MapStatusUpdate update, int durationMs) {
		final MapStatus status = update.applyTo(mStatus);
		mStatus = status;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnMapStatusChangeListener != null) {
					mOnMapStatusChangeListener.onMapStatusChangeStart(status);
					mOnMapStatusChangeListener.onMapStatusChange(status);
				}
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mOnMapStatusChangeListener != null) {
					mOnMapStatusChangeListener.onMapStatusChangeFinish(status);
				}
			}
		}, durationMs);
	}

	void onLoaded() {
		if (mLoaded) {
			return;
		}
		mLoaded = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnMapLoadedCallback != null) {
					mOnMapLoadedCallback.onMapLoaded();
				}
			}
		});
	}

	void destroy() {
		mHandler.removeCallbacksAndMessages(null);
		mOnMapStatusChangeListener = null;
		mOnMapLongClickListener = null;
		mOnMarkerClickListener = null;
		mOnMapLoadedCallback = null;
	}
}
