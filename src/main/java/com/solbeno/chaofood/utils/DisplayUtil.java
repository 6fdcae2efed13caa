package com.solbeno.chaofood.utils;

import android.content.Context;

public class DisplayUtil {

	/**
	 * dp to pixels, rounded to the nearest whole pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
