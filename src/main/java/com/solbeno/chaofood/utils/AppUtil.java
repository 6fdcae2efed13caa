package com.solbeno.chaofood.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.PasswordFindActivity;
import com.solbeno.chaofood.activity.RegistActivity;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

public class AppUtil {

	/**
	 * 文件保存的根目录: the external storage when it is mounted, otherwise the app's own files
	 * folder.
	 */
	public static String getBaseSavePath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 进入注册页面
	 */
	public static void enterRegist(Activity activity) {
		activity.startActivity(new Intent(activity, RegistActivity.class));
	}

	/**
	 * 进入找回密码页面
	 */
	public static void enterFindPassword(Activity activity) {
		activity.startActivity(new Intent(activity, PasswordFindActivity.class));
	}

	/**
	 * 进入个人中心
	 */
	public static void enterPersonalActivity(Activity activity) {
		activity.startActivity(new Intent(activity, MyActivity.class));
	}

	/**
	 * 分享. With a platform name the content goes straight to that platform; without one the user
	 * picks the platform in a list shown over root's screen.
	 * 
	 * @param silent true when a platform is given
	 * @param platform SinaWeibo.NAME, WechatMoments.NAME or null
	 * @param captureView not used: the share carries imageUrl, not a picture of the screen
	 */
	public static void showShare(boolean silent, String platform, boolean captureView,
			final Context context, final String title, final String url, final String imageUrl,
			final String text, View root) {
		if (platform != null) {
			share(context, platform, title, url, imageUrl, text);
			return;
		}
		final String[] platforms = { WechatMoments.NAME, SinaWeibo.NAME };
		new AlertDialog.Builder(root.getContext()).setTitle("分享到")
				.setItems(new String[] { "微信朋友圈", "新浪微博" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(context, platforms[which], title, url, imageUrl, text);
					}
				}).show();
	}

	private static void share(final Context context, String platformName, String title, String url,
			String imageUrl, String text) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setUrl(url);
		sp.setText(text);
		sp.setImageUrl(imageUrl);
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				ToastUtils.showShort(context, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				ToastUtils.showShort(context, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				ToastUtils.showShort(context, "取消分享");
			}
		});
		platform.share(sp);
	}

	/**
	 * 百度地图导航: driving route from the user's position (myLat, myLon) to the destination (lat,
	 * lon, named by its address), in Baidu (bd09ll) coordinates.
	 */
	public static void startBaiduMap(Activity activity, double lat, double lon, double myLat,
			double myLon, String address) {
		String uri = "baidumap://map/direction?origin=latlng:" + myLat + "," + myLon + "|name:"
				+ Uri.encode("我的位置") + "&destination=latlng:" + lat + "," + lon + "|name:"
				+ Uri.encode(address) + "&mode=driving&coord_type=bd09ll";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(activity, "请先安装百度地图");
		}
	}

	/**
	 * 高德地图导航 to the destination, given in Baidu (bd09ll) coordinates. Gaode takes GCJ-02
	 * (dev=0), so the point is converted first.
	 */
	public static void startGaodeMap(Activity activity, double lat, double lon) {
		double x = lon - 0.0065;
		double y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
		String uri = "androidamap://navi?sourceApplication=" + activity.getPackageName() + "&lat="
				+ z * Math.sin(theta) + "&lon=" + z * Math.cos(theta) + "&dev=0&style=2";
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage("com.autonavi.minimap");
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showShort(activity, "请先安装高德地图");
		}
	}
}
