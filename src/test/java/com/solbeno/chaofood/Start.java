package com.solbeno.chaofood;

import android.app.Activity;

import com.solbeno.chaofood.activity.SplashActivity;

import org.junit.Test;

/**
 * The start: runs the app as the phone would, from its launcher screen, against the stand-in
 * server, and prints the screen reached and its texts. A saved login is its input:
 *   mvn test -Dtest=Start -Dlogin=13800000001:123456 -Dcity=潮州市
 * Without -Dlogin it starts as on a new phone. The phone stands in 潮州市 (AppTestCase sets location.*).
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		String login = System.getProperty("login");
		saveLogin(login == null ? null : login.split(":")[0], login == null ? null : login.split(":")[1], System.getProperty("city"));
		launch(SplashActivity.class, null);
		Activity screen = run(15000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + texts());
	}
}
