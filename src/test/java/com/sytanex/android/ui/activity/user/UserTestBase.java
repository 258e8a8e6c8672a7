package com.sytanex.android.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;
import com.sytanex.android.ui.activity.UserLoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

/** Account screens after the start: a community chosen, a user logged in through the login screen. */
public abstract class UserTestBase extends AppTestBase {
	/** The start screen has run (it sets this once it goes on), so screens build their own content. */
	@Before
	public void appStarted() {
		SytanexActivity.mStartMain = true;
	}

	/** What choosing 阳光花园 in 北京 leaves in the config. */
	public static void chooseCommunity() {
		ManageData.mConfigObject.sCity = "北京";
		ManageData.mConfigObject.sCityId = "110100";
		ManageData.mConfigObject.sCommunity = "阳光花园";
		ManageData.mConfigObject.sCommunityId = "1";
		ManageData.mConfigObject.save();
	}

	/** Opens the login screen logged out, types the account and password, presses log in. */
	public static UserLoginActivity logIn(String phone, String password) {
		chooseCommunity();
		ManageData.mConfigObject.bIsLogin = false;
		ShadowToast.reset();
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.user_account)).setText(phone);
		((EditText) a.findViewById(R.id.user_pwd)).setText(password);
		a.findViewById(R.id.user_login_btn).performClick();
		idleUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10000);
		return a;
	}

	/** Logs in and opens the personal centre the login screen starts, once its profile shows. */
	public static UserHomeActivity openCentre(String phone) {
		logIn(phone, "123456");
		UserHomeActivity home = launch(nextStarted());
		idleUntil(() -> text(home, R.id.user_home_head_integral).length() > 0, 10000);
		return home;
	}

	public static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static Map<String, String> user(String phone) {
		return Server.state().find("user", "phone", phone);
	}

	public static void idleUntilFinished(android.app.Activity a) {
		idleUntil(() -> a.isFinishing(), 10000);
	}

	public static Intent resultOf(android.app.Activity a) {
		return shadowOf(a).getResultIntent();
	}
}
