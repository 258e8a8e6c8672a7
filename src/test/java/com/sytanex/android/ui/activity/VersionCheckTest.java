/*
 * Tests the version check against the test server. At launch on Wi-Fi the newer-version dialog
 * appears; accepting it downloads an archive that is refused with the download-failed toast, with
 * no file kept and nothing started. The launch screen must keep answering while it waits. From
 * MoreActivity the check reports a newer version, shows the up-to-date message when the server's
 * code is set to 1, and shows a timeout toast when the proxy port points at a closed socket.
 * Server rows and the proxy port are changed in place and restored in finally blocks, so later
 * code sees the original values.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import server.Server;

/** The server's newer version prompts at launch (on Wi-Fi) and from More; the downloaded archive is refused unless signed as the app. */
public class VersionCheckTest extends AppTestBase {
	/**
	 * Every test starts on Wi-Fi, where the launch check runs, with mStartMain false.
	 */
	@Before
	public void wifiLaunch() {
		onWifi();
		SytanexActivity.mStartMain = false;
	}

	@Test
	public void launchPromptsAndUnsignedArchiveIsRefused() {
		Robolectric.buildActivity(SytanexActivity.class).setup().windowFocusChanged(true);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("新版本：更快的邻里圈与摇奖"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String refused = RuntimeEnvironment.getApplication().getString(R.string.down_load_firmware_faild);
		idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000);
		// No log under the launcher's tag may start with DownLoad Error, so the refusal must not
		// come from a failed download.
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SytanexActivity")) assertFalse(l.msg, l.msg.startsWith("DownLoad Error"));
		// The refused archive is not left at the download path.
		assertFalse(new File(Constants.SDCARD_DOWNLOAD_PATH_APK).exists());
		// No installer or other screen is started.
		assertNull(nextStarted());
	}

	@Test
	public void launchScreenAnswersWhileItWaits() {
		Robolectric.buildActivity(SytanexActivity.class).setup().windowFocusChanged(true);
		// idleUntilLongestPass reports, in milliseconds, the longest single step while waiting for
		// the dialog; 1500 or more fails the test.
		long longest = idleUntilLongestPass(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		assertTrue(longest + " ms", longest < 1500);
	}

	@Test
	public void moreChecksTheVersion() throws Exception {
		MoreActivity more = launch(MoreActivity.class);
		more.findViewById(R.id.more_check_version).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新版本"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();

		Map<String, String> version = Server.state().rows("version").get(0);
		String code = version.get("code");
		// Code 1 makes the server's version no newer, so the up-to-date message is expected.
		version.put("code", "1");
		try {
			more.findViewById(R.id.more_check_version).performClick();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已是最新版本"));
			// The config keeps the version as a query fragment, expected to read &version=1 here.
			assertEquals("&version=1", ManageData.mConfigObject.VERSION_CODE);
		} finally {
			// Restored even when an assertion fails, because the server state is shared.
			version.put("code", code);
		}

		// the server out of reach: the timeout toast
		try (ServerSocket closed = new ServerSocket(0)) {
			// Binding port 0 gets a free port, and the socket closes at the end of the try, so the
			// proxy then points at a port with no listener and the request fails.
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			ShadowToast.reset();
			more.findViewById(R.id.more_check_version).performClick();
			idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
			assertEquals("网络请求超时，请稍后再试", ShadowToast.getTextOfLatestToast());
		} finally {
			// The proxy port goes back to mPort for the requests that follow.
			System.setProperty("http.proxyPort", String.valueOf(mPort));
		}
	}
}
