/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("type");
		if ("text".equals(type)) {
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"), intent.getStringExtra("content")));
		} else if ("register".equals(type)) {
			onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra("token"), intent.getStringExtra("account")));
		} else if ("unregister".equals(type)) {
			onUnregisterResult(context, 0);
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
