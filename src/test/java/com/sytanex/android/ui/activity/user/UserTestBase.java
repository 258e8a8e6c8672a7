package com.sytanex.android.ui.activity.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.LinearLayout;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.Constants;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import server.Server;

/** Account screens after the start, with 阳光花园 chosen: the personal centre, a user's row, a filtered photo. */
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

	/** The next intent the activity started for a result with that action or class, skipping others. */
	protected static Intent forResult(Activity a, String actionOrClass) {
		ShadowActivity.IntentForResult r;
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			Intent i = r.intent;
			if (actionOrClass.equals(i.getAction()) || i.getComponent() != null && actionOrClass.equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("not started for result: " + actionOrClass);
	}

	/** With the screen's image dialog shown: picks an image, lets the cropper write it, applies the filter at that place in the list; returns the saved path. */
	protected static String addFilteredPhoto(Activity screen, int color, int filter) throws Exception {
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
		((LinearLayout) art.findViewById(R.id.filter_view)).getChildAt(filter).performClick();
		art.findViewById(R.id.comit).performClick();
		idleUntil(art::isFinishing, 5000);
		if (shadowOf(art).getResultCode() != Activity.RESULT_OK) throw new AssertionError("filter gave no result");
		String saved = shadowOf(art).getResultIntent().getStringExtra("imagUrl");
		shadowOf(screen).receiveResult(artIntent, Activity.RESULT_OK, shadowOf(art).getResultIntent());
		return saved;
	}
}
