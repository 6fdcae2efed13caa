/*
 * Drives the app's networking helper and push manager against the test server and checks what
 * comes back: login replies, the verification-code registration flow, a file upload read back from
 * its returned URL, and pushed texts landing in the local database. Network replies go through the
 * shared replies list, which each helper call fills by its callback and reply() drains in arrival
 * order. Each request here is followed by one reply() before the next request is made, so a reply
 * is always read for the call that produced it.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/** The app's core joined to the stand-in server and the push stand-in. */
public class CoreTest extends AppTestCase {
	/**
	 * Callback sink shared by every VolleyHelper call in a test; replies are appended as they
	 * arrive, so reading them in order relies on one request being outstanding at a time.
	 */
	private final List<JSONObject> replies = new ArrayList<JSONObject>();

	/**
	 * Waits for a queued reply and removes the oldest, so a later call never sees a reply an
	 * earlier assertion already consumed.
	 */
	private JSONObject reply() throws Exception {
		await(() -> !replies.isEmpty());
		return replies.remove(0);
	}

	@Test
	public void loginChecksThePassword() throws Exception {
		// Member 1's correct login returns its id and an achievement list whose first entry is
		// marked earned; the same mobile with another password is refused with 手机号或密码错误 (wrong
		// mobile or password).
		VolleyHelper.login(app, "13800000001", "123456", replies::add, null);
		JSONObject ok = reply();
		assertTrue(ok.getBoolean("success"));
		assertEquals("1", ok.getJSONObject("content").getString("id"));
		assertTrue(ok.getJSONObject("content").getJSONArray("achieve").getJSONObject(0).getBoolean("getYes"));

		VolleyHelper.login(app, "13800000001", "654321", replies::add, null);
		JSONObject refused = reply();
		assertFalse(refused.getBoolean("success"));
		assertEquals("手机号或密码错误", refused.getString("msg"));
	}

	@Test
	public void registerTakesOnlyTheIssuedCodeForANewMobile() throws Exception {
		VolleyHelper.sendVerifyCode(app, "13900000009", 1, replies::add, null);
		assertTrue(reply().getBoolean("success"));
		String code = server.accounts.issuedCode("13900000009");

		// Picks a code that differs from the issued one: if the server issued 111111 it sends
		// 222222, otherwise 111111, so this first attempt is always refused with 验证码错误 (wrong
		// code).
		VolleyHelper.regist(app, "13900000009", "new", "pw1234", code.equals("111111") ? "222222" : "111111", replies::add, null);
		assertEquals("验证码错误", reply().getString("msg"));
		VolleyHelper.regist(app, "13900000009", "new", "pw1234", code, replies::add, null);
		assertTrue(reply().getBoolean("success"));
		VolleyHelper.login(app, "13900000009", "pw1234", replies::add, null);
		assertTrue(reply().getBoolean("success"));

		// A code request for the mobile already used by member 1 is refused as already registered.
		VolleyHelper.sendVerifyCode(app, "13800000001", 1, replies::add, null);
		assertEquals("该手机号已注册", reply().getString("msg"));
	}

	@Test
	public void uploadedFileIsServedBack() throws Exception {
		byte[] data = new byte[20000];
		// A fixed seed makes the 20000 bytes the same on every run, so a mismatch points to the
		// upload or serving path rather than the data.
		new Random(7).nextBytes(data);
		File file = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		final String[] url = new String[1];
		// The one-element array lets the lambda hand the URL out; "failed" marks an unsuccessful
		// upload, so the await still ends and the prefix check then fails with that value as its
		// message.
		VolleyHelper.uploadFile(app, file.getPath(), (success, u) -> url[0] = success ? u : "failed", null);
		await(() -> url[0] != null);

		assertTrue(url[0], url[0].startsWith("http://203.0.113.20:10090/"));
		// The returned URL is fetched directly, so the check covers both the upload and the
		// serving of the stored file.
		InputStream in = new URL(url[0]).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies the body in 4096-byte chunks until read returns -1, so the whole file is compared
		// and not just the first read.
		for (int len; (len = in.read(buffer)) != -1; ) {
			served.write(buffer, 0, len);
		}
		assertArrayEquals(data, served.toByteArray());
	}

	@Test
	public void pushedMessageAndNotificationAreStored() throws Exception {
		// Sets the current member to 1 to match the push account chaofood_1 registered next.
		App.mUser.memberId = "1";
		XGPushManager.registerPush(app, "chaofood_1", null);
		XGPushManager.pushTextMessage("chaofood_1", "message",
				"{\"senderId\":\"2\",\"content\":\"你好\",\"createTime\":\"1700000000000\",\"headPic\":\"\",\"memberName\":\"阿食\"}");
		XGPushManager.pushTextMessage("chaofood_1", "notify",
				"{\"senderId\":\"9\",\"content\":\"活动开始了\",\"createTime\":\"1700000000000\",\"headPic\":\"\",\"title\":\"系统通知\"}");
		DatabaseHelper db = DatabaseHelper.getInstance(app);
		// The notification is pushed after the message, and waiting for it to be stored is taken
		// as the point by which the message is stored too.
		await(() -> db.getNotifications().size() == 1);

		// The message from sender 2 appears both as a conversation row keyed by that sender and in
		// the sender's message list, while the notify push lands in the notification table and
		// counts as unread.
		HashMap conversation = db.getConversationList().get(0);
		assertEquals("2", conversation.get(DatabaseHelper.CONVERSATION_ID));
		assertEquals("你好", conversation.get(DatabaseHelper.CONVERSATION_MESSAGE));
		assertEquals("你好", db.getMessages("2").get(0).get(DatabaseHelper.MESSAGE_CONTENT));
		assertEquals("系统通知", db.getNotifications().get(0).get(DatabaseHelper.NOTIFICATION_NAME));
		assertTrue(db.hasUnReadNotification());
	}
}
