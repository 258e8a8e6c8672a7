package com.sytanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

import server.Server;

/**
 * Runs the app under Robolectric against the in-process replacement server: the server on a free
 * loopback port, the JVM proxy pointing the app's hosts at it, a location fix for the Baidu stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowApplicationUtil.class, instrumentedPackages = "com.sytanex.android.ui.util")
public abstract class AppTestBase {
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
}
