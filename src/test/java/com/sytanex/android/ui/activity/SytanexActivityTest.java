package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.ui.util.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J02: a newer version on the server is offered; the downloaded archive is refused unless signed as the app. */
public class SytanexActivityTest extends AppTestBase {
	@Test
	public void newerVersionPromptsAndUnsignedArchiveIsRefused() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ActivityController<SytanexActivity> c = Robolectric.buildActivity(SytanexActivity.class).setup();
		c.windowFocusChanged(true);
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000);
		AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(prompt).getMessage().toString().contains("新版本：更快的邻里圈与摇奖"));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String refused = RuntimeEnvironment.getApplication().getString(R.string.down_load_firmware_faild);
		idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000);
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("SytanexActivity")) assertFalse(l.msg, l.msg.startsWith("DownLoad Error"));
		assertFalse(new File(Constants.SDCARD_DOWNLOAD_PATH_APK).exists());
		assertNull(nextStarted());
	}
}
