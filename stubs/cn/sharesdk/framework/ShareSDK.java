/*
 * Stand-in for ShareSDK's entry point (the third-party sign-in and share service), which cannot
 * be had as a library. It hands out platforms by name; see Platform for what they do.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * The stand-in keeps no state, so there is nothing to set up.
	 */
	public static void initSDK(Context context) {
	}

	/**
	 * @param name a platform name such as "Wechat", "Facebook", SinaWeibo.NAME or
	 *            WechatMoments.NAME
	 */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
