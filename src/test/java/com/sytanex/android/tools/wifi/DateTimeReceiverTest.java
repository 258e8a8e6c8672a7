/*
 * Checks the fee reminder. The Wi-Fi service is created, then a time-tick broadcast is sent under
 * different cached days and local clock hours, and notification 4 is expected only when both the
 * day and the hour match. The local hour is set by swapping the default time zone, which
 * restoreZone puts back after each case.
 */
package com.sytanex.android.tools.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.activity.ManagementNoticeActivity;
import com.sytanex.android.ui.util.ACache;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** The fee reminder posts on the cached days at its hours only, and opens the reminder screen. */
public class DateTimeReceiverTest extends AppTestBase {
	private final TimeZone mZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(mZone);
	}

	/** Makes the local clock read the given hour now, 9 and 10 on the same day; returns today's day of the month there. */
	public static int localHour(int hour) {
		// Worked example: at UTC hour 3, floorMod(18, 24) is 18, and minus 12 gives 6, so
		// GMT+06:00 reads 9. For hour 10 the zone is GMT+07:00. Subtracting 12 keeps every offset
		// within -12..12.
		int offset = Math.floorMod(21 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY), 24) - 12 + hour - 9;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		return Calendar.getInstance().get(Calendar.DATE);
	}

	@Test
	public void reminderOnlyOnItsDayAndHour() {
		Application app = RuntimeEnvironment.getApplication();
		chooseCommunity();
		Robolectric.buildService(WifiService.class).create();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ACache cache = ACache.get(app);
		Intent tick = new Intent(Intent.ACTION_TIME_TICK);

		int today = localHour(9);
		// today % 28 + 1 and (today + 1) % 28 + 1 never equal today (31 gives 4 and 5), so the
		// hour is right but the day is not.
		cache.put("start_time1", String.valueOf(today % 28 + 1));
		cache.put("end_time1", String.valueOf((today + 1) % 28 + 1));
		app.sendBroadcast(tick);
		idleUntil(() -> true, 0);
		assertNull(shadowOf(nm).getNotification(4));

		// The day now matches, but the clock reads 10.
		cache.put("start_time1", String.valueOf(localHour(10)));
		app.sendBroadcast(tick);
		idleUntil(() -> true, 0);
		assertNull(shadowOf(nm).getNotification(4));

		// Back to 9 on the matching day, so the reminder is posted and its intent targets
		// ManagementNoticeActivity.
		localHour(9);
		app.sendBroadcast(tick);
		idleUntil(() -> true, 0);
		Notification n = shadowOf(nm).getNotification(4);
		assertTrue(shadowOf(n).getContentTitle().toString().startsWith("阳光花园物业缴费提醒"));
		assertEquals(ManagementNoticeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
