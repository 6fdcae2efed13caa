/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

/** The stand-in shows no notifications, so nothing is ever clicked; the type is what the receiver names. */
public class XGPushClickedResult {
	public long getActionType() {
		return 0L;
	}

	public String getCustomContent() {
		return null;
	}
}
