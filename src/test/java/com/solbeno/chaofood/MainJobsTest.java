/*
 * Runs the city picker and the main screen's four tabs from a start with a saved login, checking
 * lists, toasts, dialogs, saved preferences and account data on the server. touch builds a finger
 * drag on the top activity from fractions of a view's size and serves for taps, scrolls and banner
 * swipes, while pull and pickFromPopup drive the lists' refreshes and filter popups. Many of the
 * tests check that paging starts again from the first ten rows when a tab is chosen again, a
 * filter is picked or a failed load is retried. server.failNext is set before the action whose
 * request it should break.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.activity.CitySelectActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.fragment.ActivityFragment;
import com.solbeno.chaofood.fragment.ChaoPersonsFragment;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.fragment.FindFragment;
import com.solbeno.chaofood.widget.ImageIndicatorView;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.widget.SideBar;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The city screen and the main screen with its four pages, reached from the start with a saved login. */
public class MainJobsTest extends AppTestCase {

	@Test
	public void chooseACityByLetterSearchOrLocation() throws Exception {
		// The city picker opens first; its five cities fall under four letters.
		startLoggedIn("13800000001", null, CitySelectActivity.class);
		ListView list = (ListView) top().findViewById(R.id.listview);
		assertEquals(5, list.getAdapter().getCount());
		List<String> headers = new ArrayList<String>();
		// getView is called for each position with no recycled view; child 0 is the letter header,
		// visible only on the first city of each letter.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView letter = (TextView) ((ViewGroup) list.getAdapter().getView(i, null, list)).getChildAt(0);
			if (letter.getVisibility() == View.VISIBLE) {
				headers.add(letter.getText().toString());
			}
		}
		assertEquals(Arrays.asList("C", "G", "J", "S"), headers);

		SideBar sideBar = (SideBar) top().findViewById(R.id.sidebar);
		// The sidebar is taken as 27 equal bands from A; 'S' - 'A' is 18, so aiming at the middle
		// of that band gives y = height * 18.5 / 27.
		float y = sideBar.getHeight() * (('S' - 'A') + 0.5f) / 27;
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		// Pressing shows the chosen letter in the dialog view; the up event ends the press.
		assertEquals("S", text(R.id.dialog));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));

		// The search narrows by Latin-letter fragments and by Chinese text, and a shorter query
		// gives more matches again; an empty query restores the full list.
		type(R.id.search, "shan");
		assertEquals(1, list.getAdapter().getCount());
		type(R.id.search, "sh");
		assertEquals("a shorter query widens the list again", 2, list.getAdapter().getCount());
		type(R.id.search, "潮");
		assertEquals(1, list.getAdapter().getCount());
		type(R.id.search, "");

		// The located city is shown at the top; tapping it opens the main screen, saves that
		// city's id under cityId and shows its name.
		assertEquals("潮州市", text(R.id.cur_city));
		click(R.id.location_layout);
		await(() -> top() instanceof MainActivity1);
		assertEquals("86719", new XmlSaveUtils(app).getShare().getString("cityId", null));
		assertTrue(texts().contains("潮州市"));
	}

	@Test
	public void mainScreenShowsTheCityAndLeadsOn() throws Exception {
		startLoggedIn();
		assertTrue(texts().contains("潮州市"));
		// The message dot starts hidden; the pushed chat message below makes it visible once the
		// main screen is back in front.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		XGPushManager.pushTextMessage("chaofood_1", "message",
				"{\"senderId\":\"2\",\"content\":\"hi\",\"createTime\":\"1700000000000\",\"headPic\":\"\",\"memberName\":\"阿食\"}");
		run(500);

		click(R.id.indicator_two);
		// Six seconds on the restaurants tab let the location be reported, after which the
		// account's latitude on the server is 23.66.
		run(6000);
		JSONObject me = server.accounts.byId("1");
		assertEquals(23.66, me.getDouble("latitude"), 1e-6);

		click(R.id.personal_enter_img);
		run(300);
		assertTrue(top() instanceof MyActivity);
		top().onBackPressed();
		run(300);
		assertEquals(View.VISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		click(R.id.city_select);
		run(300);
		assertTrue(top() instanceof CitySelectActivity);
		top().onBackPressed();
		run(300);

		// Back needs two presses: the first only shows 再按一次退出程序 (press again to exit), and the
		// second finishes the screen.
		top().onBackPressed();
		assertEquals("再按一次退出程序", toast());
		assertFalse(top().isFinishing());
		top().onBackPressed();
		assertTrue(top().isFinishing());
	}

	@Test
	public void locatedCityElsewhereOffersTheSwitch() throws Exception {
		// With 汕头市 saved as the city, the located city differs, so a dialog offers the switch;
		// accepting it shows 潮州市 and saves its id.
		startLoggedIn("13800000001", "汕头市", MainActivity1.class);
		click(R.id.indicator_two);
		run(6000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1000);
		assertTrue(texts().contains("潮州市"));
		assertEquals("86719", new XmlSaveUtils(app).getShare().getString("cityId", null));
	}

	@Test
	public void discoverPageShowsTheCitysBannersAndRecommendedRestaurants() throws Exception {
		startLoggedIn();
		View page = fragment(FindFragment.class).getView();
		// The banner holds two images, and of the checked restaurant texts two are present and one
		// is not.
		assertEquals(2, ((ImageIndicatorView) page.findViewById(R.id.indicate_view)).getTotalCount());
		List<String> texts = texts();
		assertTrue(texts.contains("鲜切牛肉，现打牛肉丸"));
		assertTrue(texts.contains("鸭母捻、春饼"));
		assertFalse(texts.contains("生腌、蚝烙"));
	}

	@Test
	public void discoverPageTakesTapsAfterATouchWhileItWasEmpty() throws Exception {
		// The first find-index load fails and leaves the page empty; a touch on the empty page,
		// then a trip to another tab and back reloads it, and a tap on a restaurant must still
		// open it.
		server.failNext("/swagger/find/findIndexData");
		startLoggedIn();
		View page = fragment(FindFragment.class).getView().findViewById(R.id.find_linear_layout);
		ViewGroup restaurants = (ViewGroup) page.findViewById(R.id.linearLayout1);
		assertEquals(0, restaurants.getChildCount());
		touch(page, 0.5f, 0.9f, 0.5f, 0.9f, false);
		run(500);
		click(R.id.indicator_two);
		run(1000);
		click(R.id.indicator_one);
		await(() -> restaurants.getChildCount() == 2);
		run(500);
		touch(restaurants.getChildAt(0), 0.5f, 0.5f, 0.5f, 0.5f, false);
		run(1000);
		assertTrue("a tap on a restaurant opens it", top() instanceof FoodSellerActivity);
	}

	@Test
	public void bannerSwipesWhileTheHeaderIsPartlyScrolledAway() throws Exception {
		startLoggedIn();
		View page = fragment(FindFragment.class).getView().findViewById(R.id.find_linear_layout);
		ImageIndicatorView banner = (ImageIndicatorView) page.findViewById(R.id.indicate_view);
		// A slow drag up scrolls the header part way out before the banner is swiped.
		touch(page, 0.5f, 0.9f, 0.5f, 0.6f, true);
		run(300);
		// The visible banner height is its height minus the page's scroll; it must be above zero
		// and below 90% of the banner.
		int shown = banner.getHeight() - page.getScrollY();
		assertTrue(shown > 0 && shown < banner.getHeight() * 0.9f);
		// Places the swipe 10 px above the banner's bottom edge, which is still on screen after
		// the scroll.
		float y = 1 - 10f / banner.getHeight();
		// Swipes toward the other image, right to left from the first or left to right otherwise,
		// and the index must follow.
		boolean next = banner.getCurrentIndex() == 0;
		touch(banner, next ? 0.9f : 0.1f, y, next ? 0.1f : 0.9f, y, false);
		assertEquals(next ? 1 : 0, banner.getCurrentIndex());
	}

	@Test
	public void bannerStopsTurningOnceItsScreenIsClosed() throws Exception {
		startLoggedIn();
		Activity main = top();
		ImageIndicatorView banner = (ImageIndicatorView) fragment(FindFragment.class).getView().findViewById(R.id.indicate_view);
		// Choosing a city again starts a new main screen and destroys the old one, whose banner
		// must report no item change over the next seven seconds.
		click(R.id.city_select);
		run(300);
		click(R.id.location_layout);
		await(() -> top() instanceof MainActivity1 && top() != main);
		assertTrue(main.isDestroyed());
		int[] turns = {0};
		banner.setOnItemChangeListener((position, total) -> turns[0]++);
		run(7000);
		assertEquals(0, turns[0]);
	}

	/**
	 * Drags a finger over the view from one point to another (as fractions of its size) on the top
	 * screen, in ten steps of 20 ms; resting there before lifting makes it a drag, not a fling.
	 */
	private void touch(View view, float x, float y, float toX, float toY, boolean rest) {
		// Coordinates are on screen: the view's location plus the fraction times its size, e.g. x
		// 0.5 on a 200 px wide view at left 40 gives 140.
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float left = at[0], top = at[1], w = view.getWidth(), h = view.getHeight();
		long time = SystemClock.uptimeMillis();
		top().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, left + x * w, top + y * h, 0));
		// Ten moves 20 ms apart step linearly from start to end, with f running 0.1 to 1.0.
		for (int i = 1; i <= 10; i++) {
			float f = i / 10f;
			top().dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE,
					left + (x + (toX - x) * f) * w, top + (y + (toY - y) * f) * h, 0));
		}
		// The last move and the up share the end time: 220 ms keeps the gesture quick, while 600
		// ms adds a 400 ms rest after the last stepped move at 200 ms.
		long end = time + (rest ? 600 : 220);
		top().dispatchTouchEvent(MotionEvent.obtain(time, end, MotionEvent.ACTION_MOVE, left + toX * w, top + toY * h, 0));
		top().dispatchTouchEvent(MotionEvent.obtain(time, end, MotionEvent.ACTION_UP, left + toX * w, top + toY * h, 0));
	}

	@Test
	public void restaurantsPageSortsSearchesFiltersAndPages() throws Exception {
		startLoggedIn();
		DeliciousFragment delicious = fragment(DeliciousFragment.class);
		View page = delicious.getView();
		ListView list = (ListView) page.findViewById(R.id.pull_listView);
		// The restaurants tab shows ten rows first; one pull gives twelve, and another reports the
		// last page.
		assertEquals(10, rows(list, R.id.name).size());
		assertEquals("砂锅粥", rows(list, R.id.name).get(0));

		pull(page.findViewById(R.id.scrollView1), false);
		await(() -> rows(list, R.id.name).size() == 12);
		pull(page.findViewById(R.id.scrollView1), false);
		assertEquals("已经是最后一页", toast());

		// label2 re-sorts the list and starts again from a first page of ten with a new first
		// pair.
		page.findViewById(R.id.label2).performClick();
		await(() -> rows(list, R.id.name).size() == 10);
		assertEquals("老字号牛肉火锅", rows(list, R.id.name).get(0));
		assertEquals("胡荣泉小吃", rows(list, R.id.name).get(1));

		((EditText) page.findViewById(R.id.editTextSearch)).setText("牛肉");
		// Searching 牛肉 leaves two rows, and an empty search restores ten.
		page.findViewById(R.id.imageViewSearch).performClick();
		await(() -> rows(list, R.id.name).size() == 2);

		((EditText) page.findViewById(R.id.editTextSearch)).setText("");
		page.findViewById(R.id.imageViewSearch).performClick();
		await(() -> rows(list, R.id.name).size() == 10);
		page.findViewById(R.id.label0).performClick();
		run(300);
		// Category 3 from label0's popup leaves three restaurants; a pull down afterwards reloads
		// the same three instead of dropping the filter.
		pickFromPopup(delicious, 3);
		await(() -> rows(list, R.id.name).size() == 3);
		assertTrue(rows(list, R.id.name).contains("甜汤铺"));

		pull(page.findViewById(R.id.scrollView1), true);
		run(3000);
		assertEquals(3, rows(list, R.id.name).size());
	}

	@Test
	public void peoplePageSearchesAndPages() throws Exception {
		startLoggedIn();
		click(R.id.indicator_three);
		run(1000);
		View page = fragment(ChaoPersonsFragment.class).getView();
		View pull = page.findViewById(R.id.pull_listView);
		ListView list = list(page);
		assertEquals(10, list.getAdapter().getCount());
		pull(pull, false);
		await(() -> list.getAdapter().getCount() == 13);

		EditText search = (EditText) page.findViewById(R.id.editTextSearch);
		search.setText("阿");
		// The search runs from the keyboard's search action; 阿 matches eight people.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await(() -> list.getAdapter().getCount() == 8);
	}

	@Test
	public void eventsPageFiltersByStatusAndPages() throws Exception {
		startLoggedIn();
		click(R.id.indicator_four);
		run(1000);
		ActivityFragment events = fragment(ActivityFragment.class);
		View pull = events.getView().findViewById(R.id.pull_listView);
		ListView list = list(events.getView());
		assertEquals(10, list.getAdapter().getCount());
		pull(pull, false);
		await(() -> list.getAdapter().getCount() == 11);

		events.getView().findViewById(R.id.right).performClick();
		run(300);
		// Picking status 1 in the popup leaves four events, one of them 工夫茶品鉴会.
		pickFromPopup(events, 1);
		await(() -> list.getAdapter().getCount() == 4);
		assertTrue(rows(list, R.id.name).contains("工夫茶品鉴会"));
	}

	@Test
	public void aPagedPageShowsItsFirstPageWhenChosenAgain() throws Exception {
		startLoggedIn();
		click(R.id.indicator_two);
		run(1000);
		// Each tab is paged past its first page, left, and chosen again, and must come back with
		// ten rows.
		View restaurants = fragment(DeliciousFragment.class).getView();
		ListView restaurantList = (ListView) restaurants.findViewById(R.id.pull_listView);
		pull(restaurants.findViewById(R.id.scrollView1), false);
		await(() -> rows(restaurantList, R.id.name).size() == 12);
		click(R.id.indicator_one);
		run(1000);
		click(R.id.indicator_two);
		await(() -> rows(restaurantList, R.id.name).size() == 10);

		click(R.id.indicator_three);
		run(1000);
		View people = fragment(ChaoPersonsFragment.class).getView();
		pull(people.findViewById(R.id.pull_listView), false);
		await(() -> rows(list(people), R.id.name).size() == 13);
		click(R.id.indicator_two);
		run(1000);
		click(R.id.indicator_three);
		await(() -> rows(list(people), R.id.name).size() == 10);

		click(R.id.indicator_four);
		run(1000);
		View events = fragment(ActivityFragment.class).getView();
		pull(events.findViewById(R.id.pull_listView), false);
		await(() -> rows(list(events), R.id.name).size() == 11);
		click(R.id.indicator_three);
		run(1000);
		click(R.id.indicator_four);
		await(() -> rows(list(events), R.id.name).size() == 10);
	}

	@Test
	public void aFailedPullUpIsAskedForAgainByTheNext() throws Exception {
		startLoggedIn();
		View restaurants = fragment(DeliciousFragment.class).getView();
		ListView restaurantList = (ListView) restaurants.findViewById(R.id.pull_listView);
		// The next restaurant page load fails; after the 服务器错误 (server error) toast, the following
		// pull must ask for that page again and reach twelve rather than skip it.
		server.failNext("/swagger/find/findRestaurantPageIndex");
		pull(restaurants.findViewById(R.id.scrollView1), false);
		await(() -> "服务器错误".equals(toast()));
		run(2000);
		pull(restaurants.findViewById(R.id.scrollView1), false);
		await(() -> rows(restaurantList, R.id.name).size() == 12);

		click(R.id.indicator_three);
		run(1000);
		View people = fragment(ChaoPersonsFragment.class).getView();
		// The people and events tabs get the same failed pull, and their retry must still add the
		// next page.
		server.failNext("/swagger/find/findActiveMemberList");
		pull(people.findViewById(R.id.pull_listView), false);
		run(2000);
		pull(people.findViewById(R.id.pull_listView), false);
		await(() -> rows(list(people), R.id.name).size() == 13);

		click(R.id.indicator_four);
		run(1000);
		View events = fragment(ActivityFragment.class).getView();
		server.failNext("/swagger/find/activityListByPage");
		pull(events.findViewById(R.id.pull_listView), false);
		run(3000);
		pull(events.findViewById(R.id.pull_listView), false);
		await(() -> rows(list(events), R.id.name).size() == 11);
	}

	@Test
	public void peoplePageCategoryPickedAfterPagingStartsAtItsFirstPage() throws Exception {
		startLoggedIn();
		click(R.id.indicator_three);
		run(1000);
		ChaoPersonsFragment people = fragment(ChaoPersonsFragment.class);
		ListView list = list(people.getView());
		pull(people.getView().findViewById(R.id.pull_listView), false);
		await(() -> rows(list, R.id.name).size() == 13);
		// Picking category 1 after paging to thirteen starts at that category's first page, six
		// rows.
		people.getView().findViewById(R.id.right).performClick();
		run(300);
		pickFromPopup(people, 1);
		await(() -> rows(list, R.id.name).size() == 6);
	}

	@Test
	public void restaurantCategoriesStayPickableWhenTheirReloadFails() throws Exception {
		startLoggedIn();
		DeliciousFragment delicious = fragment(DeliciousFragment.class);
		View page = delicious.getView();
		ListView list = (ListView) page.findViewById(R.id.pull_listView);
		// The type-list reload after label2 fails, yet label0's popup must still offer the
		// categories and category 3 must still filter to three.
		server.failNext("/swagger/restaurant/getRestaurantTypeList");
		page.findViewById(R.id.label2).performClick();
		await(() -> "服务器错误".equals(toast()));
		page.findViewById(R.id.label0).performClick();
		run(300);
		pickFromPopup(delicious, 3);
		await(() -> rows(list, R.id.name).size() == 3);
	}
}
