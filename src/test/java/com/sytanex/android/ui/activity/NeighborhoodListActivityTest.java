/*
 * The helper open() sets the chosen community before the launch. Each test then checks a different
 * behaviour of the posts tab: ordering and filters, paging after a post is read, the empty-state
 * prompt, and the reload after logging in. Screens opened for a result are launched by hand from
 * the recorded intent. Their result is handed back with receiveResult, because Robolectric does
 * not carry results between activities.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;

import server.Server;

/** The posts tab of the chosen community, its category and time filters and its paging. */
public class NeighborhoodListActivityTest extends NeighborhoodTestBase {
	private NeighborhoodListActivity open(String cid) {
		// The tab reads the chosen community when it starts, so the community must be chosen
		// before the launch.
		chooseCommunity(cid);
		return launch(NeighborhoodListActivity.class);
	}

	@Test
	public void browseNewestFirstThenNarrowByTimeAndCategory() {
		NeighborhoodListActivity a = open("1");
		ListView list = a.findViewById(R.id.common_list_view_show);
		// Community 1 is seeded with four posts, listed newest first.
		idleUntil(() -> rows(list).size() == 4, 10000);
		assertEquals(Arrays.asList("谁家有梯子借用一下", "出售九成新婴儿车", "两居室出租", "周末拼车去机场"), titles(list));
		assertEquals(2, rows(list).get(1).sImg.length);
		assertEquals("", rows(list).get(0).sImg[0]);

		a.findViewById(R.id.neighborhood_time).performClick();
		pickPopup(2); // < 三小时
		idleUntil(() -> titles(list).equals(Arrays.asList("谁家有梯子借用一下", "出售九成新婴儿车")), 10000);

		a.findViewById(R.id.neighborhood_category).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		NeighborhoodActivity cats = launch(pick.intent);
		GridView grid = cats.findViewById(R.id.neighborhood_gridview);
		// The category screen loads its four categories from the server before any tap is made.
		idleUntil(() -> grid.getAdapter().getCount() == 4, 10000);
		grid.performItemClick(null, 1, 1); // 二手交易
		shadowOf(a).receiveResult(pick.intent, shadowOf(cats).getResultCode(), shadowOf(cats).getResultIntent());
		idleUntil(() -> titles(list).equals(Arrays.asList("出售九成新婴儿车")), 10000);
		assertEquals("二手交易", ((android.widget.Button) a.findViewById(R.id.neighborhood_category)).getText().toString());
	}

	@Test
	public void moreAfterReturningFromAPostAsksForTheNextPage() {
		// The 25 posts are i minutes old each, so 帖子1 is the newest, and 25 posts make pages of
		// 10, 10 and 5.
		for (int i = 1; i <= 25; i++)
			Server.state().insert("linli", "uid", "1", "cid", "3", "catid", "1", "title", "帖子" + i, "content", "内容" + i,
					"time", String.valueOf(System.currentTimeMillis() / 1000 - i * 60), "state", "0");
		NeighborhoodListActivity a = open("3");
		ListView list = a.findViewById(R.id.common_list_view_show);
		idleUntil(() -> rows(list).size() == 10, 10000);

		list.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult read = shadowOf(a).getNextStartedActivityForResult();
		NeighborhoodListInfoActivity info = launch(read.intent);
		idleUntil(() -> shown(info.findViewById(R.id.neighborhood_list_infoll)), 10000);
		info.findViewById(R.id.common_top_back_btn).performClick();
		shadowOf(a).receiveResult(read.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		// Coming back from the post takes the list from 10 rows to 20, so the return itself loads
		// the next page.
		idleUntil(() -> rows(list).size() == 20, 10000);

		a.findViewById(R.id.common_more_btn).performClick();
		idleUntil(() -> rows(list).size() >= 25, 10000);
		// There are 25 distinct titles and exactly 25 rows. That shows no page was loaded twice
		// and none was skipped.
		assertEquals(25, new HashSet<String>(titles(list)).size());
		assertEquals(25, rows(list).size());
	}

	@Test
	public void aCommunityWithoutPostsShowsThePublishPrompt() {
		// Community 2 has no seeded posts, so the tab shows its publish prompt instead of the
		// list.
		NeighborhoodListActivity a = open("2");
		idleUntil(() -> shown(a.findViewById(R.id.neighborhood_nothing)), 10000);
		assertFalse(shown(a.findViewById(R.id.common_list_view_show)));
	}

	/** After logging in from the publish button the list is reloaded from its first page. */
	@Test
	public void loginFromPublishReloadsTheFirstPage() {
		NeighborhoodListActivity a = open("1");
		ListView list = a.findViewById(R.id.common_list_view_show);
		idleUntil(() -> rows(list).size() == 4, 10000);
		a.findViewById(R.id.common_top_post_btn).performClick();
		// forResult returns the recorded start of the login screen. The result carries isRefresh
		// true, as a successful login would.
		shadowOf(a).receiveResult(forResult(a, UserLoginActivity.class.getName()), Activity.RESULT_OK, new Intent().putExtra("isRefresh", true));
		// The count is 4 again rather than 8, so the list was reloaded from page 1 and not
		// appended to.
		idleUntil(() -> rows(list).size() == 4, 10000);
	}
}
