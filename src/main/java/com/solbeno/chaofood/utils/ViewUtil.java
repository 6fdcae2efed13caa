package com.solbeno.chaofood.utils;

import android.content.Context;

public class ViewUtil {

	/**
	 * dp to pixels, unrounded; callers cast to int where they need whole pixels.
	 */
	public static float dip2px(Context context, float dpValue) {
		return dpValue * context.getResources().getDisplayMetrics().density;
	}
}
