/*
 * Tests the business detail screen opened from the directory list: its product grid, title,
 * category labels, collect toggle, phone link and pay link. collected() reads the test server's
 * collect table directly, so each toggle is checked on the server and not only by its toast. The
 * second test opens another detail while the first is open and checks that the first grid is
 * unchanged.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.adapter.UserConBusAdapter;
import com.sytanex.android.ui.activity.user.UserConBusActivity;
import com.sytanex.android.ui.activity.user.UserConsumptionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class ConvenientShowActivityTest extends DirectoryTestBase {
	private static boolean collected() {
		// True when any collect row of user 1 has bid 1, the business collected from row 0 below.
		return Server.state().all("collect", "uid", "1").stream().anyMatch(c -> "1".equals(c.get("bid")));
	}

	/** A business opened from the directory shows its products; collecting toggles, and a collected one is in the followed list. */
	@Test
	public void detailShowsProductsAndCollectToggles() {
		// Collecting needs a logged-in user; key 1 matches the uid queried in collected().
		loginWithKey("1");
		ConvenientListActivity tab = launch(ConvenientListActivity.class);
		ListView list = tab.findViewById(R.id.common_list_view_show);
		idleUntil(() -> list.getAdapter().getCount() > 3, 10000);
		list.performItemClick(null, 0, 0);
		ConvenientShowActivity a = launch(nextStarted());
		GridView products = a.findViewById(R.id.convenient_show_product_gridview);
		idleUntil(() -> products.getAdapter().getCount() == 2, 10000);
		assertEquals("阳光便利店", ((TextView) a.findViewById(R.id.convenient_title)).getText().toString());
		assertEquals(3, ((LinearLayout) a.findViewById(R.id.convenient_cat)).getChildCount());

		a.findViewById(R.id.common_top_post_btn).performClick();
		// The first press collects; after the toast, the server row exists.
		idleUntil(() -> "关注成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertTrue(collected());
		UserConBusActivity followed = launch(UserConBusActivity.class);
		// Reads the adapter's static list, which must hold two followed businesses with this one
		// first.
		idleUntil(() -> UserConBusAdapter.mUserConBusObjects != null && UserConBusAdapter.mUserConBusObjects.size() == 2, 10000);
		assertEquals("阳光便利店", UserConBusAdapter.mUserConBusObjects.get(0).sTitle);
		// Finished so the followed screen does not stay open while the detail is used again.
		followed.finish();

		// A second press removes the collect row.
		a.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertFalse(collected());

		a.findViewById(R.id.convenient_phone).performClick();
		assertEquals("tel:010-64709999", shadowOf(a).getNextStartedActivity().getDataString());
		a.findViewById(R.id.convenient_consumption_layout).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(UserConsumptionActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen receives the business account as the Account extra.
		assertEquals("13900000001", pay.getStringExtra("Account"));
	}

	/** A second business opened while the first is still open leaves the first one's products. */
	@Test
	public void secondBusinessLeavesTheFirstOnesProducts() {
		ConvenientListActivity tab = launch(ConvenientListActivity.class);
		ListView list = tab.findViewById(R.id.common_list_view_show);
		idleUntil(() -> list.getAdapter().getCount() > 3, 10000);
		list.performItemClick(null, 0, 0);
		ConvenientShowActivity a = launch(nextStarted());
		GridView products = a.findViewById(R.id.convenient_show_product_gridview);
		idleUntil(() -> products.getAdapter().getCount() == 2, 10000);
		// Row 1 starts a second detail screen; the first one's grid must still hold its two
		// products.
		list.performItemClick(null, 1, 1);
		launch(nextStarted());
		assertEquals(2, products.getAdapter().getCount());
	}
}
