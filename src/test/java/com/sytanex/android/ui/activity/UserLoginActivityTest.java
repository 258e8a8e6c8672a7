/*
 * Checks user login against the test server's accounts. A wrong password leaves the screen open
 * with the account-or-password error toast and bIsLogin false. The right password finishes the
 * screen, stores the server's loginkey and opens UserHomeActivity, whose exit button clears the
 * login and returns to UserLoginActivity. It also checks that a password with + and & logs in, and
 * that the forgot-password link opens the reset page in WebViewActivity.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.user.UserHomeActivity;
import com.sytanex.android.ui.activity.user.UserTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserLoginActivityTest extends UserTestBase {
	@Test
	public void wrongPasswordIsRefusedRightOneLogsInExitLogsOut() {
		// The third argument is false for user login; the merchant tests pass true.
		UserLoginActivity bad = logIn("13800000001", "654321", false);
		assertFalse(bad.isFinishing());
		assertEquals(bad.getString(R.string.User_Error_AccountOrPwd), ShadowToast.getTextOfLatestToast());
		assertFalse(ManageData.mConfigObject.bIsLogin);

		UserLoginActivity good = logIn("13800000001", "123456", false);
		assertTrue(good.isFinishing());
		assertTrue(ManageData.mConfigObject.bIsLogin);
		// The key kept after login must equal the one stored for this account in the test data.
		assertEquals(user("13800000001").get("loginkey"), ManageData.mConfigObject.sLoginKey);
		Intent next = nextStarted();
		assertEquals(UserHomeActivity.class.getName(), next.getComponent().getClassName());

		UserHomeActivity home = launch(next);
		// Exit is tapped only after the header shows the user name, so the profile load has
		// finished first.
		idleUntil(() -> "邻居小王".equals(text(home, R.id.user_home_head_username)), 10000);
		home.findViewById(R.id.user_home_exit).performClick();
		assertFalse(ManageData.mConfigObject.bIsLogin);
		// Logout leaves an empty key, not null.
		assertEquals("", ManageData.mConfigObject.sLoginKey);
		assertTrue(home.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void passwordWithPlusOrAmpersandLogsIn() {
		// In a form-encoded request + and & change meaning unless encoded, so this password checks
		// that they arrive as typed.
		user("13800000002").put("password", "pass+word&1");
		assertTrue(logIn("13800000002", "pass+word&1", false).isFinishing());
	}

	@Test
	public void forgotPasswordOpensTheResetPage() {
		ManageData.mConfigObject.bIsLogin = false;
		// The login screen is built directly, with an empty intent and the login state cleared.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.user_login_fogert).performClick();
		WebViewActivity web = launch(nextStarted());
		String url = shadowOf((WebView) web.findViewById(R.id.web_browser)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.neighborhood.example/client/mod_pwd?client=android"));
	}
}
