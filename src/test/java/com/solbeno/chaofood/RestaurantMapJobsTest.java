/*
 * Tests the map screens. AddResturantActivity shows restaurants near the map's centre as pins,
 * with a card for one of them, star and price filters, and keyword search. It also handles
 * locate-me with a city switch, and proposing a restaurant from a long press with photos.
 * ResturantLocationActivity shows one restaurant's place and hands a route to outside navigation
 * apps. The helpers read pin titles from the map overlays, read the card's name, and register
 * outside apps with the package manager so it can be checked who answers a route Intent. The
 * outcomes asserted depend on the System properties location.city and location.address, which the
 * tests set or clear before acting.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.solbeno.chaofood.activity.AddResturantActivity;
import com.solbeno.chaofood.activity.BaseActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.ResturantLocationActivity;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.utils.XmlSaveUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/** The map screens: restaurants around the map's centre, proposing one, and one restaurant's place. */
public class RestaurantMapJobsTest extends AppTestCase {

	private BaiduMap map() {
		// The Baidu map of the top screen's map view. Every helper below reads from it.
		return ((MapView) top().findViewById(R.id.bmapView)).getMap();
	}

	/** The titles of the restaurant pins on the map. */
	private List<String> pins() {
		List<String> pins = new ArrayList<String>();
		for (Overlay overlay : map().getOverlays()) {
			// Only markers with a title count as restaurant pins. Untitled markers and other
			// overlays are left out.
			if (overlay instanceof Marker && ((Marker) overlay).getTitle() != null) {
				pins.add(((Marker) overlay).getTitle());
			}
		}
		return pins;
	}

	private String card() {
		// The card is the id_marker_info view, and its name text identifies which restaurant it
		// shows.
		return ((TextView) top().findViewById(R.id.id_marker_info).findViewById(R.id.name)).getText().toString();
	}

	/** The map screen, from the restaurants page's map button. */
	private void openTheMap() throws Exception {
		startLoggedIn();
		// The restaurants page's right button opens AddResturantActivity, the map screen.
		fragment(DeliciousFragment.class).getView().findViewById(R.id.right_img).performClick();
		await(() -> top() instanceof AddResturantActivity);
		run(2000);
	}

	private void search(String keyword) throws Exception {
		type(R.id.editTextSearch, keyword);
		click(R.id.imageViewSearch);
		// A search is given 5.5 seconds before the pins are read.
		run(5500);
	}

	/** The bitmap of the photo at the index of the proposal form's photo row. */
	private static Bitmap thumbnail(Window form, int index) {
		View photo = ((ViewGroup) form.findViewById(R.id.layout_photo)).getChildAt(index);
		// The photo's drawable is cast to BitmapDrawable, so the form must show it as a bitmap.
		return ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
	}

	/** Whether the app of the package, declaring that it views links of the scheme, answers the Intent. */
	private void assertAnsweredBy(String app, String scheme, Intent intent) {
		ComponentName component = new ComponentName(app, app + ".Navigate");
		// The parameter named app hides the test's app field, hence this.app. Adding the activity
		// only if it is missing lets both apps be registered in one test.
		shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(component, filter);
		// The activity resolves with MATCH_DEFAULT_ONLY only if the Intent is a VIEW with the
		// registered scheme, so a matching package proves the Intent's shape.
		assertEquals(app, this.app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName);
	}

	@Test
	public void restaurantsAroundTheMapCentre() throws Exception {
		openTheMap();
		// All 12 seeded restaurants fall near the starting centre. The card shows this one with
		// its price and distance.
		assertEquals(12, pins().size());
		assertEquals("老字号牛肉火锅", card());
		assertTrue(texts().containsAll(Arrays.asList("￥88", "距离：0.3公里")));

		click(R.id.level_layout);
		// Star level option 4 leaves 4 pins.
		pickFromPopup(top(), 4);
		run(500);
		assertTrue(texts().contains("四星"));
		assertEquals(Arrays.asList("老字号牛肉火锅", "砂锅粥", "鱼饭档", "胡荣泉小吃"), pins());
		click(R.id.aver_price_layout);
		// The price option narrows those four to three, so the two filters combine.
		pickFromPopup(top(), 1);
		run(500);
		assertEquals(Arrays.asList("砂锅粥", "鱼饭档", "胡荣泉小吃"), pins());

		click(R.id.imageViewSearch);
		// An empty keyword is refused before any search.
		assertEquals("请输入搜索关键字", toast());
		search("牛肉");
		// The keyword search ignores the star and price filters chosen above.
		assertEquals("a search drops the filters", Arrays.asList("老字号牛肉火锅", "牛肉丸店"), pins());
		for (Overlay pin : map().getOverlays()) {
			if (pin instanceof Marker && "牛肉丸店".equals(((Marker) pin).getTitle())) {
				// Clicking a pin's marker switches the card to that restaurant.
				map().performMarkerClick((Marker) pin);
			}
		}
		assertEquals("牛肉丸店", card());
		// Tapping the card opens that restaurant's detail page.
		click(R.id.id_marker_info);
		run(1000);
		assertTrue(top() instanceof FoodSellerActivity);
		assertTrue(texts().contains("牛肉丸店"));
		top().onBackPressed();
		run(500);

		search("火星");
		assertEquals("很抱歉，无相关“火星”搜索信息", toast());
		// With no results, a toast names the keyword and the card is hidden.
		assertEquals(View.GONE, top().findViewById(R.id.id_marker_info).getVisibility());
	}

	@Test
	public void locateMeOrSwitchTheCity() throws Exception {
		openTheMap();
		click(R.id.textViewLocate);
		run(5500);
		// A plain locate moves the map centre to the reported position.
		assertEquals(23.66, map().getMapStatus().target.latitude, 1e-9);
		assertEquals(116.63, map().getMapStatus().target.longitude, 1e-9);

		// Without a city the fix counts as an unsupported city, the same message as an unknown
		// city gives.
		System.clearProperty("location.city");
		click(R.id.textViewLocate);
		run(5500);
		assertEquals("a fix without a city", "您所在的城市暂未开通服务，请耐心等待", toast());

		System.setProperty("location.city", "北京市");
		click(R.id.textViewLocate);
		run(5500);
		assertEquals("您所在的城市暂未开通服务，请耐心等待", toast());

		// A supported city different from the one chosen brings up a dialog offering to switch.
		System.setProperty("location.city", "汕头市");
		click(R.id.textViewLocate);
		run(5500);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前选择的城市是“潮州市” ，是否去首页切换城市到“汕头市”", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Agreeing goes to the main screen and saves the new city's id and coordinates.
		await(() -> top() instanceof MainActivity1);
		assertEquals("87889", new XmlSaveUtils(app).getShare().getString("cityId", null));
		assertEquals("23.3541", new XmlSaveUtils(app).getShare().getString("curCityLat", null));
	}

	@Test
	public void proposeARestaurantWithPhotos() throws Exception {
		loggedIn();
		launch(AddResturantActivity.class, null);
		run(2000);
		LatLng point = new LatLng(23.75, 116.70);
		// A long press on the map opens the proposal form for that point.
		map().performLongClick(point);
		Window form = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		// An empty name is refused first, then an empty address.
		form.findViewById(R.id.ok).performClick();
		assertEquals("请输入商家名称", toast());
		((EditText) form.findViewById(R.id.name)).setText("意溪鱼粥");
		form.findViewById(R.id.ok).performClick();
		assertEquals("请输入商家地址", toast());
		((EditText) form.findViewById(R.id.address)).setText("意溪镇堤头路1号");
		((EditText) form.findViewById(R.id.cost)).setText("45");

		View upload = form.findViewById(R.id.upload);
		// The last argument is 6 for this turned picture. The 40 by 30 picture's thumbnail comes
		// out 40 high, so its sides are swapped.
		addPhoto(upload, true, picture("turned.jpg", 40, 30, 6));
		assertFalse("the turned photo's thumbnail is drawable", thumbnail(form, 0).isRecycled());
		assertEquals(40, thumbnail(form, 0).getHeight());
		addPhoto(upload, false, picture("picked.jpg", 40, 30, 0));
		// With 0, the 40 by 30 picture stays 30 high.
		assertEquals("a picked photo keeps its side", 30, thumbnail(form, 1).getHeight());
		form.findViewById(R.id.ok).performClick();
		run(1000);
		assertEquals("上传商家信息成功", toast());

		// Centring the map on the proposed point shows its pin, the only one there.
		map().setMapStatus(MapStatusUpdateFactory.newLatLng(point));
		run(500);
		assertEquals(Arrays.asList("意溪鱼粥"), pins());
		click(R.id.id_marker_info);
		run(1000);
		assertTrue(texts().containsAll(Arrays.asList("意溪鱼粥", "￥45")));
		// The new restaurant's page has a carousel dot for each of its two photos.
		assertEquals(2, ((ViewGroup) top().findViewById(R.id.ll_dots)).getChildCount());
		top().onBackPressed();
		run(500);

		map().performLongClick(point);
		form = ShadowAlertDialog.getLatestAlertDialog().getWindow();
		((EditText) form.findViewById(R.id.name)).setText("空图");
		((EditText) form.findViewById(R.id.address)).setText("无");
		addPhoto(form.findViewById(R.id.upload), true, picture("x.jpg", 40, 30, 0));
		// Every later image upload is refused, for the second proposal.
		server.on("/imageServer/imageServer/saveMultiFileWithCompress", r -> {
			throw new StandInServer.Refusal("图片过大");
		});
		form.findViewById(R.id.ok).performClick();
		run(1000);
		assertFalse("the refused upload closes the loading dialog", ((BaseActivity) top()).isProgressShow());
		assertEquals("图片上传失败", toast());
		// Only the first proposal reached the endpoint that adds restaurants, so a refused upload
		// sends nothing.
		assertEquals(1, Collections.frequency(server.calls, "/swagger/restaurant/addRestaurant"));
	}

	@Test
	public void oneRestaurantOnTheMapAndTheWayThere() throws Exception {
		// The user's address is read from this property and used as the destination name below.
		System.setProperty("location.address", "广东省潮州市湘桥区太平路12号");
		loggedIn();
		launch(FoodSellerActivity.class, new Intent(app, FoodSellerActivity.class).putExtra("restaurantId", "1"));
		run(1000);
		click(R.id.address_detail);
		run(1500);
		assertTrue(top() instanceof ResturantLocationActivity);
		// Two overlays are drawn. The restaurant's marker comes first, and the map is centred on
		// it.
		assertEquals(2, map().getOverlays().size());
		assertEquals(23.658, ((Marker) map().getOverlays().get(0)).getPosition().latitude, 1e-9);
		assertEquals(23.658, map().getMapStatus().target.latitude, 1e-9);

		click(R.id.right);
		// The right button opens a chooser dialog, and its Baidu entry starts a route Intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.baidu_map).performClick();
		Intent baidu = shadowOf(top()).getNextStartedActivity();
		assertAnsweredBy("com.baidu.BaiduMap", "baidumap", baidu);
		Uri route = baidu.getData();
		assertEquals("/direction", route.getPath());
		// The origin is the user's fix named as "my position". The destination carries the
		// restaurant's coordinates and the address.
		assertEquals("latlng:23.66,116.63|name:我的位置", route.getQueryParameter("origin"));
		assertEquals("latlng:23.658,116.625|name:广东省潮州市湘桥区太平路12号", route.getQueryParameter("destination"));

		click(R.id.right);
		// The Gaode entry starts an Intent on the Gaode app's own scheme, with host navi.
		ShadowDialog.getLatestDialog().findViewById(R.id.gaode_map).performClick();
		Intent gaode = shadowOf(top()).getNextStartedActivity();
		assertAnsweredBy("com.autonavi.minimap", "androidamap", gaode);
		assertEquals("navi", gaode.getData().getHost());
		// Gaode gets converted coordinates: 23.658 becomes about 23.6521, within 0.001.
		assertEquals("Gaode's own coordinates", 23.6521, Double.parseDouble(gaode.getData().getQueryParameter("lat")), 1e-3);
		assertEquals(116.6186, Double.parseDouble(gaode.getData().getQueryParameter("lon")), 1e-3);
		// Clears the address so later tests do not read it.
		System.clearProperty("location.address");
	}
}
