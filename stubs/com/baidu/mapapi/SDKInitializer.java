/*
 * Stand-in for the Baidu map SDK's SDKInitializer. The real one loads the native map engine
 * before any MapView is inflated; the stand-in map needs no engine, so there is nothing to load.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
