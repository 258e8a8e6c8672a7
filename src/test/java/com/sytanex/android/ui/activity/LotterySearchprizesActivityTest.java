/*
 * Drives the lottery business search screens under Robolectric, using the launch, idle and
 * started-intent helpers inherited from AppTestBase. The first test walks the whole path: an area
 * button, then a keyword from the grid, then the result list, then the join screen that the result
 * screen's post button opens. The second test sends every HTTP request to a closed port and checks
 * that the resulting retries never hold the main looper for long. The third checks that destroying
 * the result screen stops its advert gallery from moving.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;

import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.data.object.LotteryBusinessObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;

public class LotterySearchprizesActivityTest extends AppTestBase {
	@Test
	public void searchByAreaAndKeywordThenApply() {
		LotteryBusinessInfoActivityTest.login(3);
		locate();
		HomeMainActivity home = launch(HomeMainActivity.class);
		// on a device getTabHost() is the layout's tab host; Robolectric's shadow gives a bare one
		HomeMainActivity.mTabHost = home.findViewById(android.R.id.tabhost);
		LotterySearchprizesActivity a = launch(LotterySearchprizesActivity.class);
		LinearLayout areas = a.findViewById(R.id.cat);
		// The area buttons arrive from the server, so the test polls for up to 10000 ms. Button 1
		// is 海淀区, so the click below picks the other area, which the result screen's title later
		// shows as 朝阳区.
		idleUntil(() -> areas.getChildCount() == 2, 10000);
		assertEquals("海淀区", ((Button) areas.getChildAt(1)).getText().toString());
		areas.getChildAt(0).performClick();
		GridView[] grid = new GridView[1];
		// The one-element array lets the lambda store the grid, because a lambda may only capture
		// effectively final locals. The grid is looked up again on each pass because it appears
		// only after the area click has loaded its keywords.
		idleUntil(() -> (grid[0] = a.findViewById(R.id.lottery_business_kws_group_gridview)) != null && grid[0].getAdapter().getCount() == 2, 10000);
		// The keyword order is not fixed, so the position of 干洗 is worked out from item 0: if item
		// 0 is 干洗, pos is 0, otherwise it is 1.
		int pos = "干洗".equals(((LotteryBusinessKwsObject) grid[0].getAdapter().getItem(0)).sName) ? 0 : 1;
		grid[0].performItemClick(null, pos, pos);

		LotteryShakedBusinessSearchActicity found = launch(nextStarted());
		ListView list = found.findViewById(R.id.lottery_business_kws_search_listview);
		idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals("2", ((LotteryBusinessObject) list.getAdapter().getItem(1)).cId);
		assertEquals("朝阳区", ((TextView) found.findViewById(R.id.common_top_title_community)).getText().toString());

		found.findViewById(R.id.common_top_post_btn).performClick();
		LotteryShaBusSeaJoinActicity j = launch(awaitStarted());
		assertEquals("招商部王经理 010-64700001", ((TextView) j.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void advertRetryKeepsTheScreenAnswering() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a port that refuses
		// connections. Pointing http.proxyPort at it makes every advert request fail.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			launch(LotteryShakedBusinessSearchActicity.class);
			long start = System.currentTimeMillis();
			// The looper is run for more than 3000 ms of wall time, and the call returns the
			// longest single pass. A retry that blocked the main thread for 1500 ms or more fails
			// the assert.
			long longest = idleUntilLongestPass(() -> System.currentTimeMillis() - start > 3000, 10000);
			assertTrue(longest + " ms", longest < 1500);
		} finally {
			// Setting the proxy back to the server's mPort lets later tests reach it again.
			System.setProperty("http.proxyPort", String.valueOf(mPort));
		}
	}

	@Test
	public void leavingStopsTheAdvertRotation() throws Exception {
		ActivityController<LotteryShakedBusinessSearchActicity> found = Robolectric.buildActivity(LotteryShakedBusinessSearchActicity.class).setup();
		ListView list = found.get().findViewById(R.id.lottery_business_kws_search_listview);
		// getView with a null convertView inflates a new row 0, and the gallery checked is the one
		// inside that row.
		Gallery adverts = list.getAdapter().getView(0, null, list).findViewById(R.id.advertgallery);
		idleUntil(() -> adverts.getAdapter() != null && adverts.getAdapter().getCount() == 2, 10000);
		found.pause().stop().destroy();
		// After the sleep, a zero-timeout idle runs whatever is pending once. If the rotation were
		// still scheduled, the gallery would have moved off position 0.
		Thread.sleep(5500);
		idleUntil(() -> true, 0);
		assertEquals(0, adverts.getSelectedItemPosition());
	}
}
