package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytanex.android.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import server.Server;

/** J02: the server's newer version prompts at launch (on Wi-Fi) and from More (the download: SytanexActivityTest). */
public class VersionCheckTest extends AppTestBase {
	@Before
	public void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SytanexActivity.mStartMain = false;
	}

	@Test
	public void notNowGoesOnToTheApp() {
		Robolectric.buildActivity(SytanexActivity.class).setup().windowFocusChanged(true);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("新版本：更快的邻里圈与摇奖"));
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null, 10000);
		assertEquals(SytanexGuideLoadActivity.class.getName(), next[0].getComponent().getClassName());
	}

	@Test
	public void moreChecksTheVersion() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_check_version).performClick();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("新版本"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ShadowAlertDialog.reset();

		Map<String, String> version = Server.state().rows("version").get(0);
		String code = version.get("code");
		version.put("code", "1");
		try {
			more.findViewById(R.id.more_check_version).performClick();
			idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
			assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已是最新版本"));
		} finally {
			version.put("code", code);
		}
	}
}
