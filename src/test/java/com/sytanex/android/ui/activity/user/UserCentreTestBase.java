package com.sytanex.android.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;

import org.robolectric.Robolectric;

/** Shared steps of the user-centre tests: log in through the login screen, read a screen's text. */
public abstract class UserCentreTestBase extends AppTestBase {
	/** Logs in through UserLoginActivity as the app does (password 123456). */
	protected static void login(String phone) {
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class, new Intent()).setup().get();
		((EditText) a.findViewById(R.id.user_account)).setText(phone);
		((EditText) a.findViewById(R.id.user_pwd)).setText("123456");
		ManageData.mConfigObject.sLoginKey = "";
		a.findViewById(R.id.user_login_btn).performClick();
		idleUntil(() -> ManageData.mConfigObject.sLoginKey.length() > 0 && phone.equals(ManageData.mConfigObject.sLoginAccountUser), 10000);
		while (nextStarted() != null) ;
	}

	/** The text of every shown TextView under the activity's window. */
	protected static String text(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
		}
	}

	protected static <T extends Activity> T started(Class<T> cls) {
		Intent i = nextStarted();
		if (i == null || !cls.getName().equals(i.getComponent().getClassName())) throw new AssertionError("expected " + cls + " got " + i);
		return launch(i);
	}
}
