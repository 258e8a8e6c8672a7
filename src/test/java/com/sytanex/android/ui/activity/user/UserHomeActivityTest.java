/*
 * Tests the user centre. The header must show the profile, score, community and unread count from
 * server data, and each menu row must open its page carrying the login key. It also checks that
 * daily chances can be claimed once, that a new avatar is uploaded, and that a community switch
 * updates both the server and the local config. loadedUrl reads the last URL a WebView was asked
 * to load through Robolectric's shadow, so pages are checked by URL without rendering. Screens
 * started for a result are read back from the home activity's shadow.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.Server;

public class UserHomeActivityTest extends UserTestBase {
	/**
	 * Returns only the most recent URL, so it must be read after the page's own load calls.
	 */
	private static String loadedUrl(Activity a, int id) {
		return shadowOf((WebView) a.findViewById(id)).getLastLoadedUrl();
	}

	@Test
	public void centreShowsTheProfileUnreadCountAndOpensItsPages() {
		UserHomeActivity home = openCentre("13800000001");
		String key = ManageData.mConfigObject.sLoginKey;
		assertEquals("邻居小王", text(home, R.id.user_home_head_username));
		Map<String, String> u = user("13800000001");
		assertEquals(u.get("score"), text(home, R.id.user_home_head_integral));
		assertEquals(Server.state().byId("community", u.get("cid")).get("title"), text(home, R.id.user_home_community_string));
		// Opening the centre must also copy the community id and phone into the shared config.
		assertEquals(u.get("cid"), ManageData.mConfigObject.myCommunityId);
		assertEquals("13800000001", ManageData.mConfigObject.myMoblie);
		idleUntil(() -> home.findViewById(R.id.user_home_notice_pop).getVisibility() == View.VISIBLE, 10000);
		// The badge becomes visible once the unread count loads, and must show a positive number.
		assertTrue(Integer.parseInt(text(home, R.id.user_home_notice_pop)) > 0);

		home.findViewById(R.id.common_top_post_btn).performClick();
		UserInfoActivity info = launch(shadowOf(home).getNextStartedActivityForResult().intent);
		assertTrue(loadedUrl(info, R.id.web_browser).contains("loginkey=" + key));

		home.findViewById(R.id.user_home_content_pasrevisell).performClick();
		WebViewActivity pwd = launch(shadowOf(home).getNextStartedActivityForResult().intent);
		assertTrue(loadedUrl(pwd, R.id.web_browser).startsWith("https://www.neighbor-app.example/client/edit_pwd?loginkey=" + key));

		home.findViewById(R.id.user_orderlistll).performClick();
		UserOrdListActivity orders = launch(nextStarted());
		WebView page = (WebView) orders.findViewById(R.id.webview);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// onPageFinished is called by hand for the second WebView; after it the main WebView must
		// hold the order list URL with the login key.
		client.onPageFinished((WebView) orders.findViewById(R.id.webview2), loadedUrl(orders, R.id.webview2));
		assertTrue(loadedUrl(orders, R.id.webview).contains("user/order/index.html?client=android&loginkey=" + key));
		// A link in this scheme must be turned into an order detail screen, with the id taken from
		// the pairs after the action; here it is 7.
		client.shouldOverrideUrlLoading(page, "sytanex://orderDetail::state::1::id::7");
		Intent detail = shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals(UserOrdInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(7, detail.getIntExtra("id", -1));

		home.findViewById(R.id.user_home_content_invitll).performClick();
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The invite row goes straight to an SMS compose Intent.
		assertTrue(sms.getStringExtra("sms_body").contains("邀请你"));
	}

	@Test
	public void todaysChancesAreClaimedOnce() {
		UserHomeActivity home = openCentre("13800000002");
		int before = Integer.parseInt(user("13800000002").get("rock_num"));
		home.findViewById(R.id.user_home_getlotterynum).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		int daily = Integer.parseInt(Server.state().config("daily_chances"));
		// daily_chances is how many chances one claim gives; both the toast and rock_num reflect
		// it.
		assertEquals("本次领取到" + daily + "次机会", ShadowToast.getTextOfLatestToast());
		assertEquals(before + daily, Integer.parseInt(user("13800000002").get("rock_num")));

		UserHomeActivity again = openCentre("13800000002");
		again.findViewById(R.id.user_home_getlotterynum).performClick();
		// A second claim the same day is refused and leaves rock_num unchanged.
		assertEquals("今天已经领取过", ShadowToast.getTextOfLatestToast());
		assertEquals(before + daily, Integer.parseInt(user("13800000002").get("rock_num")));
	}

	@Test
	public void avatarTakenCroppedAndFilteredBecomesTheHead() throws Exception {
		UserHomeActivity home = openCentre("13800000001");
		String oldHead = user("13800000001").get("head");
		home.findViewById(R.id.user_home_head_userimg).performClick();
		pickPhoto(home, 0xff3366cc);
		// The wait ends when the user's head field changes from the value read before the pick.
		idleUntil(() -> !oldHead.equals(user("13800000001").get("head")), 10000);
		String head = user("13800000001").get("head");
		assertTrue(head.startsWith(Server.IMG_HOST + "/upload/"));
		// The file named at the end of the new head URL must exist, non-empty, in the server's
		// upload directory.
		assertTrue(new File(Server.UPLOAD_DIR, head.substring(head.lastIndexOf('/') + 1)).length() > 0);
	}

	@Test
	public void communitySwitchJoinsTheChosenOne() {
		UserHomeActivity home = openCentre("13800000001");
		home.findViewById(R.id.user_home_content_community).performClick();
		IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
		// The picker is told this is a community change through the changecommunity extra.
		assertEquals("yes", pick.intent.getStringExtra("changecommunity"));
		Map<String, String> c = Server.state().byId("community", "2");
		// The picker's result is simulated with community 2's title and id.
		shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra("communityName", c.get("title")).putExtra("communityId", c.get("id")));
		idleUntil(() -> c.get("title").equals(text(home, R.id.user_home_community_string)), 10000);
		assertEquals("2", user("13800000001").get("cid"));
		assertEquals("2", ManageData.mConfigObject.myCommunityId);
	}
}
