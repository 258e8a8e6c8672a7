/*
 * Drives the push path end to end through broadcasts of the push service's message action. Each
 * JSON payload is stored by the app, then shows as the More screen's badge while that screen is
 * resumed, or as a notification once it is stopped. The message list is then checked for order,
 * opening, long-press deletion and ten-row paging, including how paging recovers after a delete.
 * The cases share the app's on-disk database, so the first two begin by deleting or recreating it.
 */
package com.sytanex.android.tools.pushmsg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.LotteryBusinessInfoActivity;
import com.sytanex.android.ui.activity.MoreActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** A pushed message is stored, raises the badge or a notification, is listed, opened and deleted. */
public class PushMessageReceiverTest extends AppTestBase {
	/**
	 * Sends the payload as the "message_string" extra; later steps wait on or idle the main looper
	 * before reading what the app did with it.
	 */
	private static void push(String json) {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string", json));
	}

	@Test
	public void pushedMessageIsListedOpenedAndDeleted() {
		// Removing the app's database file lets the first start build empty tables, so the list
		// counts below see only this case's pushes.
		new File("/data/data/com.sytanex.android.ui.activity/databases/sytanex.db").delete();
		// The launcher's normal first start runs until it hands over to its next screen, and is
		// then torn down before the community is chosen.
		ActivityController<SytanexActivity> start = Robolectric.buildActivity(SytanexActivity.class).setup();
		start.windowFocusChanged(true);
		idleUntil(() -> nextStarted() != null, 20000);
		start.pause().stop().destroy();
		chooseCommunity();
		// Seconds since the epoch, used as each message's time and, less 60, as an argument to the
		// store query at the end of the first part.
		long now = System.currentTimeMillis() / 1000;

		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		// No badge before any push.
		assertEquals(View.GONE, more.get().findViewById(R.id.more_have_new_msg).getVisibility());
		push("{\"id\":11,\"infoid\":1,\"title\":\"摇奖开始\",\"content\":\"快来摇\",\"type\":1,\"cityname\":\"北京\",\"cityid\":\"110100\","
				+ "\"communityid\":0,\"time\":\"" + now + "\",\"uid\":\"0\",\"utype\":0,\"msgtype\":2}");
		// More is resumed here, so the first push shows on its badge. More is stopped before the
		// second push, which is expected as notification 1 instead.
		idleUntil(() -> more.get().findViewById(R.id.more_have_new_msg).getVisibility() == View.VISIBLE, 3000);
		more.pause().stop();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		push("{\"id\":12,\"infoid\":5,\"title\":\"停水通知\",\"content\":\"明日停水\",\"type\":4,\"cityname\":\"北京\",\"cityid\":\"110100\","
				+ "\"communityid\":1,\"time\":\"" + now + "\",\"uid\":\"0\",\"utype\":0,\"msgtype\":2}");
		idleUntil(() -> shadowOf(nm).getNotification(1) != null, 3000);
		assertEquals("停水通知", shadowOf(shadowOf(nm).getNotification(1)).getContentTitle().toString());

		more.start().resume();
		more.get().findViewById(R.id.more_news_msg).performClick();
		// The list's first row is the later push, id 12, above id 11.
		HomeMorePushMsgActivity msgs = launch(nextStarted());
		ListView list = msgs.findViewById(R.id.push_msg_list);
		shadowOf(list).populateItems();
		assertEquals("停水通知", ((TextView) list.getChildAt(0).findViewById(R.id.push_msg_title)).getText().toString());
		assertEquals("摇奖开始", ((TextView) list.getChildAt(1).findViewById(R.id.push_msg_title)).getText().toString());

		// Row 1 is id 11, type 1, so the tap opens the lottery info screen with that message's
		// infoid "1" as its id extra.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = nextStarted();
		assertEquals(LotteryBusinessInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("id"));

		// The long press returns true and asks for confirmation. The positive button deletes the
		// row, leaving one message row plus the footers, which the store query confirms.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> list.getAdapter().getCount() == 1 + list.getFooterViewsCount(), 3000);
		assertEquals(1, PushMsgModel.getList(1, (int) now - 60, 1, 10).size());

		// 21 more: id 1, then 101..120. Each page adds ten rows; opening or deleting id 1 touches only that one.
		for (int id : new int[] { 1, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120 }) {
			push("{\"id\":" + id + ",\"infoid\":" + id + ",\"title\":\"摇奖" + id + "\",\"content\":\"\",\"type\":1,\"cityname\":\"北京\","
					+ "\"communityid\":0,\"time\":\"" + now + "\",\"uid\":\"0\",\"utype\":0,\"msgtype\":2}");
		}
		// Idles the looper so that all 21 broadcasts are stored before the list screen loads.
		shadowOf(Looper.getMainLooper()).idle();
		HomeMorePushMsgActivity paged = launch(new Intent(RuntimeEnvironment.getApplication(), HomeMorePushMsgActivity.class));
		ListView rows = paged.findViewById(R.id.push_msg_list);
		paged.findViewById(R.id.common_more_btn).performClick();
		// Worked count: 22 are stored (id 12 plus the 21), and footers are excluded. The first
		// page shows 10 rows, the first More click brings 20 and the second brings 22.
		assertEquals(20, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		paged.findViewById(R.id.common_more_btn).performClick();
		assertEquals(22, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		shadowOf(rows).populateItems();
		// Position 20, the 21st row, holds id 1's message.
		assertEquals("摇奖1", ((TextView) rows.getChildAt(20).findViewById(R.id.push_msg_title)).getText().toString());
		// The tap opens the message, then the long press and confirmation delete it.
		rows.performItemClick(rows.getChildAt(20), 20, 20);
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(20), 20, 20));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the delete, only the first page is shown again: 10 rows.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		shadowOf(rows).populateItems();
		// Row 0 keeps the unread colour.
		assertEquals(paged.getResources().getColor(R.color.push_msg_no_read),
				((TextView) rows.getChildAt(0).findViewById(R.id.push_msg_title)).getCurrentTextColor());
	}

	@Test
	public void afterDeletingOnTheLastPageMoreLoadsTheRest() {
		// Starts from an empty database file at the app's path, where the first case had no file
		// at all.
		File db = new File("/data/data/com.sytanex.android.ui.activity/databases/sytanex.db");
		db.delete();
		db.getParentFile().mkdirs();
		SQLiteDatabase.openOrCreateDatabase(db, null).close();
		chooseCommunity();
		// Twelve pushes, ids 201 to 212.
		for (int id = 201; id <= 212; id++)
			push("{\"id\":" + id + ",\"infoid\":" + id + ",\"title\":\"摇奖" + id + "\",\"content\":\"\",\"type\":1,\"cityname\":\"北京\","
					+ "\"communityid\":0,\"time\":\"" + System.currentTimeMillis() / 1000 + "\",\"uid\":\"0\",\"utype\":0,\"msgtype\":2}");
		shadowOf(Looper.getMainLooper()).idle();
		HomeMorePushMsgActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), HomeMorePushMsgActivity.class));
		ListView rows = a.findViewById(R.id.push_msg_list);
		View more = a.findViewById(R.id.common_more_btn);
		// One click shows 10 + 2 = 12 rows, the last page, so the More button hides.
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		// Long-presses position 11, the last row, with no row view passed; the confirmation
		// deletes it.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 11, 11));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The list reloads its first 10 rows and More shows again. Another click loads the one
		// remaining row, giving 11 = 12 - 1.
		assertEquals(10, rows.getAdapter().getCount() - rows.getFooterViewsCount());
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		assertEquals(11, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}

	@Test
	public void messageAfterAnOfflineStartVibrates() {
		// The static vibrator is cleared, and no network is active, so More starts offline. onWifi
		// brings the network up before the push.
		BaseActivity.vibrator = null;
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		onWifi();
		// Set to one second ago in milliseconds, while the payload's time is in seconds.
		ManageData.mConfigObject.mLastMsgTime = String.valueOf(System.currentTimeMillis() - 1000);
		push("{\"id\":301,\"infoid\":1,\"title\":\"摇奖开始\",\"content\":\"\",\"type\":1,\"cityname\":\"北京\",\"cityid\":\"110100\","
				+ "\"communityid\":0,\"time\":\"" + System.currentTimeMillis() / 1000 + "\",\"uid\":\"0\",\"utype\":0,\"msgtype\":2}");
		idleUntil(() -> more.get().findViewById(R.id.more_have_new_msg).getVisibility() == View.VISIBLE, 3000);
		// The push must vibrate as well as raise the badge.
		assertTrue(shadowOf((Vibrator) more.get().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		more.get().findViewById(R.id.more_news_msg).performClick(); // read and left, so the next case starts clean
		more.pause().stop();
	}
}
