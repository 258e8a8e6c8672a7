/*
 * Reaches the management screen from the home WebView's app-scheme link, then checks its two
 * notice lists, its staff grid and the notice detail screen. The detail check reads the view
 * counter straight from the server state. At the end, a time-tick broadcast to DateTimeReceiver
 * posts a fee reminder, and its notification opens a screen showing the phone number taken from
 * the cache. A second test opens a notice the server does not have and waits for the timeout toast
 * that follows the retries.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytanex.android.data.object.ManagementLinkmanObject;
import com.sytanex.android.data.object.ManagementNoticeObject;
import com.sytanex.android.tools.wifi.DateTimeReceiver;
import com.sytanex.android.tools.wifi.DateTimeReceiverTest;
import com.sytanex.android.ui.util.ACache;
import com.sytanex.android.ui.util.ApplicationUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import server.Server;

public class ManagementActivityTest extends DirectoryTestBase {
	/** From home square 3: notices and staff of each kind, one read (its view count rises), the fee reminder from the cached warn_config. */
	@Test
	public void noticesOpenAndFeeReminderShowsTheCachedPhone() {
		HomeActivity home = launch(HomeActivity.class);
		// The home screen fills the cache in the background. The fee reminder at the end of this
		// test reads this cache, so the test must not go on until the value is there.
		idleUntil(() -> BaseActivity.mACache.getAsString("start_end_phone1") != null, 10000);
		WebView web = home.findViewById(R.id.webview);
		// Calling the client's URL override directly does what a tapped link on the home page
		// would do. state 1 and type 3 pick square 3.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sytanex://homeSquared::state::1::type::3");
		Intent open = nextStarted();
		while (!ManagementActivity.class.getName().equals(open.getComponent().getClassName())) open = nextStarted();
		ManagementActivity a = launch(open);
		assertEquals(View.VISIBLE, a.findViewById(R.id.common_top_back_btn).getVisibility());

		ListView list = a.findViewById(R.id.manange_notice_listview);
		idleUntil(() -> list.getAdapter().getCount() == 3, 10000);
		assertEquals("电梯年检", ((ManagementNoticeObject) list.getItemAtPosition(1)).sTitle);
		// The staff grid is found inside the notice list, so it belongs to one of the list's own
		// views rather than to the activity layout.
		GridView staff = list.findViewById(R.id.linkman_gridview);
		idleUntil(() -> staff.getAdapter().getCount() == 1, 10000);
		assertEquals("刘主任", ((ManagementLinkmanObject) staff.getAdapter().getItem(0)).sName);
		View card = staff.getAdapter().getView(0, null, staff);
		assertEquals("物业客服", ((TextView) card.findViewById(R.id.management_linkman_position)).getText().toString());
		assertEquals("报修与投诉", ((TextView) card.findViewById(R.id.management_linkman_descript)).getText().toString());
		assertEquals("8:00-20:00", ((TextView) card.findViewById(R.id.management_linkman_open_time)).getText().toString());
		idleUntil(() -> a.findViewById(R.id.management_juweihui_img).getVisibility() == View.VISIBLE, 10000);

		list.performItemClick(null, 1, 1);
		ManagementShowActivity show = launch(nextStarted());
		TextView title = show.findViewById(R.id.management_notice_title);
		idleUntil(() -> "电梯年检".equals(title.getText().toString()), 10000);
		assertEquals(View.VISIBLE, show.findViewById(R.id.management_notice_imgll).getVisibility());
		// Opening the detail screen must have raised the server's view count for notice 4 to 5,
		// which checks the server side rather than the screen.
		assertEquals("5", Server.state().byId("notice", "4").get("view"));

		((RadioButton) a.findViewById(R.id.management_juweihui)).setChecked(true);
		// The second kind also has 3 rows, so the count alone could match the old list. The title
		// of row 1 shows that the new list has arrived.
		idleUntil(() -> list.getAdapter().getCount() == 3 && "停水通知".equals(((ManagementNoticeObject) list.getItemAtPosition(1)).sTitle), 10000);
		assertEquals(View.GONE, a.findViewById(R.id.management_juweihui_img).getVisibility());

		// Storing the start hour as local hour 9 before the tick makes the receiver post the
		// reminder as notification 4.
		ACache.get(a).put("start_time1", String.valueOf(DateTimeReceiverTest.localHour(9)));
		new DateTimeReceiver().onReceive(a, new Intent(Intent.ACTION_TIME_TICK));
		// Resetting the JVM default time zone returns it to the system zone, so a zone set in this
		// test does not carry into later tests.
		TimeZone.setDefault(null);
		// The notification's PendingIntent is unwrapped to its saved intent and launched, which
		// opens the fee screen as a tap on the notification would.
		ManagementNoticeActivity fee = launch(shadowOf(shadowOf(ApplicationUtil.getInstance().getNotificationManager()).getNotification(4).contentIntent).getSavedIntent());
		assertEquals("010-64701234", ((TextView) fee.findViewById(R.id.management_notice_end_three)).getText().toString());
	}

	/** A notice that fails to load is asked for again (five times in all) before the timeout toast. */
	@Test
	public void failedNoticeIsRetried() {
		ManagementNoticeObject missing = new ManagementNoticeObject();
		missing.sId = "99";
		// sId 99 has no row on the server, so every load fails. The 15000 ms wait leaves time for
		// all the retries.
		ManagementShowActivity show = launch(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ManagementShowActivity.class).putExtra("item", missing));
		idleUntil(() -> "请求超时".equals(ShadowToast.getTextOfLatestToast()), 15000);
	}
}
