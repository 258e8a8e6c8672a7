/*
 * Walks the home page. The config gets a community and coordinates, and the activity is built step
 * by step so the URL loaded during creation can be read. onPageFinished is then called by hand,
 * and each square link type from 1 to 10 is sent through the page's WebViewClient. awaitStarted
 * returns the screen each link opens, and types 2, 4, 5, 6 and 10 get extra checks on their extras
 * or on the opened screen. The second test launches with no community chosen.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.OverlayItemObject;
import com.sytanex.android.tools.webview.CommonWebViewActivity;
import com.sytanex.android.ui.activity.mapshow.ShowOverlayActivity;
import com.sytanex.android.ui.activity.user.UserNeighborhoodActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The home square page and each of its link types. */
public class HomeActivityTest extends AppTestBase {
	@Test
	public void squareLinksOpenTheirScreens() {
		chooseCommunity();
		ManageData.mConfigObject.sLongitude = "116.470";
		ManageData.mConfigObject.sLatitude = "39.996";
		ManageData.mConfigObject.save();
		// Only create runs here, so the URL checked next is the one loaded while creating.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).create();
		String url = shadowOf(HomeActivity.mWebView).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.neighborhood-portal.example/view/waphtml/index/index.html?client=android"));
		home.start().postCreate(null).resume().visible();
		WebViewClient client = shadowOf(HomeActivity.mWebView).getWebViewClient();
		// The page-finished callback is called by hand; the init script load awaited next follows
		// from it.
		client.onPageFinished(HomeActivity.mWebView, url);
		idleUntil(() -> shadowOf(HomeActivity.mWebView).getLastLoadedUrl().startsWith("javascript:index_obj.init(1,"), 5000);

		// Indexed by link type, with index 0 unused; types 4 and 10 both open the web view screen.
		Class<?>[] screens = { null, ComInfActivity.class, UserNeighborhoodActivity.class, ManagementActivity.class,
				CommonWebViewActivity.class, ConvenientListActivity.class, ShowOverlayActivity.class, StoreActivity.class,
				LotteryActivity.class, NeighborhoodListActivity.class, CommonWebViewActivity.class };
		for (int type = 1; type <= 10; type++) {
			client.shouldOverrideUrlLoading(HomeActivity.mWebView, "sytanex://homeSquared::state::1::type::" + type);
			Intent next = awaitStarted();
			assertEquals("type " + type, screens[type].getName(), next.getComponent().getClassName());
			// Type 2 passes the chosen community's id, 1, as mXid.
			if (type == 2) assertEquals("1", next.getStringExtra("mXid"));
			if (type == 4) assertTrue(next.getStringExtra("url").contains("/tool/index?city="));
			if (type == 10) {
				// The notice URL carries the city id and the community id.
				assertTrue(next.getStringExtra("url").contains("cityid=110100&cid=1"));
				CommonWebViewActivity notice = launch(next);
				// The opened web view must load that URL unchanged.
				assertEquals(next.getStringExtra("url"), shadowOf((WebView) notice.findViewById(R.id.web_browser)).getLastLoadedUrl());
				assertEquals("小区通知", ((TextView) notice.findViewById(R.id.common_top_title)).getText().toString());
			}
			if (type == 5) assertFalse(((ArrayList<?>) next.getSerializableExtra("data")).isEmpty());
			if (type == 6) {
				// The first overlay is the user's position and the last is the community.
				ArrayList<?> items = (ArrayList<?>) next.getSerializableExtra("mOverlayList");
				assertEquals("我的位置", ((OverlayItemObject) items.get(0)).sTitle);
				assertEquals("阳光花园", ((OverlayItemObject) items.get(items.size() - 1)).sTitle);
				BaiduMap map = ((MapView) launch(next).findViewById(R.id.common_tools_route_map)).getMap();
				// There is one marker per overlay item; clicking the last one shows its title in
				// the info window.
				assertEquals(items.size(), map.getMarkers().size());
				map.clickMarker(map.getMarkers().get(items.size() - 1));
				assertEquals("阳光花园", ((TextView) map.getInfoWindow().getView().findViewById(R.id.map_bubbleTitle)).getText().toString());
			}
		}
	}

	/** Opened before any community is chosen, the home page shows instead of crashing. */
	@Test
	public void opensWithNoCommunityChosen() {
		HomeActivity home = launch(HomeActivity.class);
		assertFalse(home.isFinishing());
	}
}
