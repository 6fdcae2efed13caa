/*
 * Stand-in for the Baidu location SDK's LocationClient, which reports the phone's position.
 * The position comes from system properties: "location.lat" and "location.lon" (degrees), and,
 * when the option asks for an address, "location.city" and "location.district". While
 * "location.lat" or "location.lon" is unset, no fix is reported. Fixes are delivered on the
 * main looper, never inside start().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final Runnable mLocate = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			if (location != null) {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			} else {
				mStarted = false;
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	/**
	 * Asks for a fix; with a scan span of 1000 ms or more, fixes repeat until stop().
	 */
	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mLocate);
		mHandler.post(mLocate);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}

	private BDLocation readLocation() {
		String lat = System.getProperty("location.lat");
		String lon = System.getProperty("location.lon");
		if (lat == null || lon == null) {
			return null;
		}
		String city = null;
		String district = null;
		if (mOption.mIsNeedAddress) {
			city = System.getProperty("location.city");
			district = System.getProperty("location.district");
		}
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon), city, district);
	}
}
