/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
	private final String token;
	private final String account;

	XGPushRegisterResult(String token, String account) {
		this.token = token;
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + ", account=" + account + "]";
	}
}
