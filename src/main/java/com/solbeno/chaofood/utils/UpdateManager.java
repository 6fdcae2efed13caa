/*
 * Decides whether to update by comparing an integer version code from the server with the
 * installed package's versionCode, then leads the user through a notice dialog, a download dialog
 * and the installer. setUpdateParms must be called before checkUpdate. The download runs on its
 * own thread and reports back through a Handler on the main looper. mCancelDownload is shared
 * between that thread and the dialog's cancel button, and mDownloadDialog and mProgressBar are
 * touched only from posted main-thread runnables.
 */
package com.solbeno.chaofood.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: compares the server's version code with the app's and, when the server's is newer,
 * offers to download the apk and install it.
 */
public class UpdateManager {
	private static final String APK_NAME = "chaofood.apk";

	private Context mContext;
	private OnUpdateListener mOnUpdateListener;
	private String mApkUrl;
	/**
	 * Kept as text; checkUpdate parses it, so it must hold a whole number.
	 */
	private String mVersionCode;

	private Dialog mDownloadDialog;
	private ProgressBar mProgressBar;
	/**
	 * Volatile because the main thread sets it and the download thread reads it.
	 */
	private volatile boolean mCancelDownload = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface OnUpdateListener {
		/**
		 * @param isUpdate true when the server has a newer version
		 */
		public void onUpdate(boolean isUpdate);
	}

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		mOnUpdateListener = listener;
	}

	/**
	 * @param apkUrl 新版本apk的下载地址
	 * @param versionCode 服务器上的版本号, e.g. "3"
	 */
	public void setUpdateParms(String apkUrl, String versionCode) {
		mApkUrl = apkUrl;
		mVersionCode = versionCode;
	}

	/**
	 * 检查更新
	 * 
	 * @param isAuto true for a check the user did not ask for: nothing is shown when the app is up
	 *            to date
	 */
	public void checkUpdate(boolean isAuto) {
		// For example, a server value " 5 " against an installed versionCode of 4 gives true; text
		// that is not a number throws NumberFormatException.
		boolean isUpdate = Integer.parseInt(mVersionCode.trim()) > getVersionCode();
		if (mOnUpdateListener != null) {
			// The listener hears the result before any dialog or toast, and for automatic checks
			// as well.
			mOnUpdateListener.onUpdate(isUpdate);
		}
		if (isUpdate) {
			showNoticeDialog();
		} else if (!isAuto) {
			ToastUtils.showShort(mContext, "已是最新版本");
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// With an unreadable package version, any positive server code counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("软件更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void showDownloadDialog() {
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		// Reset on each download, so an earlier cancel does not stop this one.
		mCancelDownload = false;
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在下载").setView(mProgressBar)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mCancelDownload = true;
					}
				}).create();
		// Only the cancel button can close the dialog, so mCancelDownload is always set when the
		// user stops the download.
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloadApk();
			}
		}).start();
	}

	/**
	 * 下载apk into the app's save folder, then hands it to the installer unless the user
	 * cancelled.
	 */
	private void downloadApk() {
		// Always saves to the same path, overwriting an earlier download.
		File dir = new File(AppUtil.getBaseSavePath(mContext) + "/chaofood/");
		dir.mkdirs();
		final File apkFile = new File(dir, APK_NAME);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
			conn.connect();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[4096];
				int count = 0;
				int numread;
				// Cancel is checked before each read, so at most one more 4 KB chunk is written
				// after the user cancels, and the partial file stays on disk.
				while (!mCancelDownload && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Uses long so that count × 100 cannot overflow; for example, 2048 bytes
						// of 8192 gives 25. When the server sends no length, getContentLength
						// returns -1 and the bar stays at 0.
						final int progress = (int) (count * 100L / length);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressBar.setProgress(progress);
							}
						});
					}
				}
			} finally {
				fos.close();
				is.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread, because the dialog and toast cannot be touched from
					// the download thread.
					mDownloadDialog.dismiss();
					ToastUtils.showShort(mContext, "下载失败");
				}
			});
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is checked again here, since the user can still cancel between the end
				// of the loop and this runnable.
				if (!mCancelDownload) {
					mDownloadDialog.dismiss();
					installApk(apkFile);
				}
			}
		});
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
