package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solbeno.chaofood.activity.BaseActivity;
import com.solbeno.chaofood.activity.ChaoCommentActivity;
import com.solbeno.chaofood.activity.CommentLargeImageActivity;
import com.solbeno.chaofood.activity.FoodCommentActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.fragment.ResturantLogoFragment;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.widget.ImageIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The restaurant detail, its reviews, favourites and photos, and the restaurant list screen. */
public class RestaurantJobsTest extends AppTestCase {

	@Before
	public void phoneInChaozhou() {
		System.setProperty("location.lat", "23.6600");
		System.setProperty("location.lon", "116.6300");
		System.setProperty("location.city", "潮州市");
	}

	/** From the start with member 1's saved login in 潮州市, to the main screen. */
	static void startLoggedIn(AppTestCase test) throws Exception {
		XmlSaveUtils save = new XmlSaveUtils(test.app);
		save.set("mobile", "13800000001");
		save.set("password", "123456");
		save.set("cityName", "潮州市");
		save.set("cityId", "86719");
		save.set("gpscityName", "潮州市");
		test.launch(SplashActivity.class, null);
		test.await(() -> test.top() instanceof MainActivity1);
		test.run(1000);
	}

	/** The member logged in in 潮州市 as the start leaves the app, for a screen opened directly. */
	static void loggedIn(String memberId, String name) {
		App.mUser.memberId = memberId;
		App.mUser.loginName = name;
		App.mUser.cityId = "86719";
		App.mUser.cityName = "潮州市";
		App.mUser.gpsCityName = "潮州市";
		App.mUser.latitude = 23.66;
		App.mUser.longtitude = 116.63;
	}

	/** The restaurant's page, opened with the extra the restaurants page passes. */
	private void detail(String restaurantId) throws Exception {
		launch(FoodSellerActivity.class, new Intent(app, FoodSellerActivity.class).putExtra("restaurantId", restaurantId));
		run(1000);
	}

	/** The list row whose view with the id shows the text. */
	static View row(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			if (view != null && text.equals(((TextView) view).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The review row at the position on the detail page, scrolled to the top of the list. */
	private View review(int position) throws Exception {
		ListView list = ((PullToRefreshListView) top().findViewById(R.id.pull_listView)).getRefreshableView();
		list.setSelection(position + 1);
		run(100);
		return list.getChildAt(0);
	}

	private int count(int id) {
		return ((ViewGroup) top().findViewById(id)).getChildCount();
	}

	/** A JPEG picture of the size, with the EXIF orientation when it is not 0. */
	static File picture(AppTestCase test, String name, int width, int height, int orientation) throws Exception {
		File file = new File(test.app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	/**
	 * Taps the photo button and picks "拍照" (camera) or "相册" (gallery) in its dialog; the phone's
	 * camera writes the picture where asked, the gallery returns its Uri, and the crop that
	 * follows returns it as it is (or, given an empty crop, an empty file).
	 */
	static void addPhoto(AppTestCase test, View button, boolean camera, File picture, boolean emptyCrop) throws Exception {
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(camera ? R.id.tv_content1 : R.id.tv_content2).performClick();
		ShadowActivity phone = shadowOf(test.top());
		Intent asked = phone.getNextStartedActivityForResult().intent;
		if (camera) {
			Files.copy(picture.toPath(), new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath());
			phone.receiveResult(asked, Activity.RESULT_OK, null);
		} else {
			phone.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		}
		Intent crop = phone.getNextStartedActivityForResult().intent;
		File from = new File(crop.getData().getPath());
		File to = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		if (emptyCrop) {
			Files.write(to.toPath(), new byte[0]);
		} else if (!from.equals(to)) {
			Files.copy(from.toPath(), to.toPath());
		}
		phone.receiveResult(crop, Activity.RESULT_OK, null);
	}

	@Test
	public void detailFromTheRestaurantsPage() throws Exception {
		startLoggedIn(this);
		ListView list = (ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView);
		row(list, R.id.name, "老字号牛肉火锅").performClick();
		await(() -> top() instanceof FoodSellerActivity);
		run(1000);
		assertTrue(texts().containsAll(Arrays.asList("老字号牛肉火锅", "4分", "￥88", "0.56公里", "营业时间：10:00-22:00",
				"湘桥区  太平路12号", "0768-2200001", "潮友点评（12）")));
		assertEquals(2, count(R.id.ll_dots));
		click(R.id.chao_comment);
		run(500);
		top().onBackPressed();
		run(1000);
		assertEquals("the carousel is built anew on return", 2, count(R.id.ll_dots));

		click(R.id.tel);
		Intent dial = shadowOf(top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0768-2200001", dial.getDataString());

		((ViewPager) top().findViewById(R.id.vp_ads)).getChildAt(0).performClick();
		run(300);
		ViewPager photos = (ViewPager) fragment(ResturantLogoFragment.class).getView().findViewById(R.id.view_pager);
		assertEquals(2, photos.getAdapter().getCount());
		View photo = photos.getChildAt(0);
		long time = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		run(500);
		assertTrue("a tap on the photo closes the viewer", ((FoodSellerActivity) top()).getSupportFragmentManager().getFragments()
				.stream().noneMatch(f -> f instanceof ResturantLogoFragment));

		click(R.id.right_img);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		run(300);
		assertEquals("分享成功", toast());
	}
}
