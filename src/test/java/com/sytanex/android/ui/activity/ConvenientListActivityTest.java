/*
 * Checks the business directory list. titles() turns the visible rows into a comma-ended string,
 * and each test compares that string after a filter changes. Filters come from the distance popup,
 * picked with choosePopup, and from the trade grid. The grid runs as its own activity, and its
 * result intent is handed back by hand with receiveResult. The service-station popup is read
 * through the activity's popupWindow field.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.object.ConvenientListObject;

import org.junit.Test;

public class ConvenientListActivityTest extends DirectoryTestBase {
	/**
	 * Counts adapter rows minus footer rows, so a footer never reaches the cast; two rows give
	 * "A,B," with a trailing comma.
	 */
	private static String titles(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) sb.append(((ConvenientListObject) list.getItemAtPosition(i)).sTitle).append(',');
		return sb.toString();
	}

	/** From home square 5: nearest first; a distance and a trade narrow the list; nothing left shows the no-info text. */
	@Test
	public void listsNearestFirstNarrowedByDistanceAndTrade() {
		HomeActivity home = launch(HomeActivity.class);
		WebView homeWeb = home.findViewById(R.id.webview);
		// Square type 5 on the home page is the route into this list; the other tests launch the
		// list activity directly.
		shadowOf(homeWeb).getWebViewClient().shouldOverrideUrlLoading(homeWeb, "sytanex://homeSquared::state::1::type::5");
		ConvenientListActivity a = started(ConvenientListActivity.class);
		ListView list = a.findViewById(R.id.common_list_view_show);
		idleUntil(() -> list.getAdapter().getCount() > 3, 10000);
		assertEquals("阳光便利店,望京洗衣店,望京家电维修,", titles(list));

		a.findViewById(R.id.conventent_distance_button).performClick();
		choosePopup("<1千米");
		// Each filter result is read only once the list is visible, since the titles are taken
		// from it.
		idleUntil(() -> list.getVisibility() == View.VISIBLE, 10000);
		assertEquals("阳光便利店,望京洗衣店,", titles(list));

		a.findViewById(R.id.conventent_cat_button).performClick();
		// The same for-result intent launches the trade grid and later carries its result back.
		Intent forTrade = shadowOf(a).getNextStartedActivityForResult().intent;
		ConvenientActivity trades = launch(forTrade);
		GridView grid = trades.findViewById(R.id.convenient_gridview);
		idleUntil(() -> grid.getAdapter().getCount() == 4, 10000);
		grid.performItemClick(null, 0, 0);
		// With the distance still under 1 km, trade 0 leaves one business.
		shadowOf(a).receiveResult(forTrade, Activity.RESULT_OK, shadowOf(trades).getResultIntent());
		idleUntil(() -> list.getVisibility() == View.VISIBLE, 10000);
		assertEquals("阳光便利店,", titles(list));

		// The distance filter still applies, so trade 3 leaves nothing: the no-info text shows and
		// the list is GONE.
		grid.performItemClick(null, 3, 3);
		shadowOf(a).receiveResult(forTrade, Activity.RESULT_OK, shadowOf(trades).getResultIntent());
		TextView noInfo = a.findViewById(R.id.common_list_view_no_info);
		idleUntil(() -> noInfo.getVisibility() == View.VISIBLE, 10000);
		assertEquals(View.GONE, list.getVisibility());
	}

	/** The service-station contact of the community in a popup whose Call dials it. */
	@Test
	public void serviceStationContactCalls() {
		ConvenientListActivity a = launch(ConvenientListActivity.class);
		a.findViewById(R.id.common_top_post_btn).performClick();
		// The field stays null until the popup is built, so the wait polls it.
		idleUntil(() -> a.popupWindow != null, 10000);
		View pop = a.popupWindow.getContentView();
		assertEquals("张师傅", ((TextView) pop.findViewById(R.id.convenient_list_join_name)).getText().toString());
		pop.findViewById(R.id.convenient_list_join_call).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the station phone as a tel: URI.
		assertEquals("tel:010-64701234", dial.getDataString());
	}

	/** A distance chosen while the page of the one before still loads lists only what that distance allows. */
	@Test
	public void distanceChosenWhileLoadingNarrowsTheList() {
		ConvenientListActivity a = launch(ConvenientListActivity.class);
		ListView list = a.findViewById(R.id.common_list_view_show);
		idleUntil(() -> list.getAdapter().getCount() > 3, 10000);
		a.findViewById(R.id.conventent_distance_button).performClick();
		choosePopup("不限");
		a.findViewById(R.id.conventent_distance_button).performClick();
		// There is no wait between the two choices, so the unrestricted page may still be loading;
		// the list must end with only the under-1-km result.
		choosePopup("<1千米");
		idleUntil(() -> list.getVisibility() == View.VISIBLE, 10000);
		assertEquals("阳光便利店,望京洗衣店,", titles(list));
	}
}
