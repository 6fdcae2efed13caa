/*
 * Drives the circle screens through the real activities and checks them against the server's seed
 * data and the list of calls it recorded. Most tests start from the splash screen with member 1's
 * saved login and then open a screen by Intent. Others set App.mUser directly with loggedIn and
 * launch a picker on its own. Everything runs through the base class's stack and clock: clicks,
 * pulls, popup picks and rotations. Some tests edit server.seed before the start, or register a
 * throwing handler with server.on, to shape what the app receives.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbeno.chaofood.activity.CircleNameSelectActivity;
import com.solbeno.chaofood.activity.CircleTypeSelectActivity;
import com.solbeno.chaofood.activity.CreateFriendGroupAcitivity;
import com.solbeno.chaofood.activity.FriendGroupActivity;
import com.solbeno.chaofood.activity.FriendGroupDetailActivity;
import com.solbeno.chaofood.activity.GroupVerifyActivity;
import com.solbeno.chaofood.activity.MyFriendGroupListActivity;
import com.solbeno.chaofood.activity.OriginPlaceSettingActivity;
import com.solbeno.chaofood.activity.PublishTopicActivity;
import com.solbeno.chaofood.activity.SearchActivity;
import com.solbeno.chaofood.activity.TopicDetailActivity;
import com.solbeno.chaofood.fragment.FriendGroupFragment;
import com.solbeno.chaofood.fragment.FriendGroupListFragment;
import com.solbeno.chaofood.fragment.MyFriendGroupListFragment;
import com.solbeno.chaofood.fragment.SubFriendGroupFragment;
import com.solbeno.chaofood.fragment.TopicFragment;
import com.solbeno.chaofood.fragment.TopicListFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Circles, posts, topics and search, from the circles page (FriendGroupActivity) and a member's
 * circles (MyFriendGroupListActivity) opened after the start with member 1's saved login.
 */
public class CircleJobsTest extends AppTestCase {

	/** The circles page on its screen, after the start with member 1's saved login. */
	private FriendGroupFragment openCircles() throws Exception {
		// startLoggedIn returns only once the main screen is on top, so the circles page opens
		// above it in the base class's stack.
		startLoggedIn();
		open(new Intent(app, FriendGroupActivity.class));
		return fragment(FriendGroupFragment.class);
	}

	/** The list of the page the pager shows. */
	private ListView page(ViewPager pager) {
		// The page fragment comes from the pager's adapter at the current position, so the rows
		// read follow whichever tab the pager has moved to.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		return list(page.getView());
	}

	/**
	 * This is where a test reads what the server stored after an add. An empty seed list makes
	 * getJSONObject(-1) throw a JSONException.
	 */
	private JSONObject last(String seedList) throws Exception {
		JSONArray list = server.seed.getJSONArray(seedList);
		return list.getJSONObject(list.length() - 1);
	}

	@Test
	public void circlesPageHasATabPerCircleType() throws Exception {
		FriendGroupFragment circles = openCircles();
		ViewGroup tabs = (ViewGroup) top().findViewById(R.id.radioGroup);
		// There are five tabs, and index 3 is the society/chamber type that the verification test
		// below creates under.
		assertEquals(5, tabs.getChildCount());
		assertEquals("社团/商会圈子", ((RadioButton) tabs.getChildAt(3)).getText().toString());
		ViewPager pager = (ViewPager) top().findViewById(R.id.viewPager);
		assertEquals(Arrays.asList("甜汤铺子", "卤鹅研究会", "汕头夜宵团", "潮州小吃地图", "牛肉丸爱好者"), rows(page(pager), R.id.name));
		// The member counts come back in the same row order as the names above.
		assertEquals(Arrays.asList("1", "2", "1", "2", "3"), rows(page(pager), R.id.user_num));

		tabs.getChildAt(1).performClick();
		run(500);
		assertEquals(Arrays.asList("老茶客", "工夫茶具", "凤凰单丛"), rows(page(pager), R.id.name));

		// The category popup is kept in a private field of the circles tab fragment. Its content
		// has no popuwindow_listview, so pickFromPopup cannot tap it and the field is read here
		// directly.
		click(R.id.arrow_down);
		Field popup = SubFriendGroupFragment.class.getDeclaredField("popupwindow");
		popup.setAccessible(true);
		ViewGroup categories = (ViewGroup) ((PopupWindow) popup.get(circles.getChildFragmentManager().getFragments().get(0))).getContentView().findViewById(R.id.category_content);
		TextView all = (TextView) categories.getChildAt(1).findViewById(R.id.textName1);
		assertEquals("全部", all.getText().toString());
		all.performClick();
		run(500);
		// Choosing "all" checks the fifth tab and loads a first page of ten circles.
		assertTrue(((RadioButton) tabs.getChildAt(4)).isChecked());
		assertEquals(10, rows(page(pager), R.id.name).size());
		View pull = (View) page(pager).getParent();
		pull(pull, false);
		// The calls are counted after the pull-up, so the assertion sees only the pull-down.
		// Exactly one more circleListPage call shows the pull-up left refreshing working.
		int loads = Collections.frequency(server.calls, "/swagger/circle/circleListPage");
		pull(pull, true);
		assertEquals("a pull-up leaves pull-down working", loads + 1, Collections.frequency(server.calls, "/swagger/circle/circleListPage"));
	}

	@Test
	public void circleDetailFromARowOrFromAUsersCircles() throws Exception {
		openCircles();
		// Position 4 is the fifth circle of the first type, the one the later assertions name.
		row(page((ViewPager) top().findViewById(R.id.viewPager)), 4).performClick();
		run(500);
		assertTrue(top() instanceof FriendGroupDetailActivity);
		assertEquals("牛肉丸爱好者", text(R.id.group_name));
		assertEquals("3", text(R.id.group_member));
		assertEquals("2", text(R.id.group_topic));
		assertEquals("小潮", text(R.id.group_owner_name));

		// The memberId and title extras make the screen show another member's circles under that
		// title.
		open(new Intent(app, MyFriendGroupListActivity.class).putExtra("memberId", "2").putExtra("title", "阿食的圈子"));
		assertEquals("阿食的圈子", text(R.id.common_title));
		ListView list = list();
		assertEquals(Arrays.asList("凤凰单丛", "潮州小吃地图", "牛肉丸爱好者"), rows(list, R.id.name));
		// The button text depends on whether member 1 belongs to each circle: two "join" and one
		// "quit".
		assertEquals(Arrays.asList("加入", "加入", "退出"), rows(list, R.id.attent));
		View pull = top().findViewById(R.id.pull_listView);
		// Three circles fill less than a page, so a pull-up only shows the last-page toast, and
		// the loading footer must be gone afterwards.
		pull(pull, false);
		assertEquals(app.getString(R.string.already_last_page), toast());
		assertFalse(texts().contains("正在加载..."));
		int loads = Collections.frequency(server.calls, "/swagger/circle/UserCircleList");
		pull(pull, true);
		// The test waits for the reload call itself, then runs so its rows get bound. The count
		// stays at three, so rows are not appended twice.
		await(() -> Collections.frequency(server.calls, "/swagger/circle/UserCircleList") == loads + 1);
		run(300);
		assertEquals(3, rows(list, R.id.name).size());

		row(list, 0).performClick();
		run(500);
		assertTrue(top() instanceof FriendGroupDetailActivity);
		assertEquals("凤凰单丛", text(R.id.group_name));
		assertEquals("阿食", text(R.id.group_owner_name));
	}

	@Test
	public void circlesPageThroughARotation() throws Exception {
		openCircles();
		click(R.id.rb_1);
		run(500);
		click(R.id.rb_0);
		run(500);
		// recreate() rebuilds the activity from saved state, which is where duplicate fragments
		// would appear.
		rotate();
		assertEquals(1, ((FragmentActivity) top()).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FriendGroupFragment).count());
		List<Fragment> tabs = fragment(FriendGroupFragment.class).getChildFragmentManager().getFragments();
		assertEquals("one circles tab, not a second over it", 1, tabs.stream().filter(f -> f instanceof SubFriendGroupFragment).count());
		// Switching to the topics tab and back must leave the topics fragment hidden rather than
		// removed or shown.
		assertTrue("the topics tab hidden", tabs.stream().filter(f -> f instanceof TopicFragment).allMatch(Fragment::isHidden));
		ViewPager pager = (ViewPager) tabs.stream().filter(f -> f instanceof SubFriendGroupFragment).findFirst().get().getView().findViewById(R.id.viewPager);
		assertEquals("the first type's circles still", Arrays.asList("甜汤铺子", "卤鹅研究会", "汕头夜宵团", "潮州小吃地图", "牛肉丸爱好者"), rows(page(pager), R.id.name));
	}

	@Test
	public void myCirclesAfterAFailedPullUp() throws Exception {
		// Member 1 in every circle: two pages of them.
		JSONArray circles = server.seed.getJSONArray("circles");
		// Adding "1" to every circle's members gives member 1 twelve circles: a page of ten plus
		// two.
		for (int i = 0; i < circles.length(); i++) {
			circles.getJSONObject(i).getJSONArray("members").put("1");
		}
		startLoggedIn();
		open(new Intent(app, MyFriendGroupListActivity.class));
		ListView list = list();
		assertEquals(10, rows(list, R.id.name).size());
		View pull = top().findViewById(R.id.pull_listView);
		// With the server stopped the pull-up fails; run(3000) lets that failure play out.
		// proxyTheApp is called again after start, as the base class's setup does.
		server.stop(); // the network drops
		pull(pull, false);
		run(3000);
		server.start();
		server.proxyTheApp();
		pull(pull, false);
		// After the failure, a second pull-up must still fetch page two.
		await(() -> rows(list, R.id.name).size() == 12);
	}

	@Test
	public void aMembersCirclesThroughARotation() throws Exception {
		startLoggedIn();
		open(new Intent(app, MyFriendGroupListActivity.class).putExtra("memberId", "2").putExtra("title", "阿食的圈子"));
		rotate();
		assertEquals(1, ((FragmentActivity) top()).getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFriendGroupListFragment).count());
		assertEquals(Arrays.asList("凤凰单丛", "潮州小吃地图", "牛肉丸爱好者"), rows(list(), R.id.name));
	}

	private void openCreateScreen() throws Exception {
		FriendGroupFragment circles = openCircles();
		click(R.id.add_btn);
		// Row 1 of the add button's popup, kept in the field mPopupwindow, opens the create
		// screen.
		pickFromPopup(circles, "mPopupwindow", 1);
		run(300);
		assertTrue(top() instanceof CreateFriendGroupAcitivity);
	}

	@Test
	public void createACircleThenItIsListedUnderItsType() throws Exception {
		openCreateScreen();
		// The checks fire in order (title, type, then province before city), and none of them
		// reaches addCircle.
		click(R.id.commit);
		assertEquals("请输入圈子标题", toast());
		type(R.id.editTextCircleName, "潮州粿品");
		click(R.id.commit);
		assertEquals("请选择圈子类别", toast());
		click(R.id.city);
		assertEquals("请先选择省份", toast());
		assertFalse(server.calls.contains("/swagger/circle/addCircle"));

		click(R.id.category);
		run(300);
		assertTrue(top() instanceof CircleTypeSelectActivity);
		assertEquals(4, ((ListView) top().findViewById(R.id.listView1)).getCount());
		pickFromList(0);
		click(R.id.province);
		run(300);
		assertTrue(top() instanceof OriginPlaceSettingActivity);
		pickFromList(0);
		click(R.id.city);
		run(300);
		assertEquals("城市设置", text(R.id.common_title));
		pickFromList(0);
		assertEquals("潮州市", text(R.id.city));
		type(R.id.editTextDescription, "红桃粿、鼠壳粿");
		// The description "红桃粿、鼠壳粿" is 7 characters, and 600 − 7 = 593, the counter's value.
		assertEquals("593", text(R.id.text_left));
		click(R.id.add_img);
		run(300);
		String photo = takePhoto();

		click(R.id.commit);
		// The upload and create run against the server, so the test waits for the detail screen
		// rather than a fixed time.
		await(() -> top() instanceof FriendGroupDetailActivity);
		assertEquals("新建圈子成功", toast());
		await(() -> "潮州粿品".equals(text(R.id.group_name)));
		assertEquals("1", text(R.id.group_member));
		JSONObject circle = last("circles");
		// Picker row 0 gives type 1, the city pick gives region 86719, and picUrl equals the local
		// path the camera wrote.
		assertEquals("1", circle.getString("typeId"));
		assertEquals(86719, circle.getInt("regionId"));
		assertEquals(photo, circle.getString("picUrl"));

		top().onBackPressed();
		run(300);
		ViewPager pager = (ViewPager) top().findViewById(R.id.viewPager);
		// On return the list still shows the old first circle; only a pull-down puts the new one
		// at the top.
		assertEquals("甜汤铺子", rows(page(pager), R.id.name).get(0));
		pull((View) page(pager).getParent(), true);
		await(() -> "潮州粿品".equals(rows(page(pager), R.id.name).get(0)));
	}

	@Test
	public void societyCircleAsksForVerificationWithTwoPhotos() throws Exception {
		openCreateScreen();
		click(R.id.category);
		run(300);
		// Row 3 is the society type: commit then opens verification instead of creating a circle.
		pickFromList(3);
		click(R.id.commit);
		run(300);
		assertTrue(top() instanceof GroupVerifyActivity);

		click(R.id.submit);
		// The doubled backslash in the Java literal is a single backslash in the toast.
		assertEquals("请输入社团\\商会名称", toast());
		type(R.id.group_name, "潮州商会");
		click(R.id.submit);
		assertEquals("请输入您的姓名", toast());
		type(R.id.your_name, "林先生");
		click(R.id.submit);
		assertEquals("请输入联系方式", toast());
		type(R.id.contact, "13800000001");
		click(R.id.submit);
		assertEquals("请进行个人身份验证", toast());
		click(R.id.personal_verify_bk);
		run(300);
		String personal = choosePhoto();
		click(R.id.submit);
		assertEquals("请进行社团\\商会资质验证", toast());
		// No audit is recorded while any check fails.
		assertTrue(server.circles.audits.isEmpty());

		click(R.id.veriy_layout_bk);
		run(300);
		String photo = takePhoto();
		click(R.id.submit);
		await(() -> "提交社团\\商会资质验证成功".equals(toast()));
		JSONObject audit = server.circles.audits.get(0);
		assertEquals("潮州商会", audit.getString("name"));
		assertEquals(photo, audit.getString("collegeAuthent"));
		assertEquals(personal, audit.getString("personAuthent"));
		// A successful verification request does not create the circle itself.
		assertFalse(server.calls.contains("/swagger/circle/addCircle"));

		// The throwing handler makes the next submit fail on the server, and the app answers with
		// its server-error toast.
		server.on("/swagger/circle/CircleAuditAdd", r -> {
			throw new IllegalStateException("down");
		});
		click(R.id.submit);
		await(() -> "服务器错误".equals(toast()));
	}

	@Test
	public void postInACircleWithAPhotoCountsInItsList() throws Exception {
		openCircles();
		ViewPager pager = (ViewPager) top().findViewById(R.id.viewPager);
		// Today's post count for the fifth circle starts at 0.
		assertEquals("0", rows(page(pager), R.id.today_num).get(4));
		row(page(pager), 4).performClick();
		run(500);
		click(R.id.right_img);
		run(300);
		assertTrue(top() instanceof PublishTopicActivity);
		click(R.id.right);
		assertEquals("请输入话题内容", toast());
		assertFalse(server.calls.contains("/swagger/circle/addCircle"));

		type(R.id.editTextContent, "今晚去吃牛肉丸");
		click(R.id.add_img);
		run(300);
		choosePhoto();
		click(R.id.right);
		await(() -> top() instanceof FriendGroupDetailActivity);
		assertEquals("发表成功", toast());
		JSONObject post = last("circlePosts");
		assertEquals("1", post.getString("circleId"));
		assertEquals("今晚去吃牛肉丸", post.getString("description"));
		// Unlike a new circle's picture, the post's picture is stored as a URL on the server
		// rather than the local path.
		assertTrue(post.getString("picUrl").startsWith("http://203.0.113.20:10090/"));

		top().onBackPressed();
		run(300);
		pull((View) page(pager).getParent(), true);
		// The count rises only after a pull-down reloads the list.
		await(() -> "1".equals(rows(page(pager), R.id.today_num).get(4)));
	}

	@Test
	public void circleNamesArePagedAndOneIsPicked() throws Exception {
		// The picker is launched without the start, so the logged-in member is set on App.mUser
		// directly.
		loggedIn();
		CircleNameSelectActivity names = launch(CircleNameSelectActivity.class, null);
		View pull = top().findViewById(R.id.pull_listView);
		ListView list = list();
		await(() -> list.getCount() == 10);
		pull(pull, false);
		// Ten rows, then twelve after one pull-up; a third page does not exist, hence the toast on
		// the next pull.
		await(() -> list.getCount() == 12);
		pull(pull, false);
		assertEquals("已经是最后一页", toast());
		// Position 11 is the last circle. Tapping it finishes the picker with its name as the
		// result.
		list.performItemClick(null, 11, 11);
		assertTrue(names.isFinishing());
		assertEquals("牛肉丸爱好者", shadowOf(names).getResultIntent().getStringExtra("circleName"));
	}

	@Test
	public void topicsAndSearchShowWhatTheirCodeGives() throws Exception {
		FriendGroupFragment circles = openCircles();
		click(R.id.rb_1);
		run(500);
		// After rb_1 the circles fragment's second child holds the topics pager, which is empty
		// until a label is chosen.
		ViewPager pager = (ViewPager) circles.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.viewPager);
		assertEquals(0, page(pager).getCount());
		click(R.id.label3);
		run(500);
		assertEquals(Arrays.asList("曹州商会圈", "曹州商会圈"), rows(page(pager), R.id.from));
		row(page(pager), 0).performClick();
		run(300);
		assertTrue(top() instanceof TopicDetailActivity);
		assertEquals("全部话题", text(R.id.common_title));
		assertEquals(8, list().getCount());
		click(R.id.common_title);
		// Row 1 of the title popup switches the listed topics and the title with them.
		pickFromPopup(top(), "mPopupwindow", 1);
		assertEquals("精华话题", text(R.id.common_title));

		top().onBackPressed();
		run(300);
		click(R.id.search_btn);
		run(300);
		assertTrue(top() instanceof SearchActivity);
		assertEquals("话题", text(R.id.search_by));
		assertEquals(0, list().getCount());
		click(R.id.search_by);
		// Row 1 of the search-by popup switches searching to circles. The results then show in
		// FriendGroupListFragment while the topic list is hidden.
		pickFromPopup(top(), "mPopupwindow", 1);
		click(R.id.search);
		run(500);
		assertEquals("圈子", text(R.id.search_by));
		assertTrue("the search shows the circles", fragment(FriendGroupListFragment.class).isVisible());
		assertFalse(fragment(TopicListFragment.class).isVisible());
	}
}
