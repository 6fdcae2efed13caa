/*
 * Runs the account flows end to end against the server object inherited from AppTestCase, whose
 * recorded calls and handlers the tests read and replace. The flows are first start, registration
 * with an SMS code, log-in by mobile, a failing server, saved credentials, password reset, the
 * agreement page and third-party log-in. The tests share state through the app's preference file
 * and the static App.mUser, which they read to check who is logged in. Third-party accounts are
 * supplied as system properties named sharesdk.<platform>.<key>.
 */
package com.solbeno.chaofood;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static java.util.Collections.singletonList;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solbeno.chaofood.activity.AgreementActivity;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.activity.CitySelectActivity;
import com.solbeno.chaofood.activity.LoginActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MyFansActivity;
import com.solbeno.chaofood.activity.PasswordFindActivity;
import com.solbeno.chaofood.activity.RegistActivity;
import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.utils.XmlSaveUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Start-up, registration and log-in, run from the launcher screen. */
public class AccountJobsTest extends AppTestCase {

	private void startLoggedOut() throws Exception {
		launch(SplashActivity.class, null);
		run(500);
	}

	@Test
	public void firstStartShowsTheVideoWithRegisterAndLogIn() throws Exception {
		startLoggedOut();
		assertEquals(View.VISIBLE, top().findViewById(R.id.video_layout).getVisibility());
		assertTrue(texts().contains("注册"));
		assertTrue(texts().contains("登录"));
	}

	@Test
	public void registerWithTheSmsCodeThenChooseACity() throws Exception {
		startLoggedOut();
		click(R.id.regist);
		run(200);
		assertTrue(top() instanceof RegistActivity);
		// The checks run in order: no mobile, then a 5-digit mobile, each with its own toast,
		// before a valid number requests a code and starts the countdown label.
		click(R.id.validateCode);
		assertEquals(app.getString(R.string.please_input_mobile), toast());
		type(R.id.tel, "12345");
		click(R.id.validateCode);
		assertEquals(app.getString(R.string.invalid_mobile), toast());
		type(R.id.tel, "13911112222");
		click(R.id.validateCode);
		run(3000);
		assertEquals("(58)秒", ((TextView) top().findViewById(R.id.validateCode)).getText().toString());
		String code = server.accounts.issuedCode("13911112222");

		type(R.id.username, "新人");
		type(R.id.password, "abc123");
		// The two passwords differ by one character, so the password check fails first. Blanking
		// the name next shows that the name check also blocks the request.
		type(R.id.password_again, "abc124");
		type(R.id.veri, code);
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		click(R.id.confirm);
		assertEquals(app.getString(R.string.please_input_right_password), toast());
		type(R.id.username, "");
		click(R.id.confirm);
		assertEquals(app.getString(R.string.please_input_name), toast());
		// Neither failed attempt may reach the register endpoint, so validation happens before any
		// request.
		assertFalse(server.calls.contains("/swagger/member/register"));

		type(R.id.username, "新人");
		type(R.id.password_again, "abc123");
		click(R.id.confirm);
		await(() -> top() instanceof CitySelectActivity);
		// Registration saves the mobile under "mobile", the key the splash screen test later
		// relies on.
		assertEquals("13911112222", new XmlSaveUtils(app).getShare().getString("mobile", null));

		click(R.id.location_layout);
		await(() -> top() instanceof MainActivity1);
		// After the new account follows member 4, member 4's fans list must hold only the new
		// member.
		launch(ChaoPersonalInfoActivity.class, new Intent().putExtra("userId", "4").putExtra("name", ""));
		await(() -> text(R.id.user_name).equals("阿芳"));
		click(R.id.care_him);
		await(() -> "关注成功".equals(toast()));
		click(R.id.fans_layout);
		await(() -> top() instanceof MyFansActivity && !PeopleJobsTest.names(list()).isEmpty());
		assertEquals(singletonList("新人"), PeopleJobsTest.names(list()));
	}

	@Test
	public void logInWithMobileAndPassword() throws Exception {
		startLoggedOut();
		click(R.id.login);
		run(200);
		click(R.id.login);
		assertEquals(app.getString(R.string.please_input_mobile), toast());
		type(R.id.tel, "13800000001");
		type(R.id.password, "wrong1");
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		click(R.id.login);
		await(() -> "手机号或密码错误".equals(toast()));
		assertTrue(top() instanceof LoginActivity);

		type(R.id.password, "123456");
		// Standard output is captured during the good log-in to check that the password is not
		// printed. It is restored in finally, so a failed await does not leave it captured.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			click(R.id.login);
			await(() -> top() instanceof CitySelectActivity);
		} finally {
			System.setOut(out);
		}
		assertEquals("1", App.mUser.memberId);
		assertFalse(log.toString().contains("123456"));
		assertEquals(0, app.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}

	@Test
	public void aLogInThatFailsClosesTheProgressAndSaysWhy() throws Exception {
		// With the log-in handler throwing, the screen must show error_server and must no longer
		// report progress as showing.
		server.on("/swagger/member/login", r -> {
			throw new IllegalStateException("down");
		});
		launch(LoginActivity.class, null);
		type(R.id.tel, "13800000001");
		type(R.id.password, "123456");
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		click(R.id.login);
		await(() -> app.getString(R.string.error_server).equals(toast()));
		assertFalse(((LoginActivity) top()).isProgressShow());
	}

	@Test
	public void savedLoginOpensTheMainScreenOrTheCityScreen() throws Exception {
		// With a mobile and password saved but no city, the splash screen logs in and asks for a
		// city. Once cityName and cityId are saved too, it goes straight to the main screen, which
		// shows the city name.
		XmlSaveUtils save = new XmlSaveUtils(app);
		save.set("mobile", "13800000001");
		save.set("password", "123456");
		launch(SplashActivity.class, null);
		await(() -> top() instanceof CitySelectActivity);

		save.set("cityName", "潮州市");
		save.set("cityId", "86719");
		launch(SplashActivity.class, null);
		await(() -> top() instanceof MainActivity1);
		assertTrue(texts().contains("潮州市"));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		launch(LoginActivity.class, null);
		click(R.id.forget_password);
		run(200);
		assertTrue(top() instanceof PasswordFindActivity);
		type(R.id.tel, "13800000002");
		click(R.id.validateCode);
		run(500);
		type(R.id.password, "newpw9");
		type(R.id.password_again, "newpw9");
		// The code is read from the server's record for that number. The new password then logs in
		// as member 2.
		type(R.id.veri, server.accounts.issuedCode("13800000002"));
		click(R.id.confirm);
		await(() -> top() instanceof LoginActivity);

		type(R.id.tel, "13800000002");
		type(R.id.password, "newpw9");
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		click(R.id.login);
		await(() -> top() instanceof CitySelectActivity);
		assertEquals("2", App.mUser.memberId);
	}

	@Test
	public void agreementOpensFromLogInAndRegister() throws Exception {
		launch(LoginActivity.class, null);
		click(R.id.TextPact);
		run(200);
		assertTrue(top() instanceof AgreementActivity);
		launch(RegistActivity.class, null);
		click(R.id.TextPact);
		run(200);
		assertTrue(top() instanceof AgreementActivity);
	}

	@Test
	public void weChatLogInThenTheNextStartLogsInWithTheSavedId() throws Exception {
		launch(LoginActivity.class, null);
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		// When the button is clicked before any sharesdk.Wechat properties are set, the log-in
		// must fail with this toast.
		click(R.id.weixin_login);
		await(() -> "授权登陆失败".equals(toast()));
		logInThenStartAgain(R.id.weixin_login, "Wechat", "unionid", "wx-union-1", "微信用户");
	}

	@Test
	public void facebookLogInThenTheNextStartLogsInAsThatMember() throws Exception {
		launch(LoginActivity.class, null);
		((CheckBox) top().findViewById(R.id.agree)).setChecked(true);
		logInThenStartAgain(R.id.facebook_login, "Facebook", "_userID", "fb-1", "脸书用户");
	}

	/**
	 * Logs in with the platform's account (its id under the key), then starts again with the id it
	 * saved: the same member, with its name.
	 */
	private void logInThenStartAgain(int button, String platform, String idKey, String id, String name) throws Exception {
		// Example for WeChat: sharesdk.Wechat.userId is "Wechat-openid", sharesdk.Wechat.unionid
		// is "wx-union-1" and sharesdk.Wechat.userName is "微信用户". The saved userId must then be
		// the unionid, not the openid.
		String[] keys = {"userId", idKey, "userName"};
		String[] values = {platform + "-openid", id, name};
		for (int i = 0; i < keys.length; i++) {
			System.setProperty("sharesdk." + platform + "." + keys[i], values[i]);
		}
		try {
			click(button);
			await(() -> top() instanceof CitySelectActivity);
			String memberId = App.mUser.memberId;
			assertEquals(id, new XmlSaveUtils(app).getShare().getString("userId", null));

			// The member id is blanked so the next assertions show that the splash screen logged
			// the member in again from the saved id. The saved city sends it on to the main
			// screen.
			App.mUser.memberId = "";
			new XmlSaveUtils(app).set("cityName", "潮州市");
			new XmlSaveUtils(app).set("cityId", "86719");
			launch(SplashActivity.class, null);
			await(() -> top() instanceof MainActivity1);
			assertEquals(memberId, App.mUser.memberId);
			assertEquals(name, App.mUser.loginName);
		} finally {
			// Clearing the properties keeps this account from reaching tests that run later in the
			// same JVM.
			for (String key : keys) {
				System.clearProperty("sharesdk." + platform + "." + key);
			}
		}
	}
}
