package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.activity.mapshow.ShowOverlayActivity;
import com.sytanex.android.ui.activity.mapshow.ShowRouteActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The community page's links (dial, street view, map) and the route to a business. */
public class ComInfActivityTest extends AppTestBase {
	@Before
	public void community() {
		chooseCommunity();
		ManageData.mConfigObject.gpsCityId = "110100";
		ManageData.mConfigObject.sLongitude = "116.470";
		ManageData.mConfigObject.sLatitude = "39.996";
		ManageData.mConfigObject.save();
		locate();
	}

	@Test
	public void pageLinksDialAndOpenStreetViewAndMap() {
		ComInfActivity page = launch(ComInfActivity.class);
		// There are two WebViews: finishing the load in webview2 is what gets the community page
		// loaded into webview.
		WebView web = page.findViewById(R.id.webview), loading = page.findViewById(R.id.webview2);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(loading, shadowOf(loading).getLastLoadedUrl());
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.community.example/view/waphtml/area/index.html?client=android&id=1"));

		// The links are ::-separated key/value pairs after areaCall. Type 1 dials the phone value,
		// type 3 opens street view with coord_x and coord_y, and type 4 opens the overlay map.
		client.shouldOverrideUrlLoading(web, "sytanex://areaCall::state::1::type::1::phone::01064701234");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01064701234", dial.getDataString());

		client.shouldOverrideUrlLoading(web, "sytanex://areaCall::state::1::type::3::coord_x::116.470::coord_y::39.996");
		Intent street = nextStarted();
		assertEquals(CommonMapStreeView.class.getName(), street.getComponent().getClassName());
		assertEquals("116.470", street.getStringExtra("coord_x"));
		CommonMapStreeView view = launch(street);
		// Street view shows its noinfo view for these coordinates.
		idleUntil(() -> view.findViewById(R.id.noinfo).getVisibility() == View.VISIBLE, 3000);

		client.shouldOverrideUrlLoading(web, "sytanex://areaCall::state::1::type::4");
		Intent map = nextStarted();
		assertEquals(ShowOverlayActivity.class.getName(), map.getComponent().getClassName());
		BaiduMap baiduMap = ((MapView) launch(map).findViewById(R.id.common_tools_route_map)).getMap();
		// The map shows two markers, the second at the latitude saved in community().
		assertEquals(2, baiduMap.getMarkers().size());
		assertEquals(39.996, baiduMap.getMarkers().get(1).getPosition().latitude, 1e-9);
	}

	/** A business address opens the route of the chosen mode; each mode plans one from my position to the business, its step's instruction in the bubble; none, or no position, toasts. */
	@Test
	public void businessAddressOpensTheRoute() {
		ConvenientListObject item = new ConvenientListObject();
		item.sId = "1";
		// Only the id is set; the screen fetches the rest, which is why the test waits for the
		// address text.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConvenientShowActivity.class).putExtra("item", item);
		ConvenientShowActivity shop = Robolectric.buildActivity(ConvenientShowActivity.class, intent).setup().get();
		idleUntil(() -> "北京市朝阳区望京街12号".equals(((TextView) shop.findViewById(R.id.convenient_address)).getText().toString()), 10000);
		shop.findViewById(R.id.convenient_address_layout).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Chooser item 2 opens ShowRouteActivity, which starts in the walk mode, as its title
		// shows.
		shadowOf(chooser).clickOnItem(2);
		Intent next = nextStarted();
		assertEquals(ShowRouteActivity.class.getName(), next.getComponent().getClassName());
		ShowRouteActivity route = launch(next);
		assertEquals("步行路线", ((TextView) route.findViewById(R.id.common_top_title)).getText().toString());
		BaiduMap baiduMap = ((MapView) route.findViewById(R.id.common_tools_route_map)).getMap();
		int[] modes = { R.id.tools_route_walk, R.id.tools_route_drive, R.id.tools_route_transit };
		String[] how = { "步行", "驾车行驶", "乘车" };
		// Mode 0 is already walk, so only drive and transit are clicked.
		for (int i = 0; i < 3; i++) {
			if (i > 0) route.findViewById(modes[i]).performClick();
			idleUntil(() -> baiduMap.getPolylines().size() == 1, 5000);
			List<LatLng> way = baiduMap.getPolylines().get(0).getPoints();
			// Every mode's route runs from latitude 39.9087 to longitude 116.472, with start and
			// end markers. The first next-step centres the map on the start, and its bubble names
			// the mode and a count of metres.
			assertEquals(39.9087, way.get(0).latitude, 1e-9);
			assertEquals(116.472, way.get(way.size() - 1).longitude, 1e-9);
			assertEquals(2, baiduMap.getMarkers().size());
			route.findViewById(R.id.tools_route_next).performClick();
			assertEquals(39.9087, baiduMap.getMapStatus().target.latitude, 1e-9);
			String bubble = ((TextView) baiduMap.getInfoWindow().getView().findViewById(R.id.map_bubbleTitle)).getText().toString();
			assertTrue(bubble, bubble.matches("从起点" + how[i] + "\\d+米到达终点"));
		}

		// A position on the business's longitude, just by its latitude, makes walking find no
		// route. A toast shows, the map is cleared, and next-step then asks for a route to be
		// chosen.
		System.setProperty("baidu.location.lat", "39.995");
		System.setProperty("baidu.location.lng", "116.472");
		locate();
		route.findViewById(R.id.tools_route_walk).performClick();
		idleUntil(() -> route.getString(R.string.Lottery_Company_Info_Route_NoSearchLine).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(baiduMap.getPolylines().isEmpty() && baiduMap.getMarkers().isEmpty());
		route.findViewById(R.id.tools_route_next).performClick();
		assertEquals(route.getString(R.string.Lottery_Company_Info_Route_LineChoose), ShadowToast.getTextOfLatestToast());

		// Without the latitude property, the restarted location client yields no position, so
		// choosing drive shows the toast asking the user to refresh by hand.
		System.clearProperty("baidu.location.lat");
		((ApplicationUtil) RuntimeEnvironment.getApplication()).mLocationClient.start();
		idleUntil(() -> true, 0);
		route.findViewById(R.id.tools_route_drive).performClick();
		assertEquals(route.getString(R.string.Lottery_Company_Info_Route_Use_Handle_Resh), ShadowToast.getTextOfLatestToast());
	}
}
