package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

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

	/** Picks a photo as the user does: album in the image dialog, then crop, then the filter screen. */
	protected static void pickPhoto(Activity a, int color) throws Exception {
		new File(Constants.SDCARD_IMG_PATH).mkdirs();
		Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		File photo = new File(Constants.SDCARD_IMG_PATH, "album" + color + ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		ShadowActivity sa = shadowOf(a);
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		try (FileOutputStream out = new FileOutputStream(Constants.SDCARD_IMG_CUT_TEMP)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		sa.receiveResult(sa.getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent filter = sa.getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(filter.getStringExtra("imagUrl"))) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		sa.receiveResult(filter, Activity.RESULT_OK, new Intent().putExtra("imagUrl", filter.getStringExtra("imagUrl")));
	}

	/** Chooses the item with the text in the popup menu the view opens. */
	protected static void choose(View opener, String item) {
		opener.performClick();
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = findList(p.getContentView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no " + item + " in the menu");
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
