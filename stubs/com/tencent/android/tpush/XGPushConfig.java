/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
