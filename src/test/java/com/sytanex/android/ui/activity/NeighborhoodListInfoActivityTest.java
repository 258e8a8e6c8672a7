/*
 * Opens posts through the posts tab, as a user would, and checks the detail screen against the
 * server state. The checks cover the seeded content, the view counter, replying with paging,
 * praise and its withdrawal, and following and unfollowing. The rules checked are that the server
 * refuses a second praise and that the follow button is hidden on the user's own post.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.sytanex.android.data.object.NeighborhoodReplyResultObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Server;

/** Read a post with its replies; reply, praise and withdraw, concern and unconcern, and their rules. */
public class NeighborhoodListInfoActivityTest extends NeighborhoodTestBase {
	/** Opens a post of community 1 from the posts tab, as a tap on its row does. */
	private NeighborhoodListInfoActivity openPost(String title) {
		chooseCommunity("1");
		NeighborhoodListActivity a = launch(NeighborhoodListActivity.class);
		ListView list = a.findViewById(R.id.common_list_view_show);
		idleUntil(() -> titles(list).contains(title), 10000);
		int pos = titles(list).indexOf(title);
		list.performItemClick(null, pos, pos);
		NeighborhoodListInfoActivity info = launch(shadowOf(a).getNextStartedActivityForResult().intent);
		// Both the content and the closed loading dialog are waited for, so later taps are never
		// made while the first load is still running.
		idleUntil(() -> shown(info.findViewById(R.id.neighborhood_list_infoll)) && !ShadowDialog.getLatestDialog().isShowing(), 10000);
		return info;
	}

	/**
	 * Only reply items are counted, so any other kind of item the adapter holds is left out.
	 */
	private static int replies(NeighborhoodListInfoActivity info) {
		ListView lv = info.findViewById(R.id.neighborhood__list_info_listview);
		int n = 0;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if (lv.getAdapter().getItem(i) instanceof NeighborhoodReplyResultObject) n++;
		return n;
	}

	@Test
	public void readAPostWithPhotosAndReplies() {
		// The count is read before the post is opened, so the test can check that it rose by
		// exactly one.
		String views = Server.state().byId("linli", "2").get("view");
		NeighborhoodListInfoActivity info = openPost("出售九成新婴儿车");
		idleUntil(() -> replies(info) == 1, 10000);
		assertEquals("出售九成新婴儿车", text(info, R.id.neighborhood_list_info_title));
		assertEquals("邻居小王", text(info, R.id.neighborhood_list_info_nickname));
		assertEquals("(共 2 张，更多点击放大)", text(info, R.id.neighborhood_list_info_imgnum));
		assertEquals("+1", text(info, R.id.neighborhood_list_info_praise));
		assertEquals("1", text(info, R.id.neighborhood_list_info_reply));
		assertTrue(shown(info.findViewById(R.id.neighborhood_list_info_valuell)));
		assertEquals(Integer.parseInt(views) + 1, Integer.parseInt(Server.state().byId("linli", "2").get("view")));
	}

	@Test
	public void replyPraiseWithdrawAndUnconcern() {
		login("13800000001");
		NeighborhoodListInfoActivity info = openPost("谁家有梯子借用一下");
		// ten neighbours reply meanwhile, so with the user's reply there are two pages
		for (int i = 0; i < 10; i++) Server.state().insert("reply", "linli_id", "1", "uid", "2", "content", "有" + i, "time", "1");

		((EditText) info.findViewById(R.id.neighborhood_list_info_commentedittext)).setText("我有，来拿吧");
		info.findViewById(R.id.neighborhood_list_info_comment).performClick();
		// One page holds 10 replies, while the counter shows 11: the ten inserted replies plus the
		// user's own. The eleventh appears only after more is tapped.
		idleUntil(() -> replies(info) == 10, 10000);
		assertEquals("11", text(info, R.id.neighborhood_list_info_reply));
		// The logged-in user here is uid 1, which the follow check below also relies on.
		assertEquals("我有，来拿吧", Server.state().find("reply", "uid", "1").get("content"));
		info.findViewById(R.id.common_more_btn).performClick();
		idleUntil(() -> replies(info) == 11, 10000);

		// a praise reloads from page 1, and "more" shows again
		info.findViewById(R.id.neighborhood_list_info_praise_ll).performClick();
		idleUntil(() -> "+1".equals(text(info, R.id.neighborhood_list_info_praise)), 10000);
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// After the praise the replies reload, so the test first waits for any rows and then
		// expects exactly one page of 10. The more button shows because 11 exist.
		idleUntil(() -> replies(info) > 0, 10000);
		assertEquals(10, replies(info));
		assertTrue(shown(info.findViewById(R.id.common_more_btn)));
		info.findViewById(R.id.neighborhood_list_info_praise_ll).performClick();
		idleUntil(() -> "+0".equals(text(info, R.id.neighborhood_list_info_praise)), 10000);
		assertEquals("取消赞成功", ShadowToast.getTextOfLatestToast());

		// seeded: user 1 follows post 1; the top button withdraws, then follows again
		info.findViewById(R.id.common_top_post_btn).performClick();
		// Post 1 is seeded as followed by user 1, so the first tap withdraws the follow and
		// deletes the server row.
		idleUntil(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(Server.state().find("concern", "linli_id", "1"));
		info.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("1", Server.state().find("concern", "linli_id", "1").get("uid"));
	}

	@Test
	public void praisingTwiceIsRefused() {
		login("13800000002");
		// Both screens are opened before any praise, so the stale one still offers praise after
		// the other screen has praised.
		NeighborhoodListInfoActivity stale = openPost("周末拼车去机场");
		NeighborhoodListInfoActivity other = openPost("周末拼车去机场");
		other.findViewById(R.id.neighborhood_list_info_praise_ll).performClick();
		idleUntil(() -> "+1".equals(text(other, R.id.neighborhood_list_info_praise)), 10000);

		stale.findViewById(R.id.neighborhood_list_info_praise_ll).performClick();
		idleUntil(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The server keeps a single praise row for post 4, which shows the refused second praise
		// stored nothing.
		assertEquals(1, Server.state().all("praise", "linli_id", "4").size());
	}

	@Test
	public void ownPostCannotBeFollowed() {
		login("13800000001");
		NeighborhoodListInfoActivity info = openPost("出售九成新婴儿车");
		// The post opened here belongs to user 1, so its follow button is hidden.
		assertFalse(shown(info.findViewById(R.id.common_top_post_btn)));
	}
}
