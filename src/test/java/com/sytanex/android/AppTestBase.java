package com.sytanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import server.Server;

/**
 * Runs the app under Robolectric against the in-process replacement server: the server on a free
 * loopback port, the JVM proxy pointing the app's hosts at it, a location fix for the Baidu stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApplicationUtil.class, instrumentedPackages = "com.sytanex.android.ui.util")
public abstract class AppTestBase {
	private final static Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	protected int mPort;

	@Before
	public void startServer() throws Exception {
		mPort = Server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mPort));
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("baidu.location.lat", "39.9087");
		System.setProperty("baidu.location.lng", "116.3975");
		System.setProperty("baidu.location.city", "北京");
		System.setProperty("baidu.location.addr", "北京市东城区");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Runs the main looper until the condition holds; fails after the given milliseconds. */
	public static void idleUntil(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs idleUntil and gives the longest time in milliseconds that one pass of the main looper took. */
	public static long idleUntilLongestPass(BooleanSupplier done, long millis) {
		long[] last = { System.currentTimeMillis() }, longest = { 0 };
		idleUntil(() -> {
			long now = System.currentTimeMillis();
			longest[0] = Math.max(longest[0], now - last[0]);
			last[0] = now;
			return done.getAsBoolean();
		}, millis);
		return longest[0];
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity as the system would for an intent naming it. */
	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next activity the app starts (waits for it). */
	public static Intent awaitStarted() {
		Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null, 30000);
		return next[0];
	}

	/** Waits for the app to start an activity of the class (other starts are skipped); its intent. */
	public static Intent awaitStarted(Class<?> cls) {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			for (Intent i; (i = nextStarted()) != null;) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
			}
			return found[0] != null;
		}, 10000);
		return found[0];
	}

	/** Waits for the app to start an activity of the class and starts it. */
	public static <T extends Activity> T started(Class<T> cls) {
		return launch(awaitStarted(cls));
	}

	/** The next intent the activity started for a result with that action or class, skipping others. */
	public static Intent forResult(Activity a, String actionOrClass) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			Intent i = r.intent;
			if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("not started for result: " + actionOrClass);
	}

	/** With the screen's image dialog shown: picks an album image of the colour, lets the cropper write it, applies the black-and-white filter; returns the saved path. */
	public static String pickPhoto(Activity screen, int color) throws Exception {
		return pickPhoto(screen, color, 7);
	}

	/** As pickPhoto, with the filter at that place in the filter list. */
	public static String pickPhoto(Activity screen, int color, int filter) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		File picked = new File(Constants.SDCARD_IMG_PATH, "picked.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(screen).receiveResult(forResult(screen, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = forResult(screen, "com.android.camera.action.CROP");
		try (FileOutputStream out = new FileOutputStream(Constants.SDCARD_IMG_CUT_TEMP)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Intent artIntent = forResult(screen, ArtFilterActivity.class.getName());
		SytanexActivity.mStartMain = true; // the filter screen, like any, shows only in a started app
		ArtFilterActivity art = Robolectric.buildActivity(ArtFilterActivity.class, artIntent).setup().get();
		((LinearLayout) art.findViewById(R.id.filter_view)).getChildAt(filter).performClick();
		art.findViewById(R.id.comit).performClick();
		idleUntil(art::isFinishing, 5000);
		if (shadowOf(art).getResultCode() != Activity.RESULT_OK) throw new AssertionError("filter gave no result");
		String saved = shadowOf(art).getResultIntent().getStringExtra("imagUrl");
		shadowOf(screen).receiveResult(artIntent, Activity.RESULT_OK, shadowOf(art).getResultIntent());
		return saved;
	}

	/** Chooses the context-menu item (long press) for the list row at the position. */
	public static void contextMenu(Activity a, final int position, int itemId) {
		a.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** Whether the screen shows a date and time as the app's screens do ("2014-05-01 18:30"), not raw seconds. */
	public static boolean showsTime(Activity a) {
		return Pattern.compile("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d").matcher(text(a)).find();
	}

	/** The device on Wi-Fi. */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Gives the device an accelerometer; before the screen that listens to it starts. */
	public static void addAccelerometer() {
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(mAccelerometer);
	}

	/** Shakes the device as hard as the shaking screens ask. */
	public static void shake(Activity a) {
		shadowOf((SensorManager) a.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(mAccelerometer).setValues(new float[] { 25, 3, 9 }).build());
	}

	/** Community cid (of 北京) chosen as the city and community screens leave the config. */
	public static void chooseCommunity(String cid) {
		Map<String, String> c = Server.state().byId("community", cid);
		ApplicationUtil.getManageData();
		ManageData.mConfigObject.sCity = "北京";
		ManageData.mConfigObject.sCityId = c.get("city");
		ManageData.mConfigObject.sCommunity = c.get("title");
		ManageData.mConfigObject.sCommunityId = cid;
		ManageData.mConfigObject.save();
	}

	/** 阳光花园 in 北京 chosen. */
	public static void chooseCommunity() {
		chooseCommunity("1");
	}

	/** Starts the location client as the home page does; waits for the fix. */
	public static void locate() {
		((ApplicationUtil) RuntimeEnvironment.getApplication()).mLocationClient.start();
		idleUntil(() -> ManageData.getMapInfo().sCity != null, 10000);
	}

	/** What the start screen (SD-card folders, app marked started) and the home page (location) have done. */
	public static void appStarted() {
		CommonUtil.builderSdcardDirectory();
		SytanexActivity.mStartMain = true;
		locate();
	}

	/** User uid logged in with the key the server hands out, stored as the login screen stores it. */
	public static Map<String, String> loginWithKey(String uid) {
		Map<String, String> u = Server.state().byId("user", uid);
		u.put("loginkey", "key" + uid);
		ManageData.mConfigObject.bIsLogin = true;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginKey = "key" + uid;
		ManageData.mConfigObject.sLoginId = Integer.parseInt(uid);
		ManageData.mConfigObject.myMoblie = u.get("phone");
		ManageData.mConfigObject.save();
		return u;
	}

	/** Logs out as the personal centre does, opens the login screen (merchant tab if asked), types, presses log in; returns once it closes or toasts. */
	public static UserLoginActivity logIn(String account, String password, boolean merchant) {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sLoginId = -1;
		ManageData.mConfigObject.iLoginType = -1;
		ShadowToast.reset();
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		if (merchant) a.findViewById(R.id.user_login_change2).performClick();
		((EditText) a.findViewById(R.id.user_account)).setText(account);
		((EditText) a.findViewById(R.id.user_pwd)).setText(password);
		while (nextStarted() != null) ;
		a.findViewById(R.id.user_login_btn).performClick();
		idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10000);
		return a;
	}

	/** Logs the user in on the login screen (password 123456); my community as the personal centre stores it. */
	public static void login(String phone) {
		if (!logIn(phone, "123456", false).isFinishing()) throw new AssertionError("login failed: " + phone);
		ManageData.mConfigObject.myCommunityId = Server.state().find("user", "phone", phone).get("cid");
		ManageData.mConfigObject.save();
		while (nextStarted() != null) ;
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of every shown TextView under the activity's window. */
	public static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** The list of the popup menu shown last, laid out. */
	public static ListView popupList() {
		ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		shadowOf(list).populateItems();
		return list;
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	/** Presses the entry at the position in the popup menu shown last. */
	public static void pickPopup(int position) {
		ListView list = popupList();
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Presses the entry with the text in the popup menu shown last. */
	public static void choosePopup(String text) {
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				pickPopup(i);
				return;
			}
		}
		throw new AssertionError("no popup item " + text);
	}
}
