/*
 * Stand-in for ShareSDK's store of the signed-in account of a platform (the third-party sign-in
 * and share service). It holds the values Platform.authorize() read from the system properties.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
	private HashMap<String, String> mValues = new HashMap<String, String>();

	void put(String key, String value) {
		mValues.put(key, value);
	}

	/**
	 * @return the value stored under key, e.g. "unionid", or null
	 */
	public String get(String key) {
		return mValues.get(key);
	}

	public String getUserId() {
		return get("userId");
	}

	public String getUserName() {
		return get("userName");
	}

	public String getUserIcon() {
		return get("userIcon");
	}

	public String getToken() {
		return get("token");
	}
}
