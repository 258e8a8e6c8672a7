package com.sytanex.android.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.util.CommonUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the user-centre tests: log in through the login screen, read a screen's text. */
public abstract class UserCentreTestBase extends AppTestBase {
	/** What the start screen does on its first focus: the SD-card folders, then marks the app started. */
	@Before
	public void appStarted() {
		CommonUtil.builderSdcardDirectory();
		SytanexActivity.mStartMain = true;
	}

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

	/** Waits for the app to start an activity of the class (other starts are skipped) and starts it. */
	protected static <T extends Activity> T started(Class<T> cls) {
		Intent[] found = new Intent[1];
		idleUntil(() -> {
			for (Intent i; (i = nextStarted()) != null;) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
			}
			return found[0] != null;
		}, 10000);
		return launch(found[0]);
	}

	/** The next intent the activity started for a result with that action or class, skipping others. */
	protected static Intent forResult(Activity a, String actionOrClass) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			Intent i = r.intent;
			if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("not started for result: " + actionOrClass);
	}
}
