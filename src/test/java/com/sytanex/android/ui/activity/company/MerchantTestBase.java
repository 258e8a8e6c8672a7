package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;

import org.robolectric.Robolectric;

/** Logs a merchant in through the login screen's merchant choice, as the app does. */
public abstract class MerchantTestBase extends AppTestBase {
	/** Logs in with the merchant tab and returns the intent of the screen the login opened. */
	protected static Intent login(String account, String password) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		a.findViewById(R.id.user_login_change2).performClick();
		((EditText) a.findViewById(R.id.user_account)).setText(account);
		((EditText) a.findViewById(R.id.user_pwd)).setText(password);
		nextStarted();
		a.findViewById(R.id.user_login_btn).performClick();
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null || org.robolectric.shadows.ShadowToast.getLatestToast() != null, 10000);
		return next[0];
	}

	/** Logs in merchant 1 and shows its home with the business info loaded. */
	protected static CompanyHomeActivity home() {
		Intent i = login("13900000001", "123456");
		assertEquals(CompanyHomeActivity.class.getName(), i.getComponent().getClassName());
		CompanyHomeActivity h = launch(i);
		idleUntil(() -> h.mCompanyId != null, 10000);
		return h;
	}
}
