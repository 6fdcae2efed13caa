package com.solbeno.chaofood;

import android.app.Activity;

import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.utils.XmlSaveUtils;

import org.junit.Test;

/**
 * The start: runs the app as the phone would, from its launcher screen, against the stand-in
 * server, and prints the screen reached and its texts. A saved login is its input:
 *   mvn test -Dtest=Start -Dlogin=13800000001:123456 -Dcity=潮州市
 * Without -Dlogin it starts as on a new phone. The phone stands in 潮州市 (location.* below).
 */
public class Start extends AppTestCase {

	@Test
	public void start() throws Exception {
		System.setProperty("location.lat", "23.6600");
		System.setProperty("location.lon", "116.6300");
		System.setProperty("location.city", "潮州市");
		XmlSaveUtils save = new XmlSaveUtils(app);
		String login = System.getProperty("login");
		if (login != null) {
			save.set("mobile", login.split(":")[0]);
			save.set("password", login.split(":")[1]);
		}
		String city = System.getProperty("city");
		if (city != null) {
			for (int i = 0; i < server.seed.getJSONArray("cities").length(); i++) {
				if (server.seed.getJSONArray("cities").getJSONObject(i).getString("cityName").equals(city)) {
					save.set("cityName", city);
					save.set("cityId", server.seed.getJSONArray("cities").getJSONObject(i).getString("cityId"));
				}
			}
		}
		launch(SplashActivity.class, null);
		Activity screen = run(15000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Texts: " + texts());
	}
}
