package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;

public class StoreActivityTest extends DirectoryTestBase {
	/**
	 * Asset URL of the loading page; signalling its finish is what lets each screen load its real
	 * page.
	 */
	private static final String LOADING = "file:///android_asset/Public/loading.html";

	/** Lets the loading page (and, where the screen loads it twice, its second copy) finish; returns the real page's URL. */
	private static String finishLoading(Activity a) {
		WebView web = a.findViewById(R.id.webview), web2 = a.findViewById(R.id.webview2);
		// The client of webview2 is used to signal the finish for both views.
		WebViewClient client = shadowOf(web2).getWebViewClient();
		client.onPageFinished(web2, LOADING);
		// When webview itself still shows the loading page, its finish is signalled too; otherwise
		// only webview2's is.
		if (LOADING.equals(shadowOf(web).getLastLoadedUrl())) client.onPageFinished(web, LOADING);
		return shadowOf(web).getLastLoadedUrl();
	}

	/** From home square 7: the page of the chosen community, the price filter from the store's categories, its links to a product, an order and the dialer. */
	@Test
	public void storeLinksOpenInfoAndOrderWithTheId() {
		HomeActivity home = launch(HomeActivity.class);
		WebView homeWeb = home.findViewById(R.id.webview);
		// The link encodes state 1 and type 7; the client is called directly, as a tap in the page
		// would call it.
		shadowOf(homeWeb).getWebViewClient().shouldOverrideUrlLoading(homeWeb, "sytanex://homeSquared::state::1::type::7");
		// Home may start other screens first, so started intents are taken one by one until
		// StoreActivity's appears.
		Intent open = nextStarted();
		while (!StoreActivity.class.getName().equals(open.getComponent().getClassName())) open = nextStarted();
		StoreActivity store = launch(open);
		WebView web = store.findViewById(R.id.webview);
		// The loading page must be in webview2 before finishLoading can signal its finish.
		idleUntil(() -> LOADING.equals(shadowOf((WebView) store.findViewById(R.id.webview2)).getLastLoadedUrl()), 10000);
		String page = finishLoading(store);
		assertTrue(page, page.contains("shop/index.html?client=android&type=-1&city=110100&price=-1&community_id=1"));

		store.findViewById(R.id.store_price).performClick();
		choosePopup("家居日用");
		// Choosing the category sends the filter to the page as a script call, here with category
		// 2 and price -1.
		assertEquals("javascript:shop_obj.init2('2','-1')", shadowOf(web).getLastLoadedUrl());

		WebViewClient links = shadowOf(web).getWebViewClient();
		// links is kept so that the order link later goes through the same client.
		links.shouldOverrideUrlLoading(web, "sytanex://shopShow::state::1::id::12");
		StoreInfoActivity info = launch(shadowOf(store).getNextStartedActivity());
		assertTrue(finishLoading(info).contains("shop_info_v2.html?client=android&id=12&city=110100"));
		WebView infoWeb = info.findViewById(R.id.webview);
		shadowOf(infoWeb).getWebViewClient().shouldOverrideUrlLoading(infoWeb, "sytanex://shopPhone::state::1::phone::010-64700000");
		assertEquals("tel:010-64700000", shadowOf(info).getNextStartedActivity().getDataString());

		links.shouldOverrideUrlLoading(web, "sytanex://shopOrder::state::1::id::12");
		StoreOrderActivity order = launch(shadowOf(store).getNextStartedActivity());
		assertTrue(finishLoading(order).contains("order_v2.html?client=android&id=12&"));
	}
}
