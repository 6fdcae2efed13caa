/*
 * Tests the shop screens and the discover page's gestures. Scrolls and flings only advance as
 * frames are drawn, so frames() draws the window every 50 ms while the app runs, and drag() sends
 * a real touch stroke to the window root. page() finds the pager's shown page by its position.
 * list() and rows() unwrap pull-to-refresh frames and count adapter rows only for lists that are
 * shown, so a hidden list or grid counts zero.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.GoodDetailActivity;
import com.solbeno.chaofood.activity.GoodSortActivity;
import com.solbeno.chaofood.activity.OrderGoodActivity;
import com.solbeno.chaofood.activity.SellerShopActivity;
import com.solbeno.chaofood.activity.SellerVerifyActivity;
import com.solbeno.chaofood.activity.ShopCarActivity;
import com.solbeno.chaofood.activity.SpecialFoodActivity;
import com.solbeno.chaofood.fragment.FindFragment;
import com.solbeno.chaofood.fragment.SpecialFoodFragment;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.widget.ImageIndicatorView;

import org.junit.Test;

import java.util.Arrays;

/**
 * The shop screens (special-food pages, product detail, cart, order, seller's shop, categories,
 * opening a shop) and the discover page's gestures on the main screen.
 */
public class ShopJobsTest extends AppTestCase {

	/** The special-food pages on their screen, after the start with a saved login. */
	private ViewPager openSpecialFood() throws Exception {
		startLoggedIn();
		open(new Intent(app, SpecialFoodActivity.class));
		frames(500);
		return (ViewPager) top().findViewById(R.id.viewPager);
	}

	/** Lets the app run while the screen draws its frames, which drives scrolls and flings. */
	private void frames(long millis) throws Exception {
		View root = top().getWindow().getDecorView();
		// A bitmap the size of the window is drawn into. Drawing it every 50 ms means 500 ms gives
		// 10 frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 50) {
			run(50);
			top().getWindow().getDecorView().draw(canvas);
		}
	}

	/** Slides a finger from the middle of the view's shown part by dx, dy, then lets it settle. */
	private void drag(View view, float dx, float dy) throws Exception {
		View root = top().getWindow().getDecorView();
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// intersect trims the rect to the window and returns false if nothing is on screen. For
		// example, a view from y 700 to 1100 in a 1000-high window is centred at 850.
		Rect shown = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
		assertTrue(shown.intersect(0, 0, root.getWidth(), root.getHeight()));
		float x = shown.exactCenterX(), y = shown.exactCenterY();
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 15 ms apart, each covering a tenth of the way; dx of -200 gives steps of
			// -20 pixels.
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 15, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// The second of settling lets a fling or page snap finish.
		frames(1000);
	}

	/** The page the pager shows. */
	private static View page(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Pages sit side by side, so the shown one starts where the pager has scrolled to.
			// Midway through a scroll, no page matches.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** The list or grid with the id on the page (inside its pull-to-refresh frame, if any). */
	private static AbsListView list(View page, int id) {
		View list = page.findViewById(id);
		// Pull-to-refresh frames are unwrapped to the list or grid inside them.
		return (AbsListView) (list instanceof PullToRefreshBase ? ((PullToRefreshBase<?>) list).getRefreshableView() : list);
	}

	/** The rows the list shows; none while it is hidden. */
	private static int rows(View page, int id) {
		AbsListView list = list(page, id);
		// isShown is false if the view or any parent is hidden. The adapter count is used, not the
		// rows attached.
		return list.isShown() ? list.getAdapter().getCount() : 0;
	}

	@Test
	public void specialFoodPagesSwitchTabsLayoutAndPrice() throws Exception {
		ViewPager pager = openSpecialFood();
		View precious = page(pager);
		assertEquals(2, ((ImageIndicatorView) precious.findViewById(R.id.indicate_view)).getTotalCount());
		// The list layout starts with the list shown and the grid hidden.
		assertEquals(5, rows(precious, R.id.pull_listView));
		assertEquals(0, rows(precious, R.id.pull_gridView));

		drag(precious.findViewById(R.id.pull_listView), -200, 0);
		assertEquals(1, pager.getCurrentItem());
		// The tab follows the pager: page 1 checks the second tab.
		assertTrue(((CompoundButton) top().findViewById(R.id.label2)).isChecked());
		click(R.id.label4);
		frames(500);
		assertEquals(3, pager.getCurrentItem());
		View list = page(pager);
		assertEquals(5, rows(list, R.id.pull_listView));

		list.findViewById(R.id.price).performClick();
		// Finds the child fragment that owns this page, whose popup is picked through its
		// mPopupwindow field.
		Object shown = fragment(SpecialFoodFragment.class).getChildFragmentManager().getFragments().stream()
				.filter(f -> f != null && f.getView() == list).findFirst().get();
		pickFromPopup(shown, "mPopupwindow", 1);
		assertEquals("价格从高到低", ((TextView) list.findViewById(R.id.price)).getText().toString());

		// A refresh on this page shows the loading text for a while; 2.6 seconds later it is gone.
		pull(list.findViewById(R.id.pull_listView), true);
		assertTrue(texts().contains("正在加载..."));
		run(2600);
		assertFalse(texts().contains("正在加载..."));

		top().findViewById(R.id.right_check).performClick();
		frames(500);
		// Switching to the grid keeps the current page.
		assertEquals(3, pager.getCurrentItem());
		View grid = page(pager);
		assertEquals(0, rows(grid, R.id.pull_listView));
		assertEquals(5, rows(grid, R.id.pull_gridView));
		list(grid, R.id.pull_gridView).getChildAt(0).performClick();
		run(300);
		assertTrue(top() instanceof GoodDetailActivity);
	}

	@Test
	public void specialFoodPagesKeepTheirLayoutThroughARotation() throws Exception {
		openSpecialFood();
		top().findViewById(R.id.right_check).performClick();
		frames(500);
		rotate();
		frames(500);
		// A single SpecialFoodFragment after the rotation, with the grid layout kept.
		assertEquals(1, fragment(SpecialFoodFragment.class).getFragmentManager().getFragments().stream().filter(f -> f instanceof SpecialFoodFragment).count());
		View grid = page((ViewPager) top().findViewById(R.id.viewPager));
		assertEquals(0, rows(grid, R.id.pull_listView));
		assertEquals(5, rows(grid, R.id.pull_gridView));
	}

	@Test
	public void productDetailLeadsToCartAndOrder() throws Exception {
		ViewPager pager = openSpecialFood();
		list(page(pager), R.id.pull_listView).getChildAt(0).performClick();
		run(300);
		assertTrue(top() instanceof GoodDetailActivity);
		assertTrue(texts().contains("商品详情"));
		assertEquals(2, ((ImageIndicatorView) top().findViewById(R.id.indicate_view)).getTotalCount());

		// The right button opens the cart, which offers editing.
		click(R.id.right_img);
		run(300);
		assertTrue(top() instanceof ShopCarActivity);
		assertTrue(texts().contains("我的购物车"));
		assertTrue(texts().contains("编辑"));
		top().onBackPressed();
		run(300);

		click(R.id.buy_now);
		run(300);
		assertTrue(top() instanceof OrderGoodActivity);
		// Buy now opens the order confirmation with the receiver's details.
		assertTrue(texts().containsAll(Arrays.asList("确认订单", "收货人：", "13800000000", "收货地址：")));
		click(R.id.back);
		run(300);
		assertTrue(top() instanceof GoodDetailActivity);
	}

	@Test
	public void sellerShopListsGoodsRefreshesAndOpensCategories() throws Exception {
		ViewPager pager = openSpecialFood();
		list(page(pager), R.id.pull_listView).getChildAt(0).performClick();
		run(300);
		click(R.id.enter_into_shop);
		run(300);
		assertTrue(top() instanceof SellerShopActivity);
		assertTrue(texts().contains("商家店铺"));
		// The screen's content root stands in as the page for rows().
		View shop = top().findViewById(android.R.id.content);
		assertEquals(5, rows(shop, R.id.pull_listView));

		pull(shop.findViewById(R.id.pull_listView), true);
		// Unlike the special-food pages, this refresh shows no loading text, and the 5 rows stay.
		assertFalse(texts().contains("正在加载..."));
		assertEquals(5, rows(shop, R.id.pull_listView));

		click(R.id.right);
		run(300);
		assertTrue(top() instanceof GoodSortActivity);
		ExpandableListView groups = (ExpandableListView) top().findViewById(R.id.expand_list);
		// Three category groups. Expanding group 0 shows its three items, all with the same name.
		assertEquals(3, groups.getExpandableListAdapter().getGroupCount());
		assertTrue(texts().contains("adbc"));
		groups.performItemClick(groups.getChildAt(0), 0, 0);
		frames(300);
		assertEquals(3, texts().stream().filter("sadf"::equals).count());
		click(R.id.back);
		run(300);

		list(shop, R.id.pull_listView).getChildAt(0).performClick();
		run(300);
		assertTrue(top() instanceof GoodDetailActivity);
	}

	@Test
	public void openingAShopChecksTheFormAndSendsNothing() throws Exception {
		openSpecialFood();
		click(R.id.iwant_open);
		run(300);
		assertTrue(top() instanceof SellerVerifyActivity);
		assertTrue(texts().contains("我要开店"));
		click(R.id.submit);
		assertEquals("请输入店铺名称", toast());
		type(R.id.shop_name, "阿香卤味");
		click(R.id.submit);
		assertEquals("请输入联系人", toast());
		type(R.id.your_name, "阿香");
		click(R.id.submit);
		assertEquals("请输入联系电话", toast());
		// On a missing phone the cursor moves to the phone field.
		assertTrue(top().findViewById(R.id.contact).isFocused());
		type(R.id.contact, "13800000009");
		int calls = server.calls.size();
		click(R.id.submit);
		assertEquals("开店申请请拨打客服电话办理", toast());
		run(300);
		// The last submit only shows a message, and it makes no server call even after the wait.
		assertEquals(calls, server.calls.size());
	}

	@Test
	public void discoverPageSwipesScrollsAndTaps() throws Exception {
		startLoggedIn();
		// Lays out and draws the main screen before its sizes are used.
		frames(1000);
		ViewPager main = (ViewPager) top().findViewById(R.id.viewPager);
		View page = fragment(FindFragment.class).getView();
		ImageIndicatorView banner = (ImageIndicatorView) page.findViewById(R.id.indicate_view);
		ViewGroup rows = (ViewGroup) page.findViewById(R.id.linearLayout1);
		View scroll = page.findViewById(R.id.scrollview);

		// A swipe on the banner turns the banner, not the main screen's pages, even at its last picture.
		drag(banner, -150, 0);
		// One swipe moves the banner to its second picture. The next, at its last picture, leaves
		// the main pager on page 0.
		assertEquals(1, banner.getCurrentIndex());
		drag(banner, -150, 0);
		assertEquals(0, main.getCurrentItem());

		// A tap on a recommended restaurant opens it.
		drag(rows.getChildAt(0), 0, 0);
		assertTrue(top() instanceof FoodSellerActivity);
		assertEquals("1", top().getIntent().getStringExtra("restaurantId"));
		top().onBackPressed();
		frames(300);

		// Sliding up first folds the banner away, then scrolls the list, whose first row shrinks
		// as the next grows; the list comes to rest on a row.
		drag(scroll, 0, -100);
		// 100 pixels up folds the banner away entirely: the page rests at the top of the
		// restaurants section.
		assertEquals(page.findViewById(R.id.delicious_layout).getTop(), page.getScrollY());
		assertEquals(200, rows.getChildAt(0).getHeight());
		drag(scroll, 0, -150);
		assertEquals(94, scroll.getScrollY());
		// The list rests at 94: the first row has shrunk to 94, the second is at full 200, and its
		// name is drawn larger.
		assertEquals(94, rows.getChildAt(0).getHeight());
		assertEquals(200, rows.getChildAt(1).getHeight());
		assertEquals(23f, ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getTextSize(), 0.01);
		drag(scroll, 0, 30);
		// A 30-pixel slide back settles on the same row again.
		assertEquals(94, scroll.getScrollY());

		// Sliding down brings the banner back; a sideways swipe below it turns the main page.
		drag(scroll, 0, 200);
		drag(scroll, 0, 200);
		// Two slides down bring the banner back fully.
		assertEquals(0, page.getScrollY());
		drag(scroll, -150, 0);
		// Below the banner, a sideways swipe turns the main screen's pager.
		assertEquals(1, main.getCurrentItem());
	}
}
