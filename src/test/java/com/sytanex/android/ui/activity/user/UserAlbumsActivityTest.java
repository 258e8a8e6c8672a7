package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.ArtFilterActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.Constants;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import server.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAlbumsActivityTest extends UserCentreTestBase {
	/** J44 + J11: an album with two filtered photos is published, listed and viewed. */
	@Test
	public void publishesAlbumWithFilteredPhotosAndViewsIt() throws Exception {
		login("13800000001");
		UserAlbumsActivity albums = launch(new Intent().setClassName("com.sytanex.android.ui.activity", UserAlbumsActivity.class.getName()));
		albums.findViewById(R.id.common_top_post_btn).performClick();
		Intent publishIntent = forResult(albums, UserAlbumsPhotoPublishActivity.class.getName());
		UserAlbumsPhotoPublishActivity publish = launch(publishIntent);
		((EditText) publish.findViewById(R.id.user_albums_photo_publish_fascia)).setText("秋天的银杏");
		((EditText) publish.findViewById(R.id.user_albums_photo_publish_addimginfo)).setText("小区北门的银杏黄了");
		String first = addFilteredPhoto(publish, Color.RED);
		addFilteredPhoto(publish, Color.BLUE);
		assertTrue(first.endsWith("thumb1.jpg"));
		publish.findViewById(R.id.user_albums_photo_publish_publish).performClick();
		idleUntil(publish::isFinishing, 10000);

		Map<String, String> album = Server.state().find("album", "name", "秋天的银杏");
		assertEquals("小区北门的银杏黄了", album.get("descript"));
		List<Map<String, String>> photos = Server.state().all("album_img", "aid", album.get("id"));
		assertEquals(2, photos.size());

		shadowOf(albums).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		idleUntil(() -> text(albums).contains("秋天的银杏"), 10000);
		ListView inner = firstInnerList(albums.findViewById(R.id.user_albums_listview));
		// The adapter empties the photo list after startActivity; a device has parcelled the extras by then.
		Intent[] sent = new Intent[1];
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				p.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(p);
				return null;
			}
		});
		inner.performItemClick(inner.getChildAt(0), 0, 0);
		idleUntil(() -> sent[0] != null, 10000);
		ImagePagerActivity viewer = launch(sent[0]);
		idleUntil(() -> text(viewer).contains("1/2") || text(viewer).contains("1 / 2"), 5000);
		ImageView shown = viewer.findViewById(R.id.image);
		idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable, 10000);
	}

	/** Picks an image, lets the cropper write it, applies the black-and-white filter; returns the saved path. */
	private String addFilteredPhoto(UserAlbumsPhotoPublishActivity publish, int color) throws Exception {
		publish.findViewById(R.id.user_albums_photo_publish_addimage).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_image_dialog_album).performClick();
		File picked = new File(Constants.SDCARD_PATH, "picked.png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(publish).receiveResult(forResult(publish, Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = forResult(publish, "com.android.camera.action.CROP");
		try (FileOutputStream out = new FileOutputStream(Constants.SDCARD_IMG_CUT_TEMP)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		shadowOf(publish).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Intent artIntent = forResult(publish, ArtFilterActivity.class.getName());
		ArtFilterActivity art = Robolectric.buildActivity(ArtFilterActivity.class, artIntent).setup().get();
		((LinearLayout) art.findViewById(R.id.filter_view)).getChildAt(7).performClick();
		art.findViewById(R.id.comit).performClick();
		idleUntil(art::isFinishing, 5000);
		assertEquals(Activity.RESULT_OK, shadowOf(art).getResultCode());
		String saved = shadowOf(art).getResultIntent().getStringExtra("imagUrl");
		int px = BitmapFactory.decodeFile(saved).getPixel(20, 15);
		assertTrue("grey", Math.abs(Color.red(px) - Color.blue(px)) < 8 && Math.abs(Color.red(px) - Color.green(px)) < 8);
		shadowOf(publish).receiveResult(artIntent, Activity.RESULT_OK, shadowOf(art).getResultIntent());
		return saved;
	}

	private static ListView firstInnerList(View v) {
		if (v instanceof ListView && v.getId() != R.id.user_albums_listview) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstInnerList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
