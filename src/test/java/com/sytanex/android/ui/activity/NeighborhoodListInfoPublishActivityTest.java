/*
 * Publishes a post from the posts tab of community 1 and follows its result back into the list.
 * openPublish fills the form, addPhoto adds a photo through album, crop and filter, and publish
 * sends the post, ends the screen and returns its result. The first test checks the stored row,
 * the served image bytes and the counts after another user replies and praises. The second test
 * sends once with the network down and then retries. The third checks the need for a login and
 * what happens when the server rejects the stored key.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.util.CommonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import server.Server;

/** Publishing a post with photos from the posts tab, and its rules (login, retry after a failure). */
public class NeighborhoodListInfoPublishActivityTest extends NeighborhoodTestBase {
	/**
	 * mList is the list screen that receives each result and is checked after a reload.
	 */
	private NeighborhoodListActivity mList;
	/**
	 * mPublish is the recorded start of the publish screen, kept so its result can be handed back
	 * to mList.
	 */
	private ShadowActivity.IntentForResult mPublish;
	/**
	 * mScreen is kept so that publish can take the screen through pause, stop and destroy after it
	 * finishes.
	 */
	private ActivityController<NeighborhoodListInfoPublishActivity> mScreen;

	/** The posts tab of community 1; the publish button, then category 二手交易 from its menu. */
	private NeighborhoodListInfoPublishActivity openPublish(String title) {
		chooseCommunity("1");
		CommonUtil.builderSdcardDirectory();
		mList = launch(NeighborhoodListActivity.class);
		ListView list = mList.findViewById(R.id.common_list_view_show);
		// The publish button is tapped only once rows are shown and the loading dialog is closed.
		idleUntil(() -> rows(list).size() > 0 && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		mList.findViewById(R.id.common_top_post_btn).performClick();
		pickPopup(1);
		mPublish = shadowOf(mList).getNextStartedActivityForResult();
		// The screen is built through a controller rather than launch, so the same controller can
		// end its lifecycle later.
		mScreen = Robolectric.buildActivity(NeighborhoodListInfoPublishActivity.class, mPublish.intent).setup();
		NeighborhoodListInfoPublishActivity p = mScreen.get();
		((EditText) p.findViewById(R.id.neighborhood_list_info_publish_fascia)).setText(title);
		((EditText) p.findViewById(R.id.neighborhood_list_info_publish_addcaption)).setText("实木书桌，八成新。");
		((EditText) p.findViewById(R.id.neighborhood_list_info_publish_value)).setText("80");
		return p;
	}

	/** The add-photo button, then album -> crop -> filter; returns the photo's bytes. */
	private byte[] addPhoto(NeighborhoodListInfoPublishActivity p, int color) throws Exception {
		p.findViewById(R.id.neighborhood_list_info_publish_addimage).performClick();
		// The photo's bytes are kept so they can be compared with what the server serves for the
		// post.
		return Files.readAllBytes(new File(pickPhoto(p, color)).toPath());
	}

	/**
	 * Reads the whole body at the URL, and try-with-resources closes the stream even when the read
	 * fails.
	 */
	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Sends the post; the finished screen goes away and its result reaches the list. */
	private void publish(NeighborhoodListInfoPublishActivity p) {
		p.findViewById(R.id.common_top_post_btn).performClick();
		// Photo upload and sending can take a while, so the test waits up to 20000 ms for the
		// screen to finish itself.
		idleUntil(p::isFinishing, 20000);
		// Under Robolectric, finishing alone does not run the remaining lifecycle, so the
		// controller destroys the screen before its result is handed back.
		mScreen.pause().stop().destroy();
		shadowOf(mList).receiveResult(mPublish.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}

	private NeighborhoodResultObject firstRowOnceReloaded(String title) {
		ListView list = mList.findViewById(R.id.common_list_view_show);
		// The list reloads after the result, and the new post, being newest, must come first.
		// Waiting on the title of row 0 avoids reading the old list.
		idleUntil(() -> rows(list).size() > 0 && title.equals(rows(list).get(0).sTitle), 10000);
		return rows(list).get(0);
	}

	@Test
	public void publishWithTwoPhotosShowsFirstWithBoth() throws Exception {
		login("13800000002");
		NeighborhoodListInfoPublishActivity p = openPublish("闲置书桌转让");
		// Two different colours give two photos with different bytes, so comparing them with
		// sImg[0] and sImg[1] also checks their order.
		byte[] one = addPhoto(p, 0xffcc3333), two = addPhoto(p, 0xff3333cc);
		publish(p);
		assertEquals(p.getString(R.string.Image_UpLaod_Image_Success), ShadowToast.getTextOfLatestToast());

		NeighborhoodResultObject first = firstRowOnceReloaded("闲置书桌转让");
		assertEquals("二手交易", first.sType_title);
		assertEquals("80", first.sPrice);
		assertEquals(2, first.sImg.length);
		assertArrayEquals(one, fetch(first.sImg[0]));
		assertArrayEquals(two, fetch(first.sImg[1]));
		Map<String, String> row = Server.state().find("linli", "title", "闲置书桌转让");
		// The stored row has uid 2 for 13800000002, cid 1 for the community, and catid 2 for 二手交易,
		// the category picked from the menu.
		assertEquals(Arrays.asList("2", "1", "2"), Arrays.asList(row.get("uid"), row.get("cid"), row.get("catid")));
		ListView list = mList.findViewById(R.id.common_list_view_show);
		// populateItems lays out the list's child views so that getChildAt(0) returns the first
		// row.
		shadowOf(list).populateItems();
		assertEquals("共 2 张", ((TextView) list.getChildAt(0).findViewById(R.id.neighborhood_listview_imgnum)).getText().toString());

		// another neighbour replies and praises; back on the list the counts have changed
		login("13800000001");
		list.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult read = shadowOf(mList).getNextStartedActivityForResult();
		NeighborhoodListInfoActivity info = launch(read.intent);
		idleUntil(() -> shown(info.findViewById(R.id.neighborhood_list_infoll)) && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		((EditText) info.findViewById(R.id.neighborhood_list_info_commentedittext)).setText("我要了");
		info.findViewById(R.id.neighborhood_list_info_comment).performClick();
		idleUntil(() -> "1".equals(((TextView) info.findViewById(R.id.neighborhood_list_info_reply)).getText().toString())
				&& !ShadowDialog.getLatestDialog().isShowing(), 10000);
		info.findViewById(R.id.neighborhood_list_info_praise_ll).performClick();
		idleUntil(() -> "+1".equals(((TextView) info.findViewById(R.id.neighborhood_list_info_praise)).getText().toString()), 10000);
		info.findViewById(R.id.common_top_back_btn).performClick();
		shadowOf(mList).receiveResult(read.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// Returning from the post reloads the list, and row 0 must then show one praise and one
		// reply.
		idleUntil(() -> "1".equals(firstRowOnceReloaded("闲置书桌转让").sPraise), 10000);
		assertEquals("1", rows(list).get(0).sReply);
	}

	@Test
	public void retryAfterAFailedSendPublishesWithThePhotos() throws Exception {
		login("13800000002");
		NeighborhoodListInfoPublishActivity p = openPublish("旧沙发送人");
		addPhoto(p, 0xff33cc33);
		addPhoto(p, 0xffcccc33);
		System.setProperty("http.proxyPort", "1"); // the network is down
		p.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(() -> p.getString(R.string.Common_Net_RequestTimeoutError).equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The failed send leaves the screen open with its form and photos, so the retry can send
		// the same post.
		assertFalse(p.isFinishing());

		System.setProperty("http.proxyPort", String.valueOf(mPort));
		publish(p);
		assertEquals(2, firstRowOnceReloaded("旧沙发送人").sImg.length);
		// Exactly one row exists, so the failed attempt stored nothing and the retry stored the
		// post once.
		assertEquals(1, Server.state().all("linli", "title", "旧沙发送人").size());
	}

	@Test
	public void publishingNeedsALogin() throws Exception {
		// With an empty login key the user counts as logged out, so the post button opens the
		// login screen instead of the menu.
		ManageData.mConfigObject.sLoginKey = "";
		chooseCommunity("1");
		mList = launch(NeighborhoodListActivity.class);
		mList.findViewById(R.id.common_top_post_btn).performClick();
		assertEquals(UserLoginActivity.class.getName(), shadowOf(mList).getNextStartedActivity().getComponent().getClassName());

		// a login the server no longer knows: 8011, and the app drops it
		login("13800000002");
		NeighborhoodListInfoPublishActivity p = openPublish("求购二手冰箱");
		// The key is replaced only after the screen has opened, so the rejection comes on send.
		ManageData.mConfigObject.sLoginKey = "expiredKey";
		p.findViewById(R.id.common_top_post_btn).performClick();
		// Sending fails on the expired key; the app clears the key, stores no post and leaves the
		// screen open.
		idleUntil(() -> "".equals(ManageData.mConfigObject.sLoginKey), 20000);
		assertNull(Server.state().find("linli", "title", "求购二手冰箱"));
		assertFalse(p.isFinishing());
	}
}
