/*
 * Sets up a connected Wi-Fi network with a gateway, a logged-in user 1, and a launcher as the top
 * task, then sends boot and connectivity broadcasts. The boot broadcast must start WifiService,
 * which the test then creates itself from that intent. The connectivity change must set
 * mNoticeWifi and post notification 0. It must also make the test server record a wifi_connect row
 * for uid 1 with a non-empty time.
 */
package com.sytanex.android.tools.wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.Map;

import server.Server;

/** After boot the Wi-Fi service finds the community portal, notifies and reports the visit. */
public class WifiServiceTest extends AppTestBase {
	@Test
	public void portalAnswerNotifiesAndReportsTheVisit() {
		Application app = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo keeps an address with its first octet in the lowest byte, so each later octet
		// is shifted eight bits further.
		dhcp.gateway = 192 | 168 << 8 | 10 << 16 | 1 << 24;
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.baseActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		// The running task list holds only a launcher task, so the app is not the top task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		ManageData.mConfigObject.bIsLogin = true;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.sLoginId = 1;
		// Saved, so the persisted config holds the same login.
		ManageData.mConfigObject.save();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idleUntil(() -> true, 0);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WifiService.class.getName(), service.getComponent().getClassName());
		// Robolectric records startService without running the service, so the service is created
		// here from the recorded intent.
		Robolectric.buildService(WifiService.class, service).create();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		idleUntil(() -> ManageData.mConfigObject.mNoticeWifi, 3000);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		idleUntil(() -> shadowOf(nm).getNotification(0) != null, 20000);
		assertEquals("已连上小区通·集结号免费Wifi", shadowOf(shadowOf(nm).getNotification(0)).getContentTitle().toString());
		// The uid "1" matches sLoginId.
		idleUntil(() -> !Server.state().all("wifi_connect", "uid", "1").isEmpty(), 10000);
		Map<String, String> visit = Server.state().all("wifi_connect", "uid", "1").get(0);
		assertFalse(visit.get("time").isEmpty());
	}
}
