/*
 * Stand-in for the Tencent XG push SDK (no push service is reached): XGPushManager records the
 * registered account and, when asked, delivers a message to the receiver in the manifest.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
	static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	private static Context sContext;
	private static String sAccount;

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		sContext = context.getApplicationContext();
		sAccount = account;
		String token = Integer.toHexString(account.hashCode());
		if (callback != null) {
			callback.onSuccess(token, 0);
		}
		send(new Intent(ACTION_FEEDBACK).putExtra("type", "register").putExtra("token", token).putExtra("account", account));
	}

	public static void unregisterPush(Context context) {
		sContext = context.getApplicationContext();
		sAccount = null;
		send(new Intent(ACTION_FEEDBACK).putExtra("type", "unregister"));
	}

	/** The account registered now, or null. */
	public static String getRegisteredAccount() {
		return sAccount;
	}

	/**
	 * Delivers a text message to the manifest's receiver when the account is the one registered on
	 * this device; returns whether it was delivered.
	 */
	public static boolean pushTextMessage(String account, String title, String content) {
		if (sAccount == null || !sAccount.equals(account)) {
			return false;
		}
		send(new Intent(ACTION_PUSH_MESSAGE).putExtra("type", "text").putExtra("title", title).putExtra("content", content));
		return true;
	}

	private static void send(final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sContext.sendBroadcast(intent.setPackage(sContext.getPackageName()));
			}
		});
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
