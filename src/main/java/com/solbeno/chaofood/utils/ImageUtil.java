package com.solbeno.chaofood.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

	/**
	 * 读取图片的旋转角度
	 * 
	 * @param path 图片路径
	 * @return 0, 90, 180 or 270; 0 when the file has no orientation tag or cannot be read
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
}
