package com.solbeno.chaofood.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps string settings (account, city, position) in one SharedPreferences file, so a value set
 * on one screen is read on the others.
 */
public class XmlSaveUtils {
	private static final String SHARE_NAME = "chaofood";

	private SharedPreferences mShare;

	public XmlSaveUtils(Context context) {
		mShare = context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public void set(String key, String value) {
		mShare.edit().putString(key, value).commit();
	}

	public SharedPreferences getShare() {
		return mShare;
	}
}
