/*
 * Stand-in for ShareSDK's platform (the third-party sign-in and share service: WeChat, Facebook,
 * Sina Weibo...). There is no service behind it: the account a platform signs in with comes from
 * the system properties "sharesdk.<name>.<key>", e.g. sharesdk.Wechat.userId,
 * sharesdk.Wechat.userName, sharesdk.Wechat.userIcon, sharesdk.Wechat.unionid or
 * sharesdk.Facebook._userID. Every such key is stored in the platform's PlatformDb.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.Properties;

public class Platform {
	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_SHARE = 9;

	private String mName;
	private PlatformDb mDb = new PlatformDb();
	private PlatformActionListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	Platform(String name) {
		mName = name;
	}

	public PlatformDb getDb() {
		return mDb;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/**
	 * Whether to sign in through the platform's own app. The stand-in has no app to hand over
	 * to, so both ways are the same.
	 */
	public void SSOSetting(boolean disable) {
	}

	/**
	 * Signs in with the account the system properties give for this platform. The result reaches
	 * the listener afterwards on the main thread (so a listener set right after this call gets
	 * it): onComplete when "sharesdk.<name>.userId" is set, otherwise onError.
	 */
	public void authorize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String prefix = "sharesdk." + mName + ".";
				Properties properties = System.getProperties();
				for (String key : properties.stringPropertyNames()) {
					if (key.startsWith(prefix)) {
						mDb.put(key.substring(prefix.length()), properties.getProperty(key));
					}
				}
				if (mListener == null) {
					return;
				}
				if (mDb.getUserId() == null) {
					mListener.onError(Platform.this, ACTION_AUTHORIZING,
							new Throwable("no " + mName + " account: " + prefix + "userId is not set"));
				} else {
					mListener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		});
	}

	/**
	 * Shares the content; the listener is told it completed, afterwards on the main thread.
	 */
	public void share(ShareParams params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_SHARE, null);
				}
			}
		});
	}

	/**
	 * What to share: a title linking to a page, a text and a picture.
	 */
	public static class ShareParams {
		private String mTitle;
		private String mUrl;
		private String mText;
		private String mImageUrl;

		public void setTitle(String title) {
			mTitle = title;
		}

		public void setUrl(String url) {
			mUrl = url;
		}

		public void setText(String text) {
			mText = text;
		}

		public void setImageUrl(String imageUrl) {
			mImageUrl = imageUrl;
		}
	}
}
