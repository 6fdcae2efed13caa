/*
 * Covers member profiles, following and unfollowing, fans and follows lists, and the
 * people-by-category list, all from a logged-in start. rows() builds each list row fresh from the
 * adapter and keeps only rows with a name view, and names() reads their text. Together they let
 * tests compare lists by name and tap a row whose listener the adapter set. Lists page by pulls:
 * ten rows, then twelve after a pull up, a toast when no page is left, and ten again after a pull
 * down. Follow changes are checked from both sides, and other members' lists are checked across
 * rotations and a failed pull-up.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.activity.ChaoPersonActivity;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.activity.MyActivitysActivity;
import com.solbeno.chaofood.activity.MyCommentActivity;
import com.solbeno.chaofood.activity.MyConcernedPeopleActivity;
import com.solbeno.chaofood.activity.MyFansActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.constants.MemberFavoriteType;
import com.solbeno.chaofood.fragment.ChaoPersonsFragment;
import com.solbeno.chaofood.fragment.CommentFragment;
import com.solbeno.chaofood.fragment.ConcernFragment;
import com.solbeno.chaofood.fragment.FansFragment;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** A member's profile, following, fans and follows lists, and the people by category. */
public class PeopleJobsTest extends AppTestCase {

	@Before
	public void loggedInInChaozhou() throws Exception {
		// Each test starts logged in on the main screen.
		startLoggedIn();
	}

	/** A list's rows as the adapter makes them (each with the click listener it sets). */
	static List<View> rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Rows without a name view are left out, so counts and indexes cover person rows only.
			if (row.findViewById(R.id.name) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list)) {
			names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	private void openProfile(String userId) throws Exception {
		// The name extra is empty, so any name shown must come from the profile the screen loads.
		launch(ChaoPersonalInfoActivity.class, new Intent().putExtra("userId", userId).putExtra("name", ""));
	}

	private void back() throws Exception {
		top().onBackPressed();
		run(300);
	}

	@Test
	public void profileFromThePeoplePageShowsTheMemberAndLinksOn() throws Exception {
		// Seeds an event favourite and a restaurant favourite through the app's own requests
		// before the profile is opened.
		VolleyHelper.postMemberFavorite(app, MemberFavoriteType.ACTIVITY, "1", "2", r -> { }, null);
		VolleyHelper.postMemberFavorite(app, MemberFavoriteType.RESTAURANT, "3", "2", r -> { }, null);
		click(R.id.indicator_three);
		run(1000);
		View page = fragment(ChaoPersonsFragment.class).getView();
		EditText search = (EditText) page.findViewById(R.id.editTextSearch);
		search.setText("阿食");
		// Firing the search action is what the keyboard's search key does; typing alone does not
		// search.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView people = list(page);
		await(() -> names(people).equals(singletonList("阿食")));
		rows(people).get(0).performClick();
		await(() -> top() instanceof ChaoPersonalInfoActivity && text(R.id.user_name).equals("阿食"));

		assertTrue(texts().containsAll(asList("茶艺爱好者", "工夫茶一杯", "已关注", "她的评论", "她的活动")));
		assertEquals("1", text(R.id.care_num));
		assertEquals("1", text(R.id.fans_num));
		// The collection count includes the favourites seeded above.
		assertEquals("4", text(R.id.collection_num));
		assertEquals(6, ((LinearLayout) top().findViewById(R.id.award_content)).getChildCount());

		click(R.id.my_activity);
		run(300);
		assertTrue(top() instanceof MyActivitysActivity);
		assertEquals("她的活动", text(R.id.common_title));
		back();
		click(R.id.my_collection);
		run(300);
		assertTrue(top() instanceof MySaveActivity);
		assertEquals("她的收藏", text(R.id.common_title));
		back();
		click(R.id.my_comment);
		run(300);
		assertTrue(top() instanceof MyCommentActivity);
		assertEquals("她的评论", text(R.id.common_title));
	}

	@Test
	public void profileOfNoSuchMemberOrOfMyself() throws Exception {
		openProfile("99");
		// An unknown member id ends in a toast from the server reply.
		await(() -> "用户不存在".equals(toast()));
		openProfile("1");
		assertEquals(View.INVISIBLE, top().findViewById(R.id.care_him).getVisibility());
		// On my own profile the follow and message buttons are hidden.
		assertEquals(View.INVISIBLE, top().findViewById(R.id.imageViewMessage).getVisibility());
	}

	@Test
	public void followAndUnfollowChangeTheirFansAndMyFollows() throws Exception {
		openProfile("4");
		await(() -> text(R.id.user_name).equals("阿芳"));
		assertEquals("关注", text(R.id.care_him));
		click(R.id.care_him);
		await(() -> "关注成功".equals(toast()));
		// The button text flips to the followed state once the server confirms.
		assertEquals("已关注", text(R.id.care_him));

		click(R.id.fans_layout);
		await(() -> top() instanceof MyFansActivity && names(list()).equals(singletonList("小潮")));
		assertEquals("她的粉丝", text(R.id.common_title));
		back();
		click(R.id.personal_enter_img);
		run(300);
		click(R.id.care_layout);
		await(() -> top() instanceof MyConcernedPeopleActivity && names(list()).size() == 3);
		assertEquals("我关注的人", text(R.id.common_title));
		// My follows now hold three members, with the newly followed one first.
		assertEquals(asList("阿芳", "老林", "阿食"), names(list()));
		back();
		back();

		click(R.id.care_him);
		await(() -> "取消关注成功".equals(toast()));
		assertEquals("关注", text(R.id.care_him));
		click(R.id.fans_layout);
		// Once the only fan is removed, the fans list is empty and shows its no-content view.
		await(() -> top() instanceof MyFansActivity && top().findViewById(R.id.textViewNoContent).isShown());
		assertTrue(names(list()).isEmpty());
		back();
		back();
		openProfile("4");
		await(() -> text(R.id.user_name).equals("阿芳"));
		// Reopening the profile reads the state from the server, so the unfollow has to have been
		// stored.
		assertEquals("关注", text(R.id.care_him));
	}

	@Test
	public void fansAndFollowsListsPageAndLeadToProfiles() throws Exception {
		click(R.id.personal_enter_img);
		run(300);
		click(R.id.fans_layout);
		await(() -> top() instanceof MyFansActivity && names(list()).size() == 10);
		assertEquals("我的粉丝", text(R.id.common_title));
		assertEquals("阿玲", names(list()).get(0));
		// A pull up loads the second page: ten rows become twelve, and a further pull finds no
		// page left.
		pull(top().findViewById(R.id.pull_listView), false);
		await(() -> names(list()).size() == 12);
		pull(top().findViewById(R.id.pull_listView), false);
		assertEquals("已经是最后一页", toast());
		pull(top().findViewById(R.id.pull_listView), true);
		// A pull down reloads from the first page, back to ten rows.
		await(() -> names(list()).size() == 10);

		// Index 9 is the tenth and last row of the first page.
		rows(list()).get(9).performClick();
		await(() -> top() instanceof ChaoPersonalInfoActivity && text(R.id.user_name).equals("阿芳"));
		click(R.id.care_layout);
		await(() -> top() instanceof MyConcernedPeopleActivity && names(list()).size() == 1);
		assertEquals("她关注的人", text(R.id.common_title));
		assertEquals("小潮", names(list()).get(0));
	}

	@Test
	public void peopleByCategoryNearestFirstFilteredAndPaged() throws Exception {
		launch(ChaoPersonActivity.class, null);
		await(() -> names(list()).size() == 10);
		List<View> rows = rows(list());
		assertEquals("老陈", names(list()).get(0));
		// The list is sorted nearest first, and the nearest shows its distance in kilometres.
		assertEquals("距离：0.2公里", ((TextView) rows.get(0).findViewById(R.id.distance)).getText().toString());
		List<String> labels = new ArrayList<String>();
		for (View row : rows) {
			labels.add(((TextView) row.findViewById(R.id.label)).getText().toString());
		}
		assertTrue(labels.containsAll(asList("潮人", "非潮人", "未知")));
		pull(top().findViewById(R.id.pull_listView), false);
		await(() -> names(list()).size() == 12);
		// The logged-in member never appears in the people list.
		assertFalse(names(list()).contains("小潮"));

		click(R.id.right);
		run(300);
		// The popup's item 1 chooses the 潮人 category; the list narrows to five and the button
		// shows the choice.
		pickFromPopup(top(), 1);
		await(() -> names(list()).size() == 5);
		assertEquals("潮人", text(R.id.right));
		rows(list()).get(0).performClick();
		await(() -> top() instanceof ChaoPersonalInfoActivity && text(R.id.user_name).equals("阿伟"));
	}

	@Test
	public void anotherMembersListsStayTheirsWhenThePhoneTurns() throws Exception {
		launch(MyFansActivity.class, new Intent().putExtra("memberId", "2").putExtra("title", "她的粉丝"));
		rotate();
		// Only one fragment exists after the turn, so recreating the screen does not stack a
		// second list.
		assertEquals("one list after the turn", 1, ((FragmentActivity) top()).getSupportFragmentManager().getFragments().size());
		await(() -> names(list(fragment(FansFragment.class).getView())).equals(singletonList("小潮")));
		launch(MyConcernedPeopleActivity.class, new Intent().putExtra("memberId", "2").putExtra("title", "她关注的人"));
		rotate();
		await(() -> names(list(fragment(ConcernFragment.class).getView())).equals(singletonList("小潮")));
		launch(MyCommentActivity.class, new Intent().putExtra("memberId", "2").putExtra("title", "她的评论"));
		rotate();
		await(() -> rows(list(fragment(CommentFragment.class).getView()), R.id.textViewComment).equals(asList("适合朋友聚餐", "老字号，味道稳定")));
	}

	@Test
	public void aFailedPullUpOfMyFansFollowsOrReviewsIsAskedForAgain() throws Exception {
		JSONArray follows = server.seed.getJSONArray("follows");
		// Member 1 follows ten more members and gets twelve copies of the first review, so each of
		// the three lists has more than one page.
		for (int id = 4; id <= 13; id++) {
			follows.put(new JSONObject().put("memberId", "1").put("userId", String.valueOf(id)));
		}
		JSONArray reviews = server.seed.getJSONArray("reviews");
		for (int i = 0; i < 12; i++) {
			reviews.put(new JSONObject(reviews.getJSONObject(0).toString()).put("memberId", "1"));
		}
		failedPullUpIsAskedForAgain(MyFansActivity.class, "/swagger/circle/circleUserList", R.id.name);
		failedPullUpIsAskedForAgain(MyConcernedPeopleActivity.class, "/swagger/circle/circleMemberList", R.id.name);
		failedPullUpIsAskedForAgain(MyCommentActivity.class, "/swagger/restaurant/findMemberCommentPage", R.id.textViewComment);
	}

	private void failedPullUpIsAskedForAgain(Class<? extends Activity> screen, String path, int textId) throws Exception {
		launch(screen, null);
		ListView list = list();
		await(() -> rows(list, textId).size() == 10);
		// Only the next call to this path fails, so the pull gets a server error while later calls
		// succeed.
		server.failNext(path);
		pull(top().findViewById(R.id.pull_listView), false);
		await(() -> "服务器错误".equals(toast()));
		// The pause lets the failed pull finish and its state reset before pulling again.
		run(3000);
		pull(top().findViewById(R.id.pull_listView), false);
		// The retried pull must fetch the same second page: twelve rows, none skipped.
		await(() -> rows(list, textId).size() == 12);
	}
}
