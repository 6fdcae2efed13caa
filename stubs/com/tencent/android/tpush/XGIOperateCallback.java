/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
