/*
 * Stand-in for ShareSDK's Sina Weibo platform (the third-party share service): only its name,
 * which ShareSDK.getPlatform takes.
 */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
