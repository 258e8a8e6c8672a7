/*
 * Drives the two-step registration against the in-process server. stepOne types a phone and taps
 * next, then returns the next screen's request, or null when a toast answers instead. stepTwo
 * opens that screen, waits for the SMS code it requests and fills in the nickname and passwords.
 * The tests then type the issued code, a password with a plus, or a wrong code, and check the
 * login state, the stored user row and the results passed back to the login screen.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class UserRegistActivityTest extends UserTestBase {
	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Step one with the phone typed; answers the next screen it asked for, or null. */
	private static IntentForResult stepOne(UserRegistActivity one, String phone) {
		// Clears the last toast so that a toast from an earlier step cannot end the wait below.
		ShadowToast.reset();
		type(one, R.id.user_regist_one_account, phone);
		one.findViewById(R.id.user_regist_one_next_btn).performClick();
		// A one-slot array lets the lambda keep the intent it polls for.
		final IntentForResult[] next = new IntentForResult[1];
		idleUntil(() -> (next[0] = shadowOf(one).getNextStartedActivityForResult()) != null
				|| ShadowToast.getTextOfLatestToast() != null, 10000);
		return next[0];
	}

	/** Step two opened for the phone; it asks for the code itself. */
	private static UserRegistInfoActivity stepTwo(IntentForResult next, String phone) {
		UserRegistInfoActivity two = Robolectric.buildActivity(UserRegistInfoActivity.class, next.intent).setup().get();
		// The code is only readable once step two has asked the server for it on opening.
		idleUntil(() -> Server.state().smsCode(phone) != null, 10000);
		type(two, R.id.user_regist_tow_nick_name, "新邻居");
		type(two, R.id.user_regist_tow_password1, "abc123");
		type(two, R.id.user_regist_tow_password2, "abc123");
		return two;
	}

	@Test
	public void newPhoneRegistersWithTheIssuedCodeAndLandsLoggedInOnTheCentre() {
		chooseCommunity();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		login.findViewById(R.id.common_top_post_btn).performClick();
		IntentForResult toOne = shadowOf(login).getNextStartedActivityForResult();
		UserRegistActivity one = Robolectric.buildActivity(UserRegistActivity.class, toOne.intent).setup().get();
		String phone = "13811112222";
		IntentForResult toTwo = stepOne(one, phone);
		UserRegistInfoActivity two = stepTwo(toTwo, phone);
		type(two, R.id.user_regist_tow_authcode, Server.state().smsCode(phone));
		two.findViewById(R.id.user_regist_tow_next_btn).performClick();
		idleUntilFinished(two);

		assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
		assertTrue(ManageData.mConfigObject.bIsLogin);
		assertEquals(user(phone).get("loginkey"), ManageData.mConfigObject.sLoginKey);
		assertEquals("1", user(phone).get("cid"));
		// Results are delivered by hand in screen order: step two's OK makes step one finish, then
		// step one's OK makes the login screen start the centre.
		shadowOf(one).receiveResult(toTwo.intent, Activity.RESULT_OK, resultOf(two));
		assertTrue(one.isFinishing());
		shadowOf(login).receiveResult(toOne.intent, Activity.RESULT_OK, resultOf(one));
		UserHomeActivity home = launch(nextStarted());
		idleUntil(() -> "新邻居".equals(text(home, R.id.user_home_head_username)), 10000);
		assertEquals("阳光花园", text(home, R.id.user_home_community_string));
	}

	@Test
	public void passwordWithPlusIsStoredAsTyped() {
		chooseCommunity();
		ManageData.mConfigObject.bIsLogin = false;
		UserRegistActivity one = Robolectric.buildActivity(UserRegistActivity.class, new Intent()).setup().get();
		String phone = "13855556666";
		UserRegistInfoActivity two = stepTwo(stepOne(one, phone), phone);
		type(two, R.id.user_regist_tow_password1, "abc+123");
		type(two, R.id.user_regist_tow_password2, "abc+123");
		type(two, R.id.user_regist_tow_authcode, Server.state().smsCode(phone));
		two.findViewById(R.id.user_regist_tow_next_btn).performClick();
		idleUntilFinished(two);
		// In a URL-encoded form an unescaped plus reads as a space, so the stored value shows that
		// the password was encoded before sending.
		assertEquals("abc+123", user(phone).get("password"));
	}

	@Test
	public void registeredPhoneWrongCodeAndBackDoNotLogIn() {
		chooseCommunity();
		ManageData.mConfigObject.bIsLogin = false;
		UserRegistActivity one = Robolectric.buildActivity(UserRegistActivity.class, new Intent()).setup().get();
		// An already registered phone opens no next screen; only the toast answers.
		assertNull(stepOne(one, "13800000001"));
		assertEquals(one.getString(R.string.User_Regist_One_Phone_Have_In), ShadowToast.getTextOfLatestToast());

		String phone = "13833334444";
		UserRegistInfoActivity two = stepTwo(stepOne(one, phone), phone);
		String code = Server.state().smsCode(phone);
		// Picks a code sure to differ from the issued one: 111111 if the issued code is 000000,
		// else 000000.
		type(two, R.id.user_regist_tow_authcode, code.equals("000000") ? "111111" : "000000");
		two.findViewById(R.id.user_regist_tow_next_btn).performClick();
		idleUntil(() -> two.getString(R.string.User_Regist_Authcode_Error).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A wrong code creates no user row.
		assertNull(user(phone));

		two.onBackPressed();
		assertTrue(two.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(two).getResultCode());
		// Step one still passes for the same phone, so the cancelled attempts registered nothing.
		UserRegistInfoActivity again = stepTwo(stepOne(one, phone), phone);
		again.findViewById(R.id.user_regist_tow_prve_btn).performClick();
		assertTrue(again.isFinishing());
		assertFalse(ManageData.mConfigObject.bIsLogin);
	}
}
