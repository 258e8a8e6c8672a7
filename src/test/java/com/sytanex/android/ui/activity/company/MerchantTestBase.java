package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.Constants;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Merchant steps: merchant 1 logged in on its home, a photo picked, a context-menu choice. */
public abstract class MerchantTestBase extends AppTestBase {
	/** Logs in merchant 1 and shows its home with the business info loaded. */
	protected static CompanyHomeActivity home() {
		logIn("13900000001", "123456", true);
		Intent i = nextStarted();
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

	/** Chooses the context-menu item (long press) for the list row at the position. */
	protected static void contextMenu(Activity a, final int position, int itemId) {
		a.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
	}
}
