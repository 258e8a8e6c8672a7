package com.sytanex.android.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.Constants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Shared steps of the user-centre tests: log in through the login screen, read a screen's text, add a filtered photo. */
public abstract class UserCentreTestBase extends AppTestBase {
	/** What the start screen (SD-card folders, app marked started) and the home screen (location client) do. */
	@Before
	public void appStarted() {
		CommonUtil.builderSdcardDirectory();
		SytanexActivity.mStartMain = true;
		ApplicationUtil.getInstance().mLocationClient.start();
		idleUntil(() -> true, 0);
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

	/** With the screen's image dialog shown: picks an image, lets the cropper write it, applies the black-and-white filter; returns the saved path. */
	protected static String addFilteredPhoto(Activity screen, int color) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		File picked = new File(Constants.SDCARD_PATH, "picked.png");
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
		ArtFilterActivity art = Robolectric.buildActivity(ArtFilterActivity.class, artIntent).setup().get();
		((LinearLayout) art.findViewById(R.id.filter_view)).getChildAt(7).performClick();
		art.findViewById(R.id.comit).performClick();
		idleUntil(art::isFinishing, 5000);
		if (shadowOf(art).getResultCode() != Activity.RESULT_OK) throw new AssertionError("filter gave no result");
		String saved = shadowOf(art).getResultIntent().getStringExtra("imagUrl");
		shadowOf(screen).receiveResult(artIntent, Activity.RESULT_OK, shadowOf(art).getResultIntent());
		return saved;
	}
}
