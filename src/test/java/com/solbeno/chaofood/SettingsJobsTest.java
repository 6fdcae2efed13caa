/*
 * Tests the settings screen reached from my page: clearing the image cache, sending feedback, the
 * about page, checking for an update and installing the newer release, and logging out. Each test
 * first calls settings(), which opens my page for a member and taps settings. The server's mine
 * object records the feedback sent and serves the release the update check finds.
 */
package com.solbeno.chaofood;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.solbeno.chaofood.activity.AboutActivity;
import com.solbeno.chaofood.activity.FeedbackActivity;
import com.solbeno.chaofood.activity.LoginActivity;
import com.solbeno.chaofood.activity.SettingActivity;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The settings screen, from my page. */
public class SettingsJobsTest extends AppTestCase {

	private void settings() throws Exception {
		// Opens my page for a member by phone number, then the settings screen.
		myPage("13800000001");
		click(R.id.setting);
		run(300);
		assertTrue(top() instanceof SettingActivity);
	}

	@Test
	public void clearTheImageCacheSendFeedbackAndReadAbout() throws Exception {
		settings();
		File cache = new File(Environment.getExternalStorageDirectory(), "image");
		cache.mkdirs();
		// A file is written into the cache folder so that clearing has something to remove.
		Files.write(new File(cache, "cached").toPath(), new byte[] {1});
		click(R.id.textViewClearCache);
		assertEquals("缓存清除完毕", toast());
		// Clearing removes the folder itself, not only what is in it.
		assertFalse(cache.exists());

		click(R.id.textViewFeedback);
		run(300);
		assertTrue(top() instanceof FeedbackActivity);
		click(R.id.buttonConfirm);
		assertEquals("您还没有输入反馈意见哦", toast());
		type(R.id.editTextFeedbackContent, "希望多些甜品店");
		// The counter shows characters left: 7 typed out of 500 leaves 493.
		assertEquals("493", ((TextView) top().findViewById(R.id.textView1)).getText().toString());
		type(R.id.editTextMobile, "1380000");
		click(R.id.buttonConfirm);
		// Phone and email are checked in order, and each bad value stops the submit.
		assertEquals("请输入正确的手机号", toast());
		type(R.id.editTextMobile, "13800000001");
		type(R.id.editTextEmail, "xiaochao@");
		click(R.id.buttonConfirm);
		assertEquals("请输入正确的邮箱", toast());
		// None of the refused submits reached the feedback endpoint.
		assertFalse(server.calls.contains("/swagger/member/feedBack"));
		type(R.id.editTextEmail, "xiaochao@example.com");
		click(R.id.buttonConfirm);
		await(() -> top() instanceof SettingActivity);
		assertEquals("提交成功", toast());
		JSONObject sent = server.mine.feedback.get(0);
		// The member id, text, phone and email are all sent in one request.
		assertEquals(asList("1", "希望多些甜品店", "13800000001", "xiaochao@example.com"),
				asList(sent.getString("memberId"), sent.getString("content"), sent.getString("mobile"), sent.getString("email")));

		click(R.id.textViewAboutUs);
		run(300);
		assertTrue(top() instanceof AboutActivity);
		assertTrue(texts().containsAll(asList("关于我们", "潮食", "版本：1.0")));
	}

	@Test
	public void checkForAnUpdateThenDownloadTheNewerOne() throws Exception {
		settings();
		click(R.id.textViewCheckUpdate);
		// With no newer release, the check only reports that the app is up to date.
		await(() -> "已是最新版本".equals(toast()));

		byte[] apk = "chaofood 2.0".getBytes(StandardCharsets.UTF_8);
		// Publishes version 2 with these bytes as its apk.
		server.mine.release(2, apk);
		click(R.id.textViewCheckUpdate);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，是否下载更新？", shadowOf(offer).getMessage().toString());
		// Drains the screens started so far, so the next Intent taken is the installer.
		while (shadowOf(top()).getNextStartedActivity() != null) {
			// the screens started so far
		}
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Accepting starts the download. The installer Intent appears once it has finished.
		await(() -> shadowOf(top()).peekNextStartedActivity() != null);
		Intent install = shadowOf(top()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file handed to the installer holds exactly the bytes the server served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void logOutBackToLogInWithTheSavedLoginClearedAndPushUnregistered() throws Exception {
		settings();
		// While logged in as member 1, push is registered under that member's account.
		assertEquals("chaofood_1", XGPushManager.getRegisteredAccount());
		click(R.id.exit_login);
		await(() -> top() instanceof LoginActivity);
		XmlSaveUtils saved = new XmlSaveUtils(app);
		// Logging out overwrites the saved login with empty strings rather than removing the keys.
		assertEquals(asList("", "", ""), asList(saved.getShare().getString("mobile", null),
				saved.getShare().getString("password", null), saved.getShare().getString("userId", null)));
		assertNull(XGPushManager.getRegisteredAccount());
		assertEquals("", App.mUser.memberId);
	}
}
