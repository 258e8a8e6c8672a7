/*
 * Runs the album flow with native graphics so photo filters produce real pixels. A user publishes
 * an album of two photos, the server rows are checked, and the album list is refreshed from the
 * publish result. Tapping a photo then opens the image pager. The two photo picks pass different
 * numeric arguments to pickPhoto and are compared by a sampled pixel. The last part captures the
 * Intent as parcelled, so the viewer is launched with the extras it would get on a device.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytanex.android.tools.showimage.ImagePagerActivity;
import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.List;
import java.util.Map;

import server.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserAlbumsActivityTest extends UserTestBase {
	/** An album with two filtered photos is published, listed and viewed. */
	@Test
	public void publishesAlbumWithFilteredPhotosAndViewsIt() throws Exception {
		login("13800000001");
		UserAlbumsActivity albums = launch(UserAlbumsActivity.class);
		albums.findViewById(R.id.common_top_post_btn).performClick();
		// The post button starts the publish screen for a result; that result is later fed back so
		// the list refreshes.
		Intent publishIntent = forResult(albums, UserAlbumsPhotoPublishActivity.class.getName());
		UserAlbumsPhotoPublishActivity publish = launch(publishIntent);
		((EditText) publish.findViewById(R.id.user_albums_photo_publish_fascia)).setText("秋天的银杏");
		((EditText) publish.findViewById(R.id.user_albums_photo_publish_addimginfo)).setText("小区北门的银杏黄了");
		publish.findViewById(R.id.user_albums_photo_publish_addimage).performClick();
		String first = pickPhoto(publish, Color.RED, 4);
		publish.findViewById(R.id.user_albums_photo_publish_addimage).performClick();
		String second = pickPhoto(publish, Color.RED, 8);
		assertTrue(first.endsWith("thumb1.jpg"));
		// Sampling the same pixel in both saved files shows the two picks produced different
		// images.
		assertNotEquals("宝丽来 and 蚀刻", BitmapFactory.decodeFile(first).getPixel(20, 15), BitmapFactory.decodeFile(second).getPixel(20, 15));
		publish.findViewById(R.id.user_albums_photo_publish_publish).performClick();
		idleUntil(publish::isFinishing, 10000);

		Map<String, String> album = Server.state().find("album", "name", "秋天的银杏");
		assertEquals("小区北门的银杏黄了", album.get("descript"));
		List<Map<String, String>> photos = Server.state().all("album_img", "aid", album.get("id"));
		// Exactly two album_img rows tie the two photos to the new album's id.
		assertEquals(2, photos.size());

		// Passing the publish result back lets the album list reload and show the new album's
		// name.
		shadowOf(albums).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
		idleUntil(() -> text(albums).contains("秋天的银杏"), 10000);
		// The photos sit in a ListView nested inside the album list, found by walking the view
		// tree.
		ListView inner = firstInnerList(albums.findViewById(R.id.user_albums_listview));
		// The adapter empties the photo list after startActivity; a device has parcelled the extras by then.
		Intent[] sent = new Intent[1];
		// Writing the Intent to a Parcel and reading it back at start time gives a copy whose
		// extras no longer depend on the adapter's list; returning null lets the start go ahead.
		ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				Parcel p = Parcel.obtain();
				intent.writeToParcel(p, 0);
				// Rewinding to position 0 is required before the Intent can be read back from the
				// same Parcel.
				p.setDataPosition(0);
				sent[0] = Intent.CREATOR.createFromParcel(p);
				return null;
			}
		});
		inner.performItemClick(inner.getChildAt(0), 0, 0);
		idleUntil(() -> sent[0] != null, 10000);
		ImagePagerActivity viewer = launch(sent[0]);
		// Either counter format is accepted; 1 of 2 confirms that both photos reached the pager.
		idleUntil(() -> text(viewer).contains("1/2") || text(viewer).contains("1 / 2"), 5000);
		ImageView shown = viewer.findViewById(R.id.image);
		// A BitmapDrawable in the image view shows the photo was actually loaded, not just the
		// pager built.
		idleUntil(() -> shown.getDrawable() instanceof BitmapDrawable, 10000);
	}

	private static ListView firstInnerList(View v) {
		// Skips the outer list itself by its id, so only a nested ListView is returned.
		if (v instanceof ListView && v.getId() != R.id.user_albums_listview) return (ListView) v;
		// Searches children depth-first and returns the first match; null means there is no nested
		// list anywhere below.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstInnerList(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}
}
