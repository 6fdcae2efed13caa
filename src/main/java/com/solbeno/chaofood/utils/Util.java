package com.solbeno.chaofood.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.ImageView;

import com.solbeno.chaofood.constants.RequestUrl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 字符串是否为空: null, "" or only blanks
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Returns value, or defaultValue when the server sent nothing: null, blank or the text "null".
	 */
	public static String checkNetString(String value, String defaultValue) {
		if (isEmptyString(value) || "null".equals(value.trim())) {
			return defaultValue;
		}
		return value;
	}

	/**
	 * 手机号验证: 11 digits starting with 1, e.g. "13800138000"
	 */
	public static boolean isMobileNo(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 邮箱验证
	 */
	public static boolean isEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 身份证号验证: 15 digits, or 17 digits followed by a digit or X
	 */
	public static boolean isIdentity(String identity) {
		return identity != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", identity);
	}

	/**
	 * 邮编验证: 6 digits
	 */
	public static boolean isZipCode(String zipCode) {
		return zipCode != null && Pattern.matches("^\\d{6}$", zipCode);
	}

	/**
	 * GPS是否打开
	 */
	public static boolean isGPSEnable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 切换GPS开关: asks the settings widget to flip GPS. A phone whose settings do not take this
	 * request leaves GPS as it is.
	 */
	public static void toggleGps(Context context) {
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		context.sendBroadcast(gpsIntent);
	}

	/**
	 * Image address for a path from the server: a relative path gets the image server's address
	 * in front, an absolute URL (and null or "") is returned as it is.
	 */
	public static String getImgNetUrl(String url) {
		if (isEmptyString(url) || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return RequestUrl.IMAGEURL + (url.startsWith("/") ? "" : "/") + url;
	}

	/**
	 * Same as getImgNetUrl, for the picture addresses of the restaurant list.
	 */
	public static String adjustUrl(String url) {
		return getImgNetUrl(url);
	}

	/**
	 * 保存图片: writes the bitmap to path as a JPEG.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * Decodes the picture scaled down by a power of two to about the size of the view (whose
	 * layout gives it a size), so a full-size camera photo does not run out of memory.
	 */
	public static Bitmap decodeForView(String filePath, ImageView view) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= view.getLayoutParams().width
				&& options.outHeight / (options.inSampleSize * 2) >= view.getLayoutParams().height) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
