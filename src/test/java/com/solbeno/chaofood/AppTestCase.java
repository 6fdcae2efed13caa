package com.solbeno.chaofood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.data.User;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server that the app's fixed addresses reach through the
 * proxy setting, with the process-wide state of the app cleared as a new process would have it.
 * Activities that the app starts are started in turn, as the phone would, and finished ones give
 * their results back to the one below.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;
	protected App app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.start();
		server.proxyTheApp();
		app = (App) RuntimeEnvironment.getApplication();
		App.mUser = new User();
		App.mCityList.clear();
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the activity as the launcher would, and returns it once it is shown. */
	protected <T extends Activity> T launch(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		requestCodes.add(-1);
		return controller.get();
	}

	/** The activity on top, the one the user sees. */
	protected Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Lets the app run for the given time of its clock, then returns the activity on top. */
	protected Activity run(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			step();
		}
		return top();
	}

	/** Lets the app run until the condition holds; fails after ten seconds. */
	protected void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			step();
		}
	}

	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(5);
		if (stack.isEmpty()) {
			return;
		}
		ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
		if (next != null && next.intent.getComponent() != null) {
			Activity below = top();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
			if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
				while (!stack.isEmpty()) {
					stack.remove(stack.size() - 1).pause().stop().destroy();
					requestCodes.remove(requestCodes.size() - 1);
				}
			} else {
				stack.get(stack.size() - 1).pause().stop();
			}
			stack.add(Robolectric.buildActivity(type, next.intent).setup());
			requestCodes.add(below.isFinishing() ? -1 : next.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing() && !activity.isDestroyed()) {
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> done = stack.remove(i);
				int requestCode = requestCodes.remove(i);
				if (wasTop) {
					done.pause().stop();
				}
				done.destroy();
				if (wasTop && !stack.isEmpty()) {
					if (requestCode >= 0) {
						shadowOf(top()).receiveResult(done.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
					stack.get(stack.size() - 1).restart().start().resume();
				}
			}
		}
	}

	/** Taps the view with the id on the top activity. */
	protected void click(int id) {
		assertTrue(top().findViewById(id).performClick());
	}

	/** Types the text into the field with the id on the top activity. */
	protected void type(int id, String text) {
		((EditText) top().findViewById(id)).setText(text);
	}

	/** Drags the pull-to-refresh view down from its top, or up from its bottom, as a finger would. */
	protected void pull(View view, boolean down) throws Exception {
		View inner = ((PullToRefreshBase<?>) view).getRefreshableView();
		if (inner instanceof AbsListView) {
			((AbsListView) inner).setSelection(down ? 0 : ((AbsListView) inner).getCount() - 1);
		} else {
			inner.scrollTo(0, down ? 0 : ((ScrollView) inner).getChildAt(0).getHeight());
		}
		run(100);
		float x = view.getWidth() / 2f;
		float from = down ? 5 : view.getHeight() - 5;
		float to = down ? from + 400 : from - 400;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 8; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 8, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, x, to, 0));
		run(300);
	}

	/** The fragment of that class that the top activity shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T fragment(Class<T> type) {
		for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return (T) fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the row of the popup list that the owner (an activity or fragment) keeps in its field. */
	protected void pickFromPopup(Object owner, int row) throws Exception {
		Field field = owner.getClass().getDeclaredField("popupwindow");
		field.setAccessible(true);
		ListView list = (ListView) ((PopupWindow) field.get(owner)).getContentView().findViewById(R.id.popuwindow_listview);
		list.performItemClick(null, row, row);
	}

	/** The text of the last toast shown. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The texts the user sees on the top activity, in screen order. */
	protected List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(top().getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
