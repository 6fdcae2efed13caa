package com.solbeno.chaofood;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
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

import com.solbeno.chaofood.activity.ChooseImageActivity;
import com.solbeno.chaofood.activity.MainActivity1;
import com.solbeno.chaofood.activity.MyActivity;
import com.solbeno.chaofood.activity.SplashActivity;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.data.User;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.XmlSaveUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.StandInServer;

/**
 * Runs each test against a fresh stand-in server that the app's fixed addresses reach through the
 * proxy setting, with the process-wide state of the app cleared as a new process would have it.
 * Activities that the app starts are started in turn, as the phone would, and finished ones give
 * their results back to the one below. The phone stands in 潮州市, and its media store answers
 * the camera and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected StandInServer server;
	protected App app;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private Media media;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer();
		server.start();
		server.proxyTheApp();
		app = (App) RuntimeEnvironment.getApplication();
		App.mUser = new User();
		App.mCityList.clear();
		App.mCircleTypeList.clear();
		App.mCurCityLat = 0;
		App.mCurCityLon = 0;
		App.mCurLocationCityId = null;
		Field instance = DatabaseHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// A new process has no subscribers left from the screens of the test before.
		Field bus = com.ypy.eventbus.EventBus.class.getDeclaredField("bus");
		bus.setAccessible(true);
		bus.set(com.ypy.eventbus.EventBus.getDefault(), new de.greenrobot.event.EventBus());
	}

	@Before
	public void phoneInChaozhou() {
		System.setProperty("location.lat", "23.6600");
		System.setProperty("location.lon", "116.6300");
		System.setProperty("location.city", "潮州市");
		media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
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

	/** Turns the phone: the system recreates the top activity from its saved state, then it runs a while. */
	protected void rotate() throws Exception {
		stack.get(stack.size() - 1).recreate();
		run(1000);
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
		pickFromPopup(owner, "popupwindow", row);
	}

	/** Taps the row of the popup list that the owner keeps in the field of that name. */
	protected static void pickFromPopup(Object owner, String popup, int row) throws Exception {
		Field field = owner.getClass().getDeclaredField(popup);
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

	/** The text of the view with the id on the top activity. */
	protected String text(int id) {
		return ((TextView) top().findViewById(id)).getText().toString();
	}

	/** The list of the pull-to-refresh view in the root. */
	protected static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.pull_listView)).getRefreshableView();
	}

	/** The list of the pull-to-refresh view on the top activity. */
	protected ListView list() {
		return list(top().getWindow().getDecorView());
	}

	/** The list's row at the position (headers left out), as its adapter makes it. */
	protected static View row(ListView list, int position) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
	}

	/** The texts of the view with the id in the list's rows (headers and footers left out). */
	protected static List<String> rows(ListView list, int textId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			rows.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return rows;
	}

	/** Taps the row of the list of the top activity (a picker's) once it has loaded. */
	protected void pickFromList(int row) throws Exception {
		await(() -> ((ListView) top().findViewById(R.id.listView1)).getAdapter() != null);
		ListView list = (ListView) top().findViewById(R.id.listView1);
		list.performItemClick(null, row, row);
		run(300);
	}

	/**
	 * Saves what the app keeps after a log-in and a city choice: the mobile and password (none when
	 * the mobile is null), and the city with its id and centre (none when null).
	 */
	protected void saveLogin(String mobile, String password, String cityName) throws Exception {
		XmlSaveUtils save = new XmlSaveUtils(app);
		if (mobile != null) {
			save.set("mobile", mobile);
			save.set("password", password);
		}
		JSONArray cities = server.seed.getJSONArray("cities");
		for (int i = 0; i < cities.length(); i++) {
			JSONObject city = cities.getJSONObject(i);
			if (city.getString("cityName").equals(cityName)) {
				save.set("cityName", cityName);
				save.set("cityId", city.getString("cityId"));
				save.set("gpscityName", cityName);
				save.set("curCityLat", city.getString("latitude"));
				save.set("curCityLon", city.getString("longitude"));
			}
		}
	}

	/** From the launcher with member 1's saved login in 潮州市, to the main screen. */
	protected void startLoggedIn() throws Exception {
		startLoggedIn("13800000001", "潮州市", MainActivity1.class);
	}

	/** From the launcher with the member's saved login and city (none when null), to the screen reached. */
	protected void startLoggedIn(String mobile, String cityName, Class<? extends Activity> reached) throws Exception {
		saveLogin(mobile, "123456", cityName);
		launch(SplashActivity.class, null);
		await(() -> reached.isInstance(top()));
		run(1000);
	}

	/** The start with the member's saved login in 潮州市, then the main screen's avatar. */
	protected void myPage(String mobile) throws Exception {
		startLoggedIn(mobile, "潮州市", MainActivity1.class);
		click(R.id.personal_enter_img);
		run(1000);
		assertTrue(top() instanceof MyActivity);
	}

	/** Member 1 logged in in 潮州市 as the start leaves the app, for a screen opened directly. */
	protected static void loggedIn() {
		loggedIn("1", "小潮");
	}

	/** The member logged in in 潮州市 as the start leaves the app, for a screen opened directly. */
	protected static void loggedIn(String memberId, String name) {
		App.mUser.memberId = memberId;
		App.mUser.loginName = name;
		App.mUser.cityId = "86719";
		App.mUser.cityName = "潮州市";
		App.mUser.gpsCityName = "潮州市";
		App.mUser.latitude = 23.66;
		App.mUser.longtitude = 116.63;
	}

	/** Starts the screen as the app starts one, by the Intent from the top activity, and lets it load. */
	protected void open(Intent intent) throws Exception {
		top().startActivity(intent);
		run(1000);
	}

	/** Taps the achievement test's answers, the rows counted from 0. */
	protected void answer(int... rows) throws Exception {
		int[] ids = {R.id.layoutAnswer1, R.id.layoutAnswer2, R.id.layoutAnswer3, R.id.layoutAnswer4};
		for (int row : rows) {
			click(ids[row]);
			run(600);
		}
	}

	/** The result or come-back-tomorrow dialog the achievement test shows, once it is up. */
	protected Dialog resultDialog(Dialog before) throws Exception {
		await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The phone's media store as the camera and the gallery use it: scanning a file
	 * (MediaStore.scanFile, which the system also does for a file Uri an old app hands the camera)
	 * gives it a content URI, whose file a query gives back.
	 */
	public static class Media extends ContentProvider {
		final Map<Uri, String> files = new HashMap<Uri, String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {files.get(uri)});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The file behind a Uri the app hands the camera, the gallery or the crop. */
	private File file(Uri uri) {
		return new File("content".equals(uri.getScheme()) ? media.files.get(uri) : uri.getPath());
	}

	/** A JPEG picture of the size, with the EXIF orientation when it is not 0. */
	protected File picture(String name, int width, int height, int orientation) throws Exception {
		File file = new File(app.getCacheDir(), name);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
			exif.saveAttributes();
		}
		return file;
	}

	/** The camera the top activity started writes the picture where it was asked to; returns that path. */
	private String camera(File picture) throws Exception {
		ShadowActivity phone = shadowOf(top());
		Intent asked = phone.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		File to = file(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Files.copy(picture.toPath(), to.toPath(), REPLACE_EXISTING);
		phone.receiveResult(asked, Activity.RESULT_OK, null);
		return to.getPath();
	}

	/** The gallery the top activity started gives back the picture, as the media store knows it. */
	private String gallery(File picture) {
		ShadowActivity phone = shadowOf(top());
		Intent asked = phone.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		phone.receiveResult(asked, Activity.RESULT_OK, new Intent().setData(MediaStore.scanFile(app.getContentResolver(), picture)));
		return picture.getPath();
	}

	/** In the image chooser: the camera takes a photo; returns its path. */
	protected String takePhoto() throws Exception {
		assertTrue(top() instanceof ChooseImageActivity);
		click(R.id.take_photo);
		String path = camera(picture("camera.jpg", 8, 6, 0));
		run(300);
		return path;
	}

	/** In the image chooser: the gallery gives back a photo it has; returns its path. */
	protected String choosePhoto() throws Exception {
		assertTrue(top() instanceof ChooseImageActivity);
		click(R.id.choose_photo);
		String path = gallery(picture("gallery.jpg", 8, 6, 0));
		run(300);
		return path;
	}

	/**
	 * Taps the photo button and picks "拍照" (camera) or "相册" (gallery) in its dialog; the camera
	 * or the gallery gives the picture, and the crop that follows returns it as it is.
	 */
	protected void addPhoto(View button, boolean camera, File picture) throws Exception {
		button.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(camera ? R.id.tv_content1 : R.id.tv_content2).performClick();
		if (camera) {
			camera(picture);
		} else {
			gallery(picture);
		}
		ShadowActivity phone = shadowOf(top());
		Intent crop = phone.getNextStartedActivityForResult().intent;
		File from = file(crop.getData());
		File to = file(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		if (!from.equals(to)) {
			Files.copy(from.toPath(), to.toPath(), REPLACE_EXISTING);
		}
		phone.receiveResult(crop, Activity.RESULT_OK, null);
	}
}
