/*
 * Stand-in for the Baidu search SDK's GeoCoder, which looks up the address of a point on
 * Baidu's servers. The stand-in answers with the same setting as the location stand-in: the
 * system property "location.address"; while it is unset the result carries RESULT_NOT_FOUND.
 * The answer is delivered on the main looper, as the real search answers asynchronously.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(System.getProperty("location.address"));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}
}
