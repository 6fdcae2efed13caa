/*
 * init builds one Volley queue and one ImageLoader and keeps them in static fields. init must
 * therefore run before addRequest, cancelAll or getImageLoader, because those calls use the fields
 * directly. The loader's cache looks in a 4 MB in-memory LRU first and then in a disk cache of up
 * to 20 MB. Every bitmap the loader stores goes to both.
 */
package com.solbeno.chaofood.volley.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Holds the app's one Volley queue, and the image loader that every NetworkImageView uses. Images
 * are cached in memory and in the "image" folder of the storage card, which the settings screen
 * clears.
 */
public class RequestManager {

	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	private RequestManager() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	public static void init(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		// Each init replaces both fields, so a later cancelAll does not reach requests that were
		// queued on an earlier queue.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache(new File(Environment.getExternalStorageDirectory(), "image")));
	}

	/**
	 * Queues the request under the tag, so that cancelAll with the same tag cancels it.
	 */
	public static <T> void addRequest(Request<T> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static class BitmapCache implements ImageLoader.ImageCache {
		/**
		 * The limit is in bytes because sizeOf counts bytes. A 100 by 100 bitmap at 4 bytes per
		 * pixel has 400 row bytes, which is 40,000 bytes, so about 104 such bitmaps fit.
		 */
		private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		private File mDir;

		BitmapCache(File dir) {
			mDir = dir;
		}

		@Override
		public Bitmap getBitmap(String url) {
			Bitmap bitmap = mMemoryCache.get(url);
			if (bitmap == null) {
				try {
					// The disk cache holds only its folder and limit, so opening it on each call
					// sees the same files. A hit is decoded and copied into memory, so the next
					// lookup for that URL skips the disk.
					byte[] data = DiskLruCache.open(mDir, 1, 1, 20 * 1024 * 1024).get(url);
					if (data != null) {
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						mMemoryCache.put(url, bitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return bitmap;
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			mMemoryCache.put(url, bitmap);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value is ignored and the disk copy decodes to the
			// same pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			try {
				DiskLruCache.open(mDir, 1, 1, 20 * 1024 * 1024).put(url, bos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
