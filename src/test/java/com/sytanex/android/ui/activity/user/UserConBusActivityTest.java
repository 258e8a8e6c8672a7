/*
 * Checks the followed-businesses list. One row is unfollowed through its context menu, then the
 * whole list is cleared through the title button after confirmation. A long press on the extra row
 * at position -1 must leave the data untouched. Between the first two steps a follow is recreated
 * by running the app's follow runnable on a thread, because the first step left user 1 with no
 * collect row.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.Menu;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.runnable.ConvenientConcernRunnable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.Server;

public class UserConBusActivityTest extends UserTestBase {
	/** A followed business is unfollowed from its row's menu; the list is cleared from the title button. */
	@Test
	public void removesFollowedBusinesses() {
		login("13800000001");
		UserConBusActivity a = launch(UserConBusActivity.class);
		idleUntil(() -> text(a).contains("望京洗衣店"), 10000);
		contextMenu(a, 0, Menu.FIRST + 1);
		idleUntil(() -> !text(a).contains("望京洗衣店"), 10000);
		assertNull(Server.state().find("collect", "uid", "1"));

		boolean[] done = new boolean[1];
		// mCid 1 with mType 0 is the follow request made here with the current login key; the
		// callback only flips a flag that the wait reads.
		ConvenientConcernRunnable follow = new ConvenientConcernRunnable(msg -> done[0] = true);
		follow.mCid = 1;
		follow.mType = 0;
		follow.mLoginkey = ManageData.mConfigObject.sLoginKey;
		new Thread(follow).start();
		idleUntil(() -> done[0], 10000);
		UserConBusActivity again = launch(UserConBusActivity.class);
		idleUntil(() -> text(again).contains("阳光便利店"), 10000);
		again.findViewById(R.id.common_top_post_btn).performClick();
		// The clear button asks first, and only the positive button goes on to remove the follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> Server.state().find("collect", "uid", "1") == null && !text(again).contains("阳光便利店"), 10000);
	}

	/** A long press on the "more" row (id -1) unfollows nothing and crashes nothing. */
	@Test
	public void moreRowMenuDoesNothing() {
		// A collect row for user 2 is seeded with the current time in seconds, so the list has a
		// business to load.
		Server.state().insert("collect", "uid", "2", "bid", "2", "time", String.valueOf(System.currentTimeMillis() / 1000));
		login("13800000002");
		UserConBusActivity a = launch(UserConBusActivity.class);
		idleUntil(() -> text(a).contains("望京洗衣店"), 10000);
		contextMenu(a, -1, Menu.FIRST + 1);
		assertNotNull(Server.state().find("collect", "uid", "2"));
	}
}
