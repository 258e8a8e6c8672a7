package com.sytanex.android.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.R;

import org.junit.Before;

import java.util.Map;

import server.Server;

/** Account screens after the start, with 阳光花园 chosen: the personal centre, a user's row. */
public abstract class UserTestBase extends AppTestBase {
	@Before
	public void appRunning() {
		appStarted();
		chooseCommunity();
	}

	/** Logs in and opens the personal centre the login screen starts, once its profile shows. */
	public static UserHomeActivity openCentre(String phone) {
		logIn(phone, "123456", false);
		UserHomeActivity home = launch(nextStarted());
		idleUntil(() -> text(home, R.id.user_home_head_integral).length() > 0, 10000);
		return home;
	}

	public static Map<String, String> user(String phone) {
		return Server.state().find("user", "phone", phone);
	}

	public static void idleUntilFinished(Activity a) {
		idleUntil(() -> a.isFinishing(), 10000);
	}

	public static Intent resultOf(Activity a) {
		return shadowOf(a).getResultIntent();
	}
}
