/*
 * Logs in the first phone and checks that the notice list shows the unread neighbour message with
 * its sender, text and time, and that tapping it starts a screen whose item is that neighbour
 * (cUid 2). Switching to the system tab lists the welcome notice and marks message 2 read on the
 * server.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.widget.ListView;
import android.widget.RadioButton;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;

import server.Server;

public class UserNoticeActivityTest extends UserTestBase {
	/** Unread neighbour messages, then system notices (marked read once listed). */
	@Test
	public void readsNotices() {
		login("13800000001");
		UserNoticeActivity a = launch(UserNoticeActivity.class);
		idleUntil(() -> text(a).contains("楼上李姐"), 10000);
		assertTrue(text(a).contains("你好，婴儿车还在吗？"));
		assertTrue(showsTime(a));
		ListView lv = a.findViewById(R.id.common_list_view_show);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertEquals("2", ((com.sytanex.android.data.object.UserNeighborhoodObject) nextStarted().getSerializableExtra("item")).cUid);

		((RadioButton) a.findViewById(R.id.user_notice_radiogroup_5)).setChecked(true);
		idleUntil(() -> text(a).contains("欢迎加入阳光花园邻里圈！"), 10000);
		assertEquals("1", Server.state().byId("message", "2").get("read"));
	}
}
