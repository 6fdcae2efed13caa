/*
 * Exercises my page, reached from the main screen's avatar: profile counts and awards with their
 * quiz, the info editors, mobile and password changes that must survive a fresh start, saved items
 * in two tabs, and reviews. open() taps a view and asserts which screen came up. pick() uses it to
 * step through the region chooser one level at a time. awardColour() waits for an award bitmap and
 * samples its centre pixel. indicatorAt() replays the tab indicator's animation to its end to read
 * where it stops. Several tests change the fake server first (seeding a favourite, setting a
 * title, making a path throw), so the screens must show what the server now holds.
 */
package com.solbeno.chaofood;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.activity.AchievementTestActivity;
import com.solbeno.chaofood.activity.AddResturantActivity;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.activity.ChooseImageActivity;
import com.solbeno.chaofood.activity.EditContentActivity;
import com.solbeno.chaofood.activity.FoodSellerActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.MyCommentActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.activity.OriginPlaceSettingActivity;
import com.solbeno.chaofood.activity.PasswordModifyActivity;
import com.solbeno.chaofood.activity.PersonFromSettingActivity;
import com.solbeno.chaofood.activity.PersonalInfoModifyActivity;
import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.activity.UserIntroduceEditActivity;
import com.solbeno.chaofood.constants.MemberFavoriteType;
import com.solbeno.chaofood.data.User;
import com.solbeno.chaofood.fragment.ActivityFragment;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** My page from the main screen's avatar: my data and its editors, my password, saved items and reviews. */
public class MyPageJobsTest extends AppTestCase {

	private void open(int id, Class<? extends Activity> screen) throws Exception {
		click(id);
		// A full second lets the new screen and its requests settle before its type is checked.
		run(1000);
		assertTrue(screen.isInstance(top()));
	}

	/** Taps the row of the region list once it has loaded. */
	private void pick(int id, int row) throws Exception {
		open(id, OriginPlaceSettingActivity.class);
		// Each call opens the chooser for one level and taps the given row, 0-based; the next
		// level can only be picked after this one.
		pickFromList(row);
	}

	/** The colour at the middle of the picture the award's icon shows, once it has loaded. */
	private int awardColour(ViewGroup awards, int i) throws Exception {
		ImageView icon = (ImageView) awards.getChildAt(i).findViewById(R.id.award_icon);
		// The icon loads its picture later, so this waits until a real bitmap is present rather
		// than reading a placeholder.
		await(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		Bitmap picture = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Samples the centre, e.g. (50, 50) on a 100 by 100 picture, where the award's colour lies
		// rather than a transparent edge.
		return picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myPageShowsMyProfileCountsAwardsAndMessages() throws Exception {
		myPage("13800000001");
		assertTrue(texts().containsAll(asList("小潮", "美食达人", "爱吃牛肉丸")));
		assertEquals("2", text(R.id.care_num));
		assertEquals("12", text(R.id.fans_num));
		// The collection count adds favourites and sign-ups: 0 + 2 gives "2".
		assertEquals("no favourites and two sign-ups", "2", text(R.id.collection_num));
		ViewGroup awards = (ViewGroup) top().findViewById(R.id.award_content);
		assertEquals(6, awards.getChildCount());
		int earned = awardColour(awards, 0), notEarned = awardColour(awards, 1);
		// Colour is judged by channels: an earned icon has red unlike blue, a grey one has all
		// three channels equal.
		assertTrue("the earned award in a colour", Color.red(earned) != Color.blue(earned));
		assertTrue("the other grey", Color.red(notEarned) == Color.green(notEarned) && Color.green(notEarned) == Color.blue(notEarned));
		awards.getChildAt(0).findViewById(R.id.award_icon).performClick();
		assertEquals("您已经获得该勋章！", toast());
		awards.getChildAt(1).findViewById(R.id.award_icon).performClick();
		// Tapping an award not yet earned opens its quiz instead of a toast; passing it and
		// pressing OK returns to my page.
		await(() -> top() instanceof AchievementTestActivity && texts().contains("潮语测试"));
		answer(0, 3, 1);
		resultDialog(null).findViewById(R.id.buttonOK).performClick();
		run(1000);
		assertTrue(top() instanceof MyActivity);
		// Clears earlier toasts so the next toast() must come from this tap, since the same text
		// was shown before.
		ShadowToast.reset();
		((ViewGroup) top().findViewById(R.id.award_content)).getChildAt(1).findViewById(R.id.award_icon).performClick();
		assertEquals("您已经获得该勋章！", toast());

		ImageView message = (ImageView) top().findViewById(R.id.imageViewMessage);
		// The icon's resource shows the state: message_nor with nothing unread, message once a
		// message push arrives while this page is shown.
		assertEquals(R.drawable.message_nor, shadowOf(message.getDrawable()).getCreatedFromResId());
		XGPushManager.pushTextMessage("chaofood_1", "message",
				"{\"senderId\":\"2\",\"content\":\"hi\",\"createTime\":\"1700000000000\",\"headPic\":\"\",\"memberName\":\"阿食\"}");
		run(300);
		assertEquals("a message arriving on my page, back from another screen", R.drawable.message,
				shadowOf(message.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void myPageShowsTheTitleTheServerGivesNow() throws Exception {
		startLoggedIn();
		// The title is changed on the server after login, so the page must show the title it
		// fetches when opened, and App.mUser is updated to match.
		server.accounts.byId("1").put("title", "潮州通");
		click(R.id.personal_enter_img);
		run(1000);
		assertEquals("潮州通", text(R.id.user_level));
		assertEquals("潮州通", App.mUser.title);
	}

	@Test
	public void editMyHomeTownNameIntroductionAndAvatar() throws Exception {
		myPage("13800000001");
		open(R.id.info_modify, PersonalInfoModifyActivity.class);
		assertTrue(texts().containsAll(asList("小潮", "13800000001", "爱吃牛肉丸")));

		open(R.id.layout_from, PersonFromSettingActivity.class);
		click(R.id.submit);
		// Submitting with nothing chosen is refused, and a city cannot be chosen before a
		// province.
		assertEquals("请选择省份和地市", toast());
		click(R.id.layout_city);
		assertEquals("请先选择省份", toast());
		pick(R.id.layout_province, 0);
		// Row 1 of the city list is the second city, 汕头市 as asserted below.
		pick(R.id.layout_city, 1);
		pick(R.id.layout_area, 0);
		pick(R.id.layout_town, 0);
		assertTrue(texts().containsAll(asList("广东省", "汕头市", "金平区", "金厦街道")));
		click(R.id.submit);
		// The home-town field joins the four levels with no separator.
		await(() -> top() instanceof PersonalInfoModifyActivity && text(R.id.person_from).equals("广东省汕头市金平区金厦街道"));
		assertEquals("提交成功", toast());

		open(R.id.layout_name, EditContentActivity.class);
		type(R.id.edit_name, "潮小吃");
		click(R.id.edit_submit);
		await(() -> top() instanceof PersonalInfoModifyActivity && text(R.id.user_name).equals("潮小吃"));
		click(R.id.layout_introduce);
		run(300);
		type(R.id.edit_name, "好吃100%");
		click(R.id.edit_submit);
		await(() -> top() instanceof PersonalInfoModifyActivity && text(R.id.user_introduce).equals("好吃100%"));

		open(R.id.layout_head, ChooseImageActivity.class);
		choosePhoto();
		// The avatar upload sets headPic on the server account; it is captured here to compare
		// with the URL the page's avatar loads.
		await(() -> !server.accounts.byId("1").optString("headPic").isEmpty());
		String headPic = server.accounts.byId("1").getString("headPic");
		run(1000);
		// The avatar change must not disturb the home town set earlier.
		assertEquals("the other editors leave the home town", "广东省汕头市金平区金厦街道", text(R.id.person_from));

		click(R.id.back);
		run(1000);
		assertTrue(top() instanceof MyActivity);
		assertTrue(texts().containsAll(asList("潮小吃", "好吃100%")));
		// NetworkImageView keeps its URL in a private field, so reflection reads which picture the
		// avatar asks for.
		Field url = NetworkImageView.class.getDeclaredField("mUrl");
		url.setAccessible(true);
		assertEquals(headPic, url.get(top().findViewById(R.id.user_icon)));

		click(R.id.back);
		run(500);
		fragment(DeliciousFragment.class).getView().findViewById(R.id.right_img).performClick();
		await(() -> top() instanceof AddResturantActivity);
		run(2000);
		// Adding a restaurant from the food tab measures distance within the city being browsed,
		// not the member's new home town.
		assertTrue("the map stays in the city browsed, not the home town", texts().contains("距离：0.3公里"));
	}

	@Test
	public void mySavedIntroductionReopensAsTyped() throws Exception {
		myPage("13800000001");
		open(R.id.info_modify, PersonalInfoModifyActivity.class);
		open(R.id.layout_introduce, UserIntroduceEditActivity.class);
		// From here the profile fetch throws, so the reopened editor shows the saved text without
		// a successful refetch.
		server.on("/swagger/mine/mineCircleView", r -> {
			throw new IllegalStateException("down");
		});
		type(R.id.edit_name, "爱吃 牛肉丸");
		click(R.id.edit_submit);
		await(() -> top() instanceof PersonalInfoModifyActivity);
		open(R.id.layout_introduce, UserIntroduceEditActivity.class);
		assertEquals("爱吃 牛肉丸", text(R.id.edit_name));
	}

	@Test
	public void changeMyMobileAndPasswordThenTheNextStartLogsInWithThem() throws Exception {
		myPage("13800000001");
		open(R.id.info_modify, PersonalInfoModifyActivity.class);
		open(R.id.layout_mobile, EditContentActivity.class);
		type(R.id.edit_name, "13800000002");
		click(R.id.edit_submit);
		// This number belongs to another account, so the server refuses the change.
		await(() -> "该手机号已注册".equals(toast()));
		type(R.id.edit_name, "13900000001");
		click(R.id.edit_submit);
		await(() -> top() instanceof PersonalInfoModifyActivity && text(R.id.mobile).equals("13900000001"));

		open(R.id.layout_password, PasswordModifyActivity.class);
		click(R.id.ok);
		assertEquals("请输入原密码", toast());
		type(R.id.old_password, "123456");
		type(R.id.password, "654321");
		type(R.id.password_again, "654320");
		click(R.id.ok);
		// The mismatch is caught on the phone: no updatePassword call is made.
		assertEquals("两次密码输入不一致，请重新输入", toast());
		assertFalse(server.calls.contains("/swagger/member/updatePassword"));
		type(R.id.old_password, "111111");
		type(R.id.password, "654321");
		type(R.id.password_again, "654321");
		click(R.id.ok);
		// A wrong old password is only known to the server, hence the await for its reply.
		await(() -> "原密码错误".equals(toast()));
		type(R.id.old_password, "123456");
		click(R.id.ok);
		await(() -> top() instanceof PersonalInfoModifyActivity);
		assertEquals("修改密码成功", toast());

		// Clearing the user makes the splash screen log in again; landing as member 1 shows the
		// new mobile and password were stored and accepted.
		App.mUser = new User();
		launch(SplashActivity.class, null);
		await(() -> top() instanceof MainActivity1);
		assertEquals("1", App.mUser.memberId);
	}

	/** Where the tab indicator's slide ends, in indicator widths. */
	private float indicatorAt() {
		View indicator = top().findViewById(R.id.iv_indicator);
		Animation slide = indicator.getAnimation();
		// The animation is set up with zero sizes and started at time 0; sampling at 1000 ms reads
		// its final state, assuming the slide ends within a second.
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(1000, end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// The end translation over the indicator's width gives its tab index, e.g. a shift of one
		// width under the second tab gives 1.
		return values[Matrix.MTRANS_X] / indicator.getMeasuredWidth();
	}

	@Test
	public void mySavedRestaurantsAndEventsInTheirTabs() throws Exception {
		// Seeds a restaurant favourite through the app's own request so the saved restaurants tab
		// has a row to show.
		VolleyHelper.postMemberFavorite(app, MemberFavoriteType.RESTAURANT, "3", "2", r -> { }, null);
		myPage("13800000002");
		open(R.id.my_collection, MySaveActivity.class);
		assertEquals("我的收藏", text(R.id.common_title));
		assertEquals(asList("潮州卤鹅馆"), rows((ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView), R.id.name));
		click(R.id.label4);
		run(1000);
		assertEquals(asList("古城夜游", "年货市集"), rows(list(fragment(ActivityFragment.class).getView()), R.id.name));
		assertEquals(1f, indicatorAt(), 0.01f);
		click(R.id.label4);
		// Tapping the tab already selected must not slide the indicator again.
		assertEquals("a second tap leaves it under its tab", 1f, indicatorAt(), 0.01f);
		click(R.id.label1);
		assertEquals(0f, indicatorAt(), 0.01f);
	}

	@Test
	public void myReviewsAndAnotherMembers() throws Exception {
		myPage("13800000002");
		open(R.id.my_comment, MyCommentActivity.class);
		assertEquals("我的点评", text(R.id.common_title));
		assertEquals(asList("适合朋友聚餐", "老字号，味道稳定"), rows(list(), R.id.textViewComment));
		assertEquals(asList("老字号牛肉火锅", "老字号牛肉火锅"), rows(list(), R.id.textViewShopName));
		// The review list also shows the per-person price.
		assertTrue(texts().contains("￥92/人"));

		launch(ChaoPersonalInfoActivity.class, new Intent().putExtra("userId", "13"));
		// For another member the page labels her reviews, and the review screen takes that label
		// as its title.
		await(() -> text(R.id.my_comment).equals("她的评论"));
		open(R.id.my_comment, MyCommentActivity.class);
		assertEquals("她的评论", text(R.id.common_title));
		assertEquals(asList("牛肉很新鲜"), rows(list(), R.id.textViewComment));
		row(list(), 0).findViewById(R.id.textViewShopName).performClick();
		run(1000);
		assertTrue(top() instanceof FoodSellerActivity);
		// Tapping a review's shop name opens that restaurant, passing its id in the intent.
		assertEquals("1", top().getIntent().getStringExtra("restaurantId"));
	}

	@Test
	public void anotherMembersCollectionStaysTheirsWhenThePhoneTurns() throws Exception {
		VolleyHelper.postMemberFavorite(app, MemberFavoriteType.RESTAURANT, "3", "2", r -> { }, null);
		loggedIn();
		// displayType, memberId and title open another member's collection; after the rotation
		// both tabs must still hold that member's items.
		launch(MySaveActivity.class, new Intent().putExtra("displayType", 2).putExtra("memberId", "2").putExtra("title", "她的收藏"));
		run(1000);
		rotate();
		assertEquals(asList("潮州卤鹅馆"), rows((ListView) fragment(DeliciousFragment.class).getView().findViewById(R.id.pull_listView), R.id.name));
		assertEquals(asList("古城夜游", "年货市集"), rows(list(fragment(ActivityFragment.class).getView()), R.id.name));
	}
}
