/*
 * Drives the restaurant screens end to end against the test server: opening a restaurant's page
 * from the list, its photo carousel and full-screen viewer, dialing and sharing, favourites,
 * review replies and reports, writing reviews with photos, and the restaurant list screen. The
 * helpers detail, row, review and count find screens and views. Each test then clicks and types
 * through the app and asserts on toasts, shown texts, and what the server stored in server.seed or
 * recorded in server.calls. The numbers asserted come from the seeded data: restaurant 1 shows
 * twelve reviews and restaurant 3 none.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solbeno.chaofood.activity.AddResturantActivity;
import com.solbeno.chaofood.activity.BaseActivity;
import com.solbeno.chaofood.activity.ChaoCommentActivity;
import com.solbeno.chaofood.activity.CommentLargeImageActivity;
import com.solbeno.chaofood.activity.DeliciousFoodActivity;
import com.solbeno.chaofood.activity.FoodCommentActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.fragment.ResturantLogoFragment;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.ImageIndicatorView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The restaurant detail, its reviews, favourites and photos, and the restaurant list screen. */
public class RestaurantJobsTest extends AppTestCase {

	/** The restaurant's page, opened with the extra the restaurants page passes. */
	private void detail(String restaurantId) throws Exception {
		launch(FoodSellerActivity.class, new Intent(app, FoodSellerActivity.class).putExtra("restaurantId", restaurantId));
		// Callers assert on the page's texts straight after this, with no await of their own, so
		// this wait is what lets the page's loads finish first.
		run(1000);
	}

	/** The list row whose view with the id shows the text. */
	static View row(ViewGroup list, int id, String text) {
		// Only rows the list currently has as children are searched, so the wanted row must be on
		// screen or the method throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// The view found by the id is cast to TextView, so the id must name a text view in
			// every row that has it.
			if (view != null && text.equals(((TextView) view).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The review row at the position on the detail page, scrolled to the top of the list. */
	private View review(int position) throws Exception {
		ListView list = list();
		// Review n sits at list position n + 1 because position 0 is not a review row. Selecting
		// it scrolls that review to the top.
		list.setSelection(position + 1);
		run(100);
		// getChildAt counts only the attached rows, so the list position is shifted by the first
		// visible one. For example, review 3 selected at position 4 with position 4 first visible
		// gives child 0.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	private int count(int id) {
		// Counts the children of a container on the top screen, such as the carousel dots or the
		// review form's photo row.
		return ((ViewGroup) top().findViewById(id)).getChildCount();
	}

	@Test
	public void detailFromTheRestaurantsPage() throws Exception {
		startLoggedIn();
		// After startLoggedIn, the restaurants list is the pull-to-refresh list inside
		// DeliciousFragment.
		ListView list = (ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView);
		row(list, R.id.name, "老字号牛肉火锅").performClick();
		// The click starts the detail screen without waiting, so the test polls for it before
		// reading texts.
		await(() -> top() instanceof FoodSellerActivity);
		run(1000);
		assertTrue(texts().containsAll(Arrays.asList("老字号牛肉火锅", "4分", "￥88", "0.56公里", "营业时间：10:00-22:00",
				"湘桥区  太平路12号", "0768-2200001", "潮友点评（12）")));
		// One dot per carousel photo. The viewer below confirms there are two photos.
		assertEquals(2, count(R.id.ll_dots));
		ViewPager carousel = (ViewPager) top().findViewById(R.id.vp_ads);
		assertTrue("the carousel shows", carousel.getHeight() > 0);
		assertEquals("it starts on the first photo", 0, carousel.getCurrentItem());
		click(R.id.chao_comment);
		run(500);
		top().onBackPressed();
		run(1000);
		// Still 2 after leaving for the reviews screen and coming back, rather than 4, so the dots
		// are rebuilt and not appended to.
		assertEquals("the carousel is built anew on return", 2, count(R.id.ll_dots));

		click(R.id.tel);
		// The phone tap only starts a dial Intent carrying the number, and the shadow hands back
		// that Intent for inspection.
		Intent dial = shadowOf(top()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0768-2200001", dial.getDataString());

		((ViewPager) top().findViewById(R.id.vp_ads)).getChildAt(0).performClick();
		run(300);
		// The full-screen viewer is a ResturantLogoFragment placed inside the detail screen, not a
		// new screen.
		ViewPager photos = (ViewPager) fragment(ResturantLogoFragment.class).getView().findViewById(R.id.view_pager);
		assertEquals(2, photos.getAdapter().getCount());
		View photo = photos.getChildAt(0);
		long time = SystemClock.uptimeMillis();
		// A real down/up pair 50 ms apart at the same point is dispatched, so the photo's own
		// touch handling sees a tap rather than a bare performClick.
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		run(500);
		assertTrue("a tap on the photo closes the viewer", ((FoodSellerActivity) top()).getSupportFragmentManager().getFragments()
				.stream().noneMatch(f -> f instanceof ResturantLogoFragment));

		click(R.id.right_img);
		// The share button opens a list dialog, and item 0 is chosen.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		run(300);
		assertEquals("分享成功", toast());
	}

	@Test
	public void photoViewerThroughARotation() throws Exception {
		detail("1");
		((ViewPager) top().findViewById(R.id.vp_ads)).getChildAt(0).performClick();
		run(300);
		// After the screen is recreated, the viewer fragment comes back with both photos still in
		// its adapter.
		rotate();
		ViewPager photos = (ViewPager) fragment(ResturantLogoFragment.class).getView().findViewById(R.id.view_pager);
		assertEquals(2, photos.getAdapter().getCount());
	}

	@Test
	public void favouriteAndUnfavourite() throws Exception {
		detail("2");
		CheckBox save = (CheckBox) top().findViewById(R.id.save);
		click(R.id.save);
		run(500);
		// Logged out, the favourite is refused with a login prompt and the check box must not stay
		// ticked.
		assertEquals("请先登录", toast());
		assertFalse("a refused favourite leaves the box unticked", save.isChecked());

		loggedIn();
		click(R.id.save);
		run(500);
		assertEquals("收藏成功", toast());
		assertTrue(save.isChecked());
		// Reopening the page reads the favourite back from the server instead of from the box
		// ticked locally.
		detail("2");
		assertTrue("a new load shows it", ((CheckBox) top().findViewById(R.id.save)).isChecked());

		click(R.id.personal_enter_img);
		run(500);
		assertTrue(top() instanceof MyActivity);
		// My page's favourites entry opens MySaveActivity, whose list is a DeliciousFragment.
		click(R.id.my_collection);
		run(1000);
		ListView mine = (ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView);
		// The favourite just added, restaurant 2, is listed by this name.
		row(mine, R.id.name, "胡荣泉小吃").performClick();
		await(() -> top() instanceof FoodSellerActivity);
		run(1000);
		click(R.id.save);
		run(500);
		assertTrue(ShadowToast.showedToast("取消收藏成功"));
		top().onBackPressed();
		run(1000);
		assertTrue(top() instanceof MySaveActivity);
		// With its only favourite removed, the list left behind has a single child: the empty
		// placeholder row.
		assertEquals("the list follows on return", 1, mine.getChildCount());
		assertTrue(texts().contains("暂无内容"));

		// Two backs return to restaurant 2's page, and the save tap favourites it again. The next
		// part needs this, because it expects member 1's favourites to hold that restaurant.
		click(R.id.back);
		run(300);
		click(R.id.back);
		run(300);
		click(R.id.save);
		run(500);
		// Another member's favourites, with the extras the member's page passes.
		loggedIn("2", "阿食");
		// displayType 2 with memberId and title shows another member's favourites under the given
		// title.
		launch(MySaveActivity.class, new Intent(app, MySaveActivity.class).putExtra("displayType", 2).putExtra("memberId", "1")
				.putExtra("title", "他的收藏"));
		run(1000);
		assertTrue(texts().containsAll(Arrays.asList("他的收藏", "胡荣泉小吃")));
	}

	@Test
	public void reviewsRepliesAndReports() throws Exception {
		loggedIn();
		detail("1");
		View first = review(0);
		// The first review has one reply. Review 3 is by the same member but has none, so replies
		// belong to a review and not to a member.
		assertEquals(1, ((ListView) first.findViewById(R.id.comment_listView)).getChildCount());
		assertEquals("another review by the same member has its own replies", 0,
				((ListView) review(3).findViewById(R.id.comment_listView)).getChildCount());

		// review(3) scrolled the list, so the earlier row view may have been reused; the row is
		// fetched again.
		first = review(0);
		first.findViewById(R.id.ll_msg_comment).performClick();
		// The hint names the replier and the review's author, which shows whom the reply goes to.
		assertEquals("小潮回复阿食", ((TextView) top().findViewById(R.id.word_input)).getHint().toString());
		type(R.id.word_input, "一起去");
		click(R.id.send_word);
		run(500);
		assertEquals("回复成功", toast());
		ListView replies = (ListView) first.findViewById(R.id.comment_listView);
		// The same row view now shows 2 replies: the seeded one plus the one just sent.
		assertEquals(2, replies.getChildCount());

		// Replying to a reply: the hint switches to that reply's author.
		replies.getChildAt(0).findViewById(R.id.ll_contine_reply).performClick();
		assertEquals("小潮回复老林", ((TextView) top().findViewById(R.id.word_input)).getHint().toString());
		type(R.id.word_input, "好");
		click(R.id.send_word);
		run(500);
		// Seed index 11 is the first review shown (comment id 12). Its replies are now the seeded
		// one, the first reply and this one at index 2.
		JSONArray stored = server.seed.getJSONArray("reviews").getJSONObject(11).getJSONArray("commentBoList");
		JSONObject reply = stored.getJSONObject(2);
		// replyTitle is stored URL-encoded, with replier, verb and target joined by "|".
		assertEquals("小潮|回复|老林", URLDecoder.decode(reply.getString("replyTitle"), "UTF-8"));
		// The stored member is the logged-in member 1, not the member being replied to.
		assertEquals("the reply to a reply is the user's own", 1, reply.getInt("memberId"));

		first.findViewById(R.id.tv_comment_report).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ls_report)).performItemClick(null, 1, 1);
		assertEquals("举报成功", toast());

		click(R.id.chao_comment);
		run(1000);
		assertTrue(top() instanceof ChaoCommentActivity);
		PullToRefreshListView all = (PullToRefreshListView) top().findViewById(R.id.pull_listView);
		// The all-reviews screen loads a first page of 10.
		assertEquals(10, all.getRefreshableView().getAdapter().getCount());
		// Makes only the next request to the page endpoint fail. The pull with false asks for the
		// next page.
		server.failNext("/swagger/restaurant/findOverlayCommentPage");
		pull(all, false);
		await(() -> app.getString(R.string.error_server).equals(toast()));
		// The pause lets the failed load wind down before the same page is asked for again.
		run(2000);
		pull(all, false);
		// 10 shown plus the last 2 of the twelve reviews gives 12.
		await(() -> all.getRefreshableView().getAdapter().getCount() == 12);
		pull(all, false);
		// With all 12 shown, another pull only reports that this is the last page.
		assertEquals("已经是最后一页", toast());
	}

	@Test
	public void aPullShowsNewRepliesAndAFirstReviewInTheBlankRow() throws Exception {
		detail("1");
		assertEquals(1, ((ListView) review(0).findViewById(R.id.comment_listView)).getChildCount());
		// Posts a reply as member 3 outside the screen, with content and title URL-encoded the way
		// the app stores them. restaurantCommentId 12 is seed index 11.
		VolleyHelper.replyComment(app, new JSONObject().put("restaurantCommentId", 12).put("memberId", 3)
				.put("content", URLEncoder.encode("是", "UTF-8")).put("replyTitle", URLEncoder.encode("老林|回复|阿食", "UTF-8")), r -> { }, null);
		JSONArray reviews = server.seed.getJSONArray("reviews");
		// Waits until the server holds the reply, so the refresh that follows can return it.
		await(() -> reviews.getJSONObject(11).getJSONArray("commentBoList").length() == 2);
		// A pull with true refreshes from the top.
		pull(top().findViewById(R.id.pull_listView), true);
		run(500);
		assertEquals("the new reply shows", 2, ((ListView) review(0).findViewById(R.id.comment_listView)).getChildCount());

		detail("3");
		// With no reviews, review position 0 still holds a row, but it is invisible.
		assertEquals("no reviews: a blank row", View.INVISIBLE, review(0).getVisibility());
		VolleyHelper.addRestaurantComment(app, new JSONObject().put("restaurantId", "3").put("memberId", "2").put("score", 4)
				.put("content", "卤鹅入味"), r -> { }, null);
		// The seed held 12 reviews, so 13 means the new one has been stored.
		await(() -> reviews.length() == 13);
		pull(top().findViewById(R.id.pull_listView), true);
		run(500);
		View first = review(0);
		assertEquals(View.VISIBLE, first.getVisibility());
		// The formerly blank row now takes real height and shows the new review.
		assertTrue(first.getHeight() > 100);
		assertTrue(texts().contains("卤鹅入味"));
	}

	@Test
	public void replyErrors() throws Exception {
		detail("1");
		review(0).findViewById(R.id.ll_msg_comment).performClick();
		type(R.id.word_input, "好");
		click(R.id.send_word);
		run(500);
		// Logged out, tapping reply still opens the input bar, and the refusal comes back from the
		// server.
		assertEquals("logged out, the tap opens the bar and the server refuses", "请先登录", toast());

		loggedIn();
		review(0).findViewById(R.id.ll_msg_comment).performClick();
		// 101 characters, one over the limit of 100.
		char[] long101 = new char[101];
		Arrays.fill(long101, '好');
		type(R.id.word_input, new String(long101));
		click(R.id.send_word);
		// The check is local: the toast comes without waiting, and the seed keeps its single
		// reply.
		assertEquals("回复字数不能超过100个字", toast());
		assertEquals(1, server.seed.getJSONArray("reviews").getJSONObject(11).getJSONArray("commentBoList").length());
	}

	@Test
	public void writeAReviewWithPhotos() throws Exception {
		loggedIn();
		detail("3");
		assertTrue(texts().contains("潮友点评（0）"));
		click(R.id.comment);
		run(300);
		assertTrue(top() instanceof FoodCommentActivity);
		View upload = top().findViewById(R.id.upload_bk);
		// The boolean picks the camera or the gallery path. The picture is 80 by 60 pixels.
		addPhoto(upload, true, picture("camera.jpg", 80, 60, 0));
		addPhoto(upload, false, picture("gallery.jpg", 60, 60, 0));
		// Two photos added yet three children, so the row holds one view besides the photos.
		assertEquals(3, count(R.id.layout_photo));
		((RatingBar) top().findViewById(R.id.rating_bar)).setRating(5);
		// The rating bar's value is echoed as a score label.
		assertTrue(texts().contains("5分"));
		type(R.id.comment_edit, "卤鹅很香");
		type(R.id.suggest_food_edit, "卤鹅");
		type(R.id.aver_fee_edit, "60");
		click(R.id.right);
		await(() -> top() instanceof FoodSellerActivity);
		run(1000);
		// Back on restaurant 3, the review count went from 0 to 1.
		assertTrue(texts().contains("潮友点评（1）"));
		View mine = review(0);
		assertTrue("the review row is shown", texts().containsAll(Arrays.asList("小潮", "卤鹅很香", "推荐菜：卤鹅", "￥60")));
		// The review row shows both uploaded photos.
		assertEquals(2, ((ViewGroup) mine.findViewById(R.id.horizontalListView1)).getChildCount());
		// Seed index 12 is the thirteenth review, the one just posted. pic is a comma-separated
		// list of thumbnail URLs.
		String pic = server.seed.getJSONArray("reviews").getJSONObject(12).getString("pic");
		// Dropping "_thumb" from the first URL gives the full upload, whose width of 80 shows the
		// camera picture kept its size.
		assertEquals(80, ImageIO.read(new URL(pic.split(",")[0].replace("_thumb.", "."))).getWidth());
	}

	@Test
	public void reviewChecksAndARefusedUpload() throws Exception {
		loggedIn();
		detail("1");
		click(R.id.comment);
		run(300);
		// The review form receives a single image of the restaurant as an extra, for sharing.
		assertEquals("one picture for the share", "http://203.0.113.20:10090/imageServer/upload/r1a_thumb.jpg",
				top().getIntent().getStringExtra("resturant_img"));
		// The fields are checked in a fixed order: review text, recommended dish, average spend.
		// Each submit stops at the first empty one.
		click(R.id.right);
		assertEquals("请输入您的评价，谢谢", toast());
		type(R.id.comment_edit, "好吃");
		click(R.id.right);
		assertEquals("推荐不能为空", toast());
		type(R.id.suggest_food_edit, "吊龙");
		click(R.id.right);
		assertEquals("人均消费不能为空", toast());
		type(R.id.aver_fee_edit, "90");

		addPhoto(top().findViewById(R.id.upload_bk), true, picture("camera.jpg", 40, 30, 0));
		// From here on, the image upload endpoint answers with a refusal.
		server.on("/imageServer/imageServer/saveMultiFileWithCompress", r -> {
			throw new StandInServer.Refusal("图片过大");
		});
		click(R.id.right);
		run(1000);
		assertFalse("the refused upload closes the loading dialog", ((BaseActivity) top()).isProgressShow());
		// A failed upload stops the submission before the review itself is sent.
		assertFalse(server.calls.contains("/swagger/restaurant/addComment"));
		assertEquals("图片上传失败", toast());
	}

	@Test
	public void reviewPhotosFullScreen() throws Exception {
		detail("1");
		((ViewGroup) review(1).findViewById(R.id.horizontalListView1)).getChildAt(1).performClick();
		run(500);
		assertTrue(top() instanceof CommentLargeImageActivity);
		// The viewer gets the full-size URLs, without the "_thumb" part.
		assertEquals(Arrays.asList("http://203.0.113.20:10090/imageServer/upload/r11a.jpg", "http://203.0.113.20:10090/imageServer/upload/r11b.jpg"),
				top().getIntent().getStringArrayListExtra("image_url_list"));
		ImageIndicatorView photos = (ImageIndicatorView) top().findViewById(R.id.indicate_view);
		assertEquals(2, photos.getTotalCount());
		// The viewer opens on the photo tapped, index 1.
		assertEquals(1, photos.getCurrentIndex());
		// Tapping the shown picture closes the viewer.
		photos.getViewPager().getChildAt(0).performClick();
		run(300);
		assertTrue(top() instanceof FoodSellerActivity);
	}

	@Test
	public void restaurantListScreen() throws Exception {
		loggedIn();
		// Nothing in the app opens this screen; it is launched as it stands.
		launch(DeliciousFoodActivity.class, null);
		run(1000);
		ListView list = (ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView);
		// The first load shows 11 rows.
		assertEquals(11, list.getChildCount());
		click(R.id.label2);
		run(500);
		// After the sort tab, child 1 holds this restaurant.
		assertEquals("老字号牛肉火锅", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		type(R.id.editTextSearch, "牛肉");
		click(R.id.imageViewSearch);
		run(500);
		// The keyword narrows the list to 3 rows.
		assertEquals(3, list.getChildCount());

		// Every later call to the list endpoint throws, so the refresh fails.
		server.on("/swagger/find/findRestaurantPageIndex", r -> {
			throw new IllegalStateException("down");
		});
		pull(top().findViewById(R.id.scrollView1), true);
		run(1000);
		// The loading dialog must close even though the page request failed.
		assertFalse("a failed page closes the loading dialog", ((BaseActivity) top()).isProgressShow());
		click(R.id.right_img);
		run(500);
		// The screen's right button opens the map screen.
		assertTrue(top() instanceof AddResturantActivity);
	}
}
