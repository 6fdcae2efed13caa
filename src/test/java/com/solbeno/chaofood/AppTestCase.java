package com.solbeno.chaofood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.data.User;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server that the app's fixed addresses reach through the
 * proxy setting, with the process-wide state of the app cleared as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;
	protected App app;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.start();
		server.proxyTheApp();
		app = (App) RuntimeEnvironment.getApplication();
		App.mUser = new User();
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, as the phone would, until the condition holds; fails after ten seconds. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
