/*
 * Walks the event and achievement screens in a Robolectric run, driving taps and pulls on the top
 * activity and checking screen text, toasts, the server's recorded calls and its seed data.
 * openDetail and comments give the tests a loaded detail screen and the comment rows of its pull
 * list, and fill writes one attendee block of the sign-up form. Paged lists show ten rows at
 * first, and each pull-up adds the next page until none is left, when the toast 已经是最后一页 (already
 * the last page) appears. Several tests change the server's data or handler first, so that step
 * must come before the screen loads.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.activity.AchievementSystemActivity;
import com.solbeno.chaofood.activity.AchievementTestActivity;
import com.solbeno.chaofood.activity.ActivitysActivity;
import com.solbeno.chaofood.activity.AttendActivity;
import com.solbeno.chaofood.activity.CommentActivity;
import com.solbeno.chaofood.activity.DetailActivitysActivity;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.MyActivitysActivity;
import com.solbeno.chaofood.activity.MySaveActivity;
import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.fragment.ActivityFragment;
import com.solbeno.chaofood.fragment.MyActivityFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Events: the lists, an event's detail, comments, favourites, sign-up and its cancelling, sharing; the achievement tests. */
public class EventJobsTest extends AppTestCase {

	/**
	 * Opens the detail screen for the given event id and waits until the name view holds text,
	 * which marks the detail reply as bound.
	 */
	private void openDetail(String id) throws Exception {
		launch(DetailActivitysActivity.class, new Intent(app, DetailActivitysActivity.class).putExtra("id", id));
		await(() -> text(R.id.name).length() > 0);
	}

	/**
	 * Reads one text view from each comment row in the detail screen's pull list on the top
	 * activity.
	 */
	private List<String> comments(int textId) {
		return rows((ListView) top().findViewById(R.id.pull_listView), textId);
	}

	@Test
	public void eventDetailFromTheEventsPageWithPagedComments() throws Exception {
		startLoggedIn();
		click(R.id.indicator_four);
		run(1000);
		ListView events = list(fragment(ActivityFragment.class).getView());
		assertEquals("潮州美食节", rows(events, R.id.name).get(0));
		row(events, 0).performClick();
		await(() -> top() instanceof DetailActivitysActivity && text(R.id.name).equals("潮州美食节"));
		List<String> texts = texts();
		assertTrue(texts.containsAll(Arrays.asList("标签：美食", "活动地点：牌坊街", "活动费用：免费", "我来参加")));
		assertEquals("2", text(R.id.textViewJoinCount));
		assertEquals("48", text(R.id.textViewRemainCount));
		// The first page holds ten comments; the pull-up below brings the other two, for twelve in
		// all.
		assertEquals(10, comments(R.id.content).size());
		assertEquals("已经报名，到时见", comments(R.id.content).get(0));
		assertEquals("阿食", comments(R.id.name).get(0));

		pull(top().findViewById(R.id.scrollView1), false);
		await(() -> comments(R.id.content).size() == 12);
		assertEquals("去年来过，牛肉丸超好吃", comments(R.id.content).get(11));
		// With all twelve shown, the second pull finds no further page and can only report the
		// last page.
		run(2000);
		pull(top().findViewById(R.id.scrollView1), false);
		assertEquals("已经是最后一页", toast());
	}

	@Test
	public void favouriteAnEventThenFindAndDropItInMyFavouritesAndSeeAnothers() throws Exception {
		loggedIn();
		openDetail("2");
		// Starring event 2 adds it to the member's favourites, so the favourites' event tab
		// afterwards lists just that one event.
		click(R.id.star);
		await(() -> "收藏成功".equals(toast()));
		click(R.id.back);

		launch(MySaveActivity.class, null);
		click(R.id.label4);
		run(1000);
		ListView list = list(fragment(ActivityFragment.class).getView());
		assertEquals(Arrays.asList("工夫茶品鉴会"), rows(list, R.id.name));
		row(list, 0).performClick();
		await(() -> top() instanceof DetailActivitysActivity && text(R.id.name).length() > 0);
		click(R.id.star);
		await(() -> "取消收藏成功".equals(toast()));
		click(R.id.back);
		// Unstarring and backing out leave the favourites list empty.
		await(() -> rows(list, R.id.name).isEmpty());

		// displayType 2 with another member's id and a title shows that member's favourites under
		// the given title instead of the current user's.
		launch(MySaveActivity.class, new Intent(app, MySaveActivity.class).putExtra("displayType", 2).putExtra("memberId", "2").putExtra("title", "她的收藏"));
		click(R.id.label4);
		run(1000);
		assertTrue(texts().contains("她的收藏"));
		assertEquals(Arrays.asList("古城夜游", "年货市集"), rows(list(fragment(ActivityFragment.class).getView()), R.id.name));
	}

	@Test
	public void commentOnAnEventAndSeeItFirstWithPagingFromTheStart() throws Exception {
		loggedIn();
		openDetail("1");
		// Loading the second page first shows that a new comment resets paging: the list returns
		// to the first ten with the new comment on top, and one more pull then gives thirteen, the
		// twelve plus the new one.
		pull(top().findViewById(R.id.scrollView1), false);
		await(() -> comments(R.id.content).size() == 12);

		click(R.id.start_comment);
		run(300);
		assertTrue(top() instanceof CommentActivity);
		// An empty comment is refused with a toast and no addComment call reaches the server.
		click(R.id.edit_submit);
		assertEquals("请输入您的评论", toast());
		assertFalse(server.calls.contains("/swagger/activity/addComment"));
		type(R.id.edit_name, "我也想去");
		click(R.id.edit_submit);
		await(() -> top() instanceof DetailActivitysActivity && comments(R.id.content).indexOf("我也想去") == 0);
		assertEquals(10, comments(R.id.content).size());
		assertEquals("小潮", comments(R.id.name).get(0));
		run(500);
		pull(top().findViewById(R.id.scrollView1), false);
		await(() -> comments(R.id.content).size() == 13);
	}

	/** Fills the attendee block: name, mobile, then the fields event 2's joinTerm asks for (sex, email). */
	private void fill(int block, String... values) {
		// The block index is the child position inside attend_content, so block 1 exists only
		// after the add button has made a second form.
		View child = ((ViewGroup) top().findViewById(R.id.attend_content)).getChildAt(block);
		// ids follow the order of values, so passing fewer values leaves the later fields
		// untouched; more than four values would run past this array.
		int[] ids = {R.id.attend_name, R.id.tel, R.id.sex, R.id.email};
		for (int i = 0; i < values.length; i++) {
			((EditText) child.findViewById(ids[i])).setText(values[i]);
		}
	}

	@Test
	public void signUpTwoAttendeesWithTheFieldsTheEventAsks() throws Exception {
		loggedIn();
		openDetail("2");
		click(R.id.attend);
		run(300);
		assertTrue(top() instanceof AttendActivity);
		// Each row is name, mobile, sex, email and the toast expected on submit; every row adds
		// one correct field, so each validation step is reached in form order.
		String[][] refused = {
				{"", "", "", "", "请输入姓名"},
				{"阿潮", "", "", "", "请输入手机号"},
				{"阿潮", "1391111", "", "", "请输入正确的手机号"},
				{"阿潮", "13911110001", "", "", "请输入性别"},
				{"阿潮", "13911110001", "男的", "", "请输入正确的性别"},
				{"阿潮", "13911110001", "男", "", "请输入邮箱号"},
				{"阿潮", "13911110001", "男", "chao@", "请输入正确的邮箱号"}};
		for (String[] values : refused) {
			// copyOf drops the expected toast, leaving the four field values.
			fill(0, Arrays.copyOf(values, 4));
			click(R.id.sure_attend);
			assertEquals(values[4], toast());
		}
		fill(0, "阿潮", "13911110001", "男", "chao@example.com");
		click(R.id.add);
		fill(1, "阿潮妹", "13911110001", "女", "mei@example.com");
		click(R.id.sure_attend);
		// Both attendees share one mobile, which is refused before any joinActivity call.
		assertEquals("请不要输入重复的手机号", toast());
		assertFalse(server.calls.contains("/swagger/activity/joinActivity"));

		// Two taps on del enter delete mode and leave it again; the second block must still show
		// its phone field, and its arrow must still expand the email field.
		click(R.id.del);
		click(R.id.del);
		View second = ((ViewGroup) top().findViewById(R.id.attend_content)).getChildAt(1);
		assertTrue("delete mode and back keeps the phone field", second.findViewById(R.id.tel).isShown());
		second.findViewById(R.id.arrow_icon).performClick();
		assertTrue(second.findViewById(R.id.email).isShown());
		fill(1, "阿潮妹", "13911110002", "女", "mei@example.com");
		Activity attend = top();
		click(R.id.sure_attend);
		await(() -> top() instanceof DetailActivitysActivity);
		// The sign-up screen finishes with RESULT_OK and signCount 2, the number of attendees
		// sent.
		assertEquals(Activity.RESULT_OK, shadowOf(attend).getResultCode());
		assertEquals(2, shadowOf(attend).getResultIntent().getIntExtra("signCount", 0));
		run(1000);
		// Back on the detail, the button offers 取消报名 (cancel sign-up), with 2 joined and 18 places
		// left.
		assertEquals("取消报名", text(R.id.attend));
		assertEquals("2", text(R.id.textViewJoinCount));
		assertEquals("18", text(R.id.textViewRemainCount));
		// The last stored sign-up is the one just made; its second attendee is compared as exact
		// JSON, including the empty createTime and the sex and email fields that event 2 asks for.
		JSONArray signUps = server.seed.getJSONArray("activitySignUps");
		JSONObject signUp = signUps.getJSONObject(signUps.length() - 1);
		assertEquals(1, signUp.getInt("memberId"));
		JSONObject attendee = signUp.getJSONArray("memberActivityApplyUserList").getJSONObject(1);
		assertEquals("{\"memberName\":\"阿潮妹\",\"mobile\":\"13911110002\",\"createTime\":\"\",\"sex\":\"女\",\"email\":\"mei@example.com\"}",
				attendee.toString());
		// No log line may contain the second attendee's mobile.
		for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
			assertFalse("the log keeps no attendee's data", log.msg.contains("13911110002"));
		}
	}

	@Test
	public void cancelMySignUpAfterConfirming() throws Exception {
		loggedIn();
		openDetail("7");
		assertEquals("取消报名", text(R.id.attend));
		assertEquals("1", text(R.id.textViewJoinCount));
		click(R.id.attend);
		// Cancelling needs confirmation: the negative button leaves the sign-up in place with no
		// joinActivityQuit call, and the positive one quits it.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消活动报名吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(300);
		assertFalse(server.calls.contains("/swagger/activity/joinActivityQuit"));

		click(R.id.attend);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "取消报名成功".equals(toast()));
		assertEquals("我来参加", text(R.id.attend));
		assertEquals("0", text(R.id.textViewJoinCount));
		assertEquals("20", text(R.id.textViewRemainCount));
		// Reopening the detail checks that the cancel holds after a fresh load and not only in the
		// views updated in place.
		openDetail("7");
		assertEquals("我来参加", text(R.id.attend));
	}

	@Test
	public void shareAnEvent() throws Exception {
		loggedIn();
		openDetail("1");
		click(R.id.right_img);
		// Choosing the first share target in the dialog ends with the 分享成功 (shared) toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> "分享成功".equals(toast()));
	}

	@Test
	public void myEventsAndAnotherMembers() throws Exception {
		loggedIn();
		launch(MyActivity.class, null);
		click(R.id.my_activity);
		run(1000);
		assertTrue(top() instanceof MyActivitysActivity);
		assertTrue(texts().contains("我的活动"));
		ListView list = list(fragment(MyActivityFragment.class).getView());
		assertEquals(Arrays.asList("古城徒步", "凤凰单丛品茶"), rows(list, R.id.name));
		row(list, 1).performClick();
		await(() -> top() instanceof DetailActivitysActivity && text(R.id.name).equals("凤凰单丛品茶"));
		assertEquals("取消报名", text(R.id.attend));

		// memberId 2 and a title list that member's events under that title instead of the current
		// user's.
		launch(MyActivitysActivity.class, new Intent(app, MyActivitysActivity.class).putExtra("memberId", "2").putExtra("title", "她的活动"));
		run(1000);
		assertTrue(texts().contains("她的活动"));
		assertEquals(Arrays.asList("潮州美食节"), rows(list(fragment(MyActivityFragment.class).getView()), R.id.name));
	}

	@Test
	public void eventsScreenFiltersByStatus() throws Exception {
		loggedIn();
		launch(ActivitysActivity.class, null);
		run(1000);
		assertTrue(texts().contains("活动广场"));
		ListView list = list(fragment(ActivityFragment.class).getView());
		assertEquals(10, rows(list, R.id.name).size());
		click(R.id.right);
		run(300);
		// Popup item 2 filters by a status whose label, 报名截止 (sign-up closed), then replaces the
		// right-hand button's text.
		pickFromPopup(top(), 2);
		await(() -> rows(list, R.id.name).equals(Arrays.asList("潮语讲古夜", "手打牛肉丸体验", "潮绣工作坊")));
		assertEquals("报名截止", text(R.id.right));
	}

	@Test
	public void passATestChosenFromTheAchievementsAndEarnItsAward() throws Exception {
		startLoggedIn();
		launch(AchievementSystemActivity.class, null);
		click(R.id.textViewTea);
		await(() -> top() instanceof AchievementTestActivity && texts().contains("茶道测试"));
		click(R.id.right_img);
		// Sharing is tried before answering, this time with the second item of the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		await(() -> "分享成功".equals(toast()));
		assertTrue(texts().containsAll(Arrays.asList("欢迎参加工夫茶知识问答", "本测试共3题，您已答对0题", "潮州工夫茶常用的茶叶是？")));
		// answer takes one option index per question in turn; picking 2 moves on to question two,
		// and 0 then 1 finish the three questions all correct.
		answer(2);
		assertTrue(texts().contains("工夫茶里的“关公巡城”指的是？ (斟茶手法)"));
		answer(0, 1);
		Dialog passed = resultDialog(null);
		assertEquals("恭喜您全部答对！获得成就：茶道", ((TextView) passed.findViewById(R.id.textView1)).getText().toString());
		passed.findViewById(R.id.buttonOK).performClick();
		run(300);
		assertTrue(top() instanceof AchievementSystemActivity);

		// Achievement index 2 is still unset in the local user right after passing and turns on
		// only after the splash screen is launched again.
		assertFalse(App.mUser.mAchieveList.get(2).getYes);
		launch(SplashActivity.class, null);
		await(() -> App.mUser.mAchieveList.get(2).getYes);
	}

	@Test
	public void shareATestThatDidNotLoad() throws Exception {
		loggedIn();
		// testId 9 has no test, so the toast 测试不存在 (test does not exist) appears, and sharing must
		// still work from that empty screen.
		launch(AchievementTestActivity.class, new Intent(app, AchievementTestActivity.class).putExtra("testId", 9));
		await(() -> "测试不存在".equals(toast()));
		click(R.id.right_img);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> "分享成功".equals(toast()));
	}

	@Test
	public void aTestWithoutQuestionsYetOpens() throws Exception {
		loggedIn();
		// The server answers testDetail with only id, title and description and no questions, and
		// the screen must still open and show the title.
		server.on("/swagger/test/testDetail", r -> new JSONObject().put("id", 7).put("title", "新测试").put("description", "新测试"));
		launch(AchievementTestActivity.class, new Intent(app, AchievementTestActivity.class).putExtra("testId", 7));
		await(() -> texts().contains("新测试"));
	}

	@Test
	public void failATestAndComeBackTheSameDay() throws Exception {
		loggedIn();
		// The same intent, with a blank iconUrl, is launched twice below.
		Intent intent = new Intent(app, AchievementTestActivity.class).putExtra("testId", 2).putExtra("iconUrl", "");
		launch(AchievementTestActivity.class, intent);
		await(() -> texts().contains("潮语测试"));
		// Answering option 0 to all three questions scores one right, so the test is failed; after
		// closing the dialog the account's achieved list is still just [1].
		answer(0, 0, 0);
		Dialog failed = resultDialog(null);
		assertEquals("很遗憾，您只答对1题，未通过测试", ((TextView) failed.findViewById(R.id.textView1)).getText().toString());
		failed.findViewById(R.id.buttonOK).performClick();
		assertEquals("[1]", server.accounts.byId("1").getJSONArray("achieved").toString());

		// A second visit on the same day shows a result dialog at once, and its OK button finishes
		// the screen.
		launch(AchievementTestActivity.class, intent);
		resultDialog(failed).findViewById(R.id.buttonOK).performClick();
		assertTrue(top().isFinishing());
	}

	@Test
	public void anEventWithoutAStatusShowsNoBadgeInARowThatShowedOne() throws Exception {
		// The event at index 4 of the seed gets statu 0, so its row must show no status badge.
		server.seed.getJSONArray("activities").getJSONObject(4).put("statu", 0);
		loggedIn();
		launch(ActivitysActivity.class, null);
		run(1000);
		ListView list = list(fragment(ActivityFragment.class).getView());
		// Row 3 shows a badge; getView then rebinds that same row to position 4, the header count
		// added, and the badge must be hidden rather than left over from the row's earlier event.
		View row = row(list, 3);
		assertEquals(View.VISIBLE, row.findViewById(R.id.textViewStatus).getVisibility());
		// Scrolled on, the list binds the next event into the same row.
		row = list.getAdapter().getView(list.getHeaderViewsCount() + 4, row, list);
		assertEquals("年货市集", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.textViewStatus).getVisibility());
	}
}
