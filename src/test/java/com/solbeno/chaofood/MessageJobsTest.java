/*
 * Drives the app's messaging on the phone of member 1, who is logged in before each test. Each
 * test fakes an incoming push with push(), opens the message centre, or sends from a screen, then
 * checks the result three ways: what the fake server recorded (read back through sent()), what the
 * local DatabaseHelper holds, and what rows and dots the screens show. push() URL-encodes only
 * "message" bodies, and sent() decodes what the server stored. Texts holding spaces, percent and
 * plus signs must therefore come back exactly as typed. Each screen is read through top(), so
 * tests rely on the order of clicks and the run() or await() pauses between them.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MessageDetailActivity;
import com.solbeno.chaofood.activity.MessageManagerActivity;
import com.solbeno.chaofood.activity.MyMessageDetailActivity;
import com.solbeno.chaofood.activity.SendMessageActivity;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/** Private messages and notifications: sending, the push, the message centre and a thread. */
public class MessageJobsTest extends AppTestCase {
	private static final String PIC = "http://203.0.113.20:10090/upload/a.png";
	/**
	 * Server path of the send-message call; a rejected form is proven local by checking that
	 * server.calls never saw it.
	 */
	private static final String SENDER = "/swagger/mine/mineMessageManagementSender";

	@Before
	public void loggedInOnTheMainScreen() throws Exception {
		startLoggedIn();
	}

	/** What the push service hands this phone, whose member is 1 (a message's text URL-encoded, as sent). */
	private void push(String title, String senderId, String text, String extraKey, String extra) throws Exception {
		// Only the "message" kind carries encoded text; "notify" and any other title pass the text
		// unchanged, so a notification body is stored as given.
		String content = "message".equals(title) ? URLEncoder.encode(text, "UTF-8") : text;
		// The extra key depends on the kind: memberName names a conversation's partner, title
		// names a notification. createTime is a fixed millisecond value that the notification test
		// formats with TimeUtil to compare.
		JSONObject json = new JSONObject().put("senderId", senderId).put("content", content)
				.put("createTime", "1700000000000").put("headPic", PIC).put(extraKey, extra);
		// The push goes to account "chaofood_1", and the assert fails if the push call reports
		// false; run(300) then gives the app time to store and show it before the test reads
		// anything.
		assertTrue(XGPushManager.pushTextMessage("chaofood_1", title, json.toString()));
		run(300);
	}

	/** Row i of the message centre's page (0 notifications, 1 conversations), as its adapter makes it. */
	private View row(int page, int i) {
		// Takes the pager's child at index page and its listview, so this works only while both
		// pages are attached as pager children.
		ListView list = (ListView) ((ViewGroup) top().findViewById(R.id.viewPager)).getChildAt(page).findViewById(R.id.listview);
		// Passing null as the recycled view makes the adapter build a fresh row from its current
		// data, which is why tests call row() again after returning rather than reusing an older
		// view.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private int threadRows() {
		// The thread screen's list uses R.id.listView, unlike the centre's R.id.listview.
		return ((ListView) top().findViewById(R.id.listView)).getAdapter().getCount();
	}

	private void openMessageCentre() throws Exception {
		// The message centre is reached through my page: first the avatar, then its message icon.
		click(R.id.personal_enter_img);
		run(300);
		click(R.id.imageViewMessage);
		run(500);
		assertTrue(top() instanceof MessageManagerActivity);
	}

	private String sent(String receiverId, int i) throws Exception {
		// The server keeps message content URL-encoded, so decoding here turns it back into the
		// typed text.
		return URLDecoder.decode(server.people.messagesTo(receiverId).get(i).getString("content"), "UTF-8");
	}

	@Test
	public void messageFromAProfileIsKeptAndPushedToTheReceiver() throws Exception {
		launch(ChaoPersonalInfoActivity.class, new Intent().putExtra("userId", "2").putExtra("name", "阿食"));
		await(() -> texts().contains("阿食"));
		click(R.id.imageViewMessage);
		run(300);
		assertTrue(top() instanceof MessageDetailActivity);
		// An empty box is refused with a toast, and the send path must never reach the server.
		click(R.id.leave_word);
		assertEquals("内容不能为空", toast());
		assertFalse(server.calls.contains(SENDER));

		// The space and percent sign test the encoding round trip: an unescaped "%" would fail to
		// decode or decode wrongly.
		type(R.id.word_input, "你好 50%");
		click(R.id.leave_word);
		await(() -> threadRows() == 1);
		assertEquals("你好 50%", sent("2", 0));
		// A successful send clears the input box.
		assertEquals("", ((TextView) top().findViewById(R.id.word_input)).getText().toString());

		// member 2 answers from their phone: the server pushes it to this one
		VolleyHelper.sendMessage(app, "2", "1", URLEncoder.encode("收到", "UTF-8"), r -> { }, null);
		await(() -> threadRows() == 2);
		assertEquals("收到", sent("1", 0));
	}

	@Test
	public void pushesBecomeRowsAndTheMainScreensDotShowsUnread() throws Exception {
		assertEquals(View.INVISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		push("message", "2", "你好", "memberName", "阿食");
		// A single message push is enough to light the main screen's dot.
		assertEquals(View.VISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		push("notify", "0", "欢迎来到潮食", "title", "系统通知");
		// A push titled neither "message" nor "notify" is stored nowhere: the counts below stay at
		// one conversation and one notification.
		push("other", "0", "?", "title", "?");
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		List<HashMap> conversations = db.getConversationList();
		assertEquals(1, conversations.size());
		assertEquals("2", conversations.get(0).get("conversation_id"));
		assertEquals("阿食", conversations.get(0).get("conversation_chat_name"));
		List<HashMap> notifications = db.getNotifications();
		assertEquals(1, notifications.size());
		assertEquals("系统通知", notifications.get(0).get("notification_name"));
	}

	@Test
	public void messageCentreShowsUnreadConversationsAndMarksThemRead() throws Exception {
		push("message", "2", "你好", "memberName", "阿食");
		openMessageCentre();
		View row = row(1, 0);
		assertEquals("阿食", text(row, R.id.user_name));
		assertEquals("你好", text(row, R.id.content));
		// The new conversation shows as unread; the notification dot stays hidden because no
		// notification has arrived.
		assertEquals(View.VISIBLE, row.findViewById(R.id.read_dot).getVisibility());
		assertEquals(View.VISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		assertEquals(View.INVISIBLE, top().findViewById(R.id.notification_dot).getVisibility());

		row.performClick();
		run(300);
		assertTrue(top() instanceof MessageDetailActivity);
		top().onBackPressed();
		run(300);
		// Opening the thread and coming back marks the conversation read, clearing both its row
		// dot and the centre's message dot.
		assertEquals(View.INVISIBLE, row(1, 0).findViewById(R.id.read_dot).getVisibility());
		assertEquals(View.INVISIBLE, top().findViewById(R.id.message_dot).getVisibility());

		top().onBackPressed();
		run(300);
		top().onBackPressed();
		run(300);
		assertEquals(View.INVISIBLE, top().findViewById(R.id.message_dot).getVisibility());
		push("message", "3", "在吗", "memberName", "老林");
		// After backing out twice to the main screen, the dot is still off until a new message
		// push lights it.
		assertEquals("back on the main screen its dot is live again", View.VISIBLE, top().findViewById(R.id.message_dot).getVisibility());
	}

	@Test
	public void threadShowsItsOwnMessagesAndAReplyKeepsTheAvatar() throws Exception {
		push("message", "2", "你好", "memberName", "阿食");
		openMessageCentre();
		row(1, 0).performClick();
		run(300);
		assertEquals("阿食", ((TextView) top().findViewById(R.id.common_title)).getText().toString());
		assertEquals(1, threadRows());
		push("message", "3", "在吗", "memberName", "老林");
		// A push from member 3 does not join the open thread with member 2.
		assertEquals(1, threadRows());

		type(R.id.word_input, "好的 +1");
		click(R.id.leave_word);
		await(() -> threadRows() == 2);
		assertEquals("好的 +1", sent("2", 0));
		// Index 1 is member 2's conversation, after member 3's; after the reply its picture is
		// still the pushed headPic.
		HashMap conversation = DatabaseHelper.getInstance(app).getConversationList().get(1);
		assertEquals("2", conversation.get("conversation_id"));
		assertEquals(PIC, conversation.get("conversation_url"));
	}

	@Test
	public void notificationOpensItsDetailAndIsMarkedRead() throws Exception {
		push("notify", "0", "欢迎来到潮食", "title", "系统通知");
		openMessageCentre();
		assertEquals(View.VISIBLE, top().findViewById(R.id.notification_dot).getVisibility());
		click(R.id.notification_tab);
		View row = row(0, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.read_dot).getVisibility());
		row.performClick();
		run(300);
		assertTrue(top() instanceof MyMessageDetailActivity);
		// The detail shows the notification title, the push's createTime formatted by
		// TimeUtil.longFormat3, and the body.
		assertTrue(texts().containsAll(asList("系统通知", TimeUtil.longFormat3(1700000000000L), "欢迎来到潮食")));
		top().onBackPressed();
		run(300);
		assertEquals(View.INVISIBLE, row(0, 0).findViewById(R.id.read_dot).getVisibility());
		assertEquals(View.INVISIBLE, top().findViewById(R.id.notification_dot).getVisibility());
	}

	@Test
	public void sendMessageNeedsATitleAndABody() throws Exception {
		launch(SendMessageActivity.class, new Intent().putExtra("receive_id", "2"));
		click(R.id.send);
		// The title is checked before the body, and both checks toast without calling the server.
		assertEquals("标题为空", toast());
		type(R.id.title, "约饭");
		click(R.id.send);
		assertEquals("正文为空", toast());
		assertFalse(server.calls.contains(SENDER));

		// "+" would turn into a space under form decoding, so this text checks that the plus sign
		// survives.
		type(R.id.content, "a+b 100%");
		click(R.id.send);
		await(() -> "发送成功".equals(toast()) && top() instanceof MainActivity1);
		// The title and body are joined by a newline into one message, e.g. "约饭" and "a+b 100%"
		// become "约饭\na+b 100%".
		assertEquals("the title goes as the first line", "约饭\na+b 100%", sent("2", 0));
	}
}
