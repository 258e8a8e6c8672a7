/*
 * Walks a prize share to QQ end to end: a logged-in user opens prize 1 from the offers, taps the
 * top button, picks QQ in the popup, and sends from ShareActivity. The test then checks the title,
 * summary and image URL of the first request Tencent recorded.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.sytanex.android.AppTestBase;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ShareActivityTest extends AppTestBase {
	@Test
	public void shareAPrizeToQQ() {
		LotteryBusinessInfoActivityTest.login(3);
		LotteryBusinessInfoActivity info = LotteryBusinessInfoActivityTest.openFromOffers("1");
		info.findViewById(R.id.common_top_post_btn).performClick();
		// The share menu is a PopupWindow, so its QQ button is found through the application
		// shadow's latest popup rather than through the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_qq).performClick();
		ShareActivity share = launch(nextStarted());
		share.findViewById(R.id.top_share).performClick();
		// The test idles until at least one request is recorded, with a limit of 5000 ms, before
		// it reads index 0.
		idleUntil(() -> !Tencent.sSharedRequests.isEmpty(), 5000);
		Bundle sent = Tencent.sSharedRequests.get(0);
		assertEquals("你觉得这个现金券怎么样？", sent.getString("title"));
		assertEquals("满50减10代金券", sent.getString("summary"));
		assertEquals("http://img.example/static/prize1.png", sent.getString("imageUrl"));
	}
}
