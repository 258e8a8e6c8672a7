/*
 * Taps each entry of the More tab and checks the screen or intent it starts. The entries checked
 * are the web pages, the scanner, push messages and the phone dialler, plus the cache-cleaning
 * confirmation and the exit dialog.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.tools.pushmsg.HomeMorePushMsgActivity;
import com.sytanex.android.ui.tools.zxing.CaptureActivity;
import com.sytanex.android.ui.util.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The More tab's entries (its version check: VersionCheckTest). */
public class MoreActivityTest extends AppTestBase {
	@Test
	public void entriesOpenTheirScreens() throws Exception {
		// The location set here reaches the registration URL as coord_x 116.3975 and coord_y
		// 39.9087.
		locate();
		MoreActivity more = launch(MoreActivity.class);

		more.findViewById(R.id.more_about_use).performClick();
		WebView about = launch(nextStarted()).findViewById(R.id.web_browser);
		// Only the prefix is compared, because the version value follows it.
		assertTrue(shadowOf(about).getLastLoadedUrl().startsWith("http://www.community-portal.example/wap/index?&version="));

		more.findViewById(R.id.more_business_registll).performClick();
		Intent regist = awaitStarted();
		assertEquals(WebViewActivity.class.getName(), regist.getComponent().getClassName());
		assertTrue(regist.getStringExtra("url").startsWith("http://www.community-portal.example/client/login?coord_x=116.3975&coord_y=39.9087"));

		more.findViewById(R.id.more_saoyisao).performClick();
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		more.findViewById(R.id.more_news_msg).performClick();
		assertEquals(HomeMorePushMsgActivity.class.getName(), nextStarted().getComponent().getClassName());
		more.findViewById(R.id.more_tel_call).performClick();
		assertEquals("tel:4000000000", nextStarted().getDataString());

		// A 2048-byte file is written into the image cache directory so the cleaning has something
		// to delete. mkdirs makes sure the directory exists first.
		File cached = new File(Constants.IMG_CACHE_PATH, "a.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		more.findViewById(R.id.more_clean_cache).performClick();
		// Cleaning starts only after the confirm dialog's positive button. The file then goes in
		// the background, so the test polls for up to 3000 ms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !cached.exists(), 3000);
		// The toast is compared with the app's string for that resource id, not with a literal.
		assertEquals(more.getString(2131231277), ShadowToast.getTextOfLatestToast());

		more.findViewById(R.id.more_exit_software).performClick();
		// The exit entry only shows a confirm dialog with the exit text. It does not finish
		// anything by itself.
		assertEquals(more.getString(R.string.Dialog_Exit_Content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
