/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The stand-in needs no background service; it is started as the SDK's would be and does nothing. */
public class XGPushService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
