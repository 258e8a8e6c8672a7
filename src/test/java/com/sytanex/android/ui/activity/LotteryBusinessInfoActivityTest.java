/*
 * Tests the business prize screen; login() and openFromOffers() are also used by the other lottery
 * tests. login() returns the user's row from the test server, and the tests read and write that
 * map directly, so a shake's effect on rock_num shows in it. openFromOffers() registers an
 * accelerometer, locates, opens the offers list and taps the row of the given prize. Each test
 * edits the prize row on the server before or between shakes, then presses the shake button and
 * sends a shake with shake(info).
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.adapter.UserLotterypondAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.ui.activity.user.UserExchangeActivity;
import com.sytanex.android.ui.activity.user.UserLotterypondActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

public class LotteryBusinessInfoActivityTest extends AppTestBase {
	/** 阳光花园 chosen, user 1 logged in with that many shake chances. */
	static Map<String, String> login(int chances) {
		chooseCommunity();
		Map<String, String> u = loginWithKey("1");
		// Written into the server's user row, so the next request sees this many chances.
		u.put("rock_num", String.valueOf(chances));
		return u;
	}

	/** Opens prize pid from the offers list and waits for its detail. */
	static LotteryBusinessInfoActivity openFromOffers(String pid) {
		addAccelerometer();
		locate();
		LotteryActivity offers = launch(LotteryActivity.class);
		ListView list = offers.findViewById(R.id.listview);
		idleUntil(() -> list.getAdapter().getCount() > 2, 10000);
		// Row 0 is the header, so the search starts at 1.
		int pos = 1;
		while (!pid.equals(((LotteryBusinessObject) list.getItemAtPosition(pos)).cId)) pos++;
		list.performItemClick(null, pos, pos);
		LotteryBusinessInfoActivity info = launch(nextStarted());
		TextView title = info.findViewById(R.id.lottery_businessinfo_1title);
		// The detail has loaded once its title text is set.
		idleUntil(() -> title.getText().length() > 0, 10000);
		return info;
	}

	@Test
	public void shakeWinsShowsResultAndPrizePool() {
		Map<String, String> u = login(3);
		Map<String, String> p = Server.state().byId("business_prize", "1");
		// The odds field is raised before the detail loads, and this test then expects a win.
		p.put("odds", "100");
		LotteryBusinessInfoActivity info = openFromOffers("1");
		TextView left = info.findViewById(R.id.lottery_businessinfo_1remaining);
		assertEquals("20", left.getText().toString());
		assertEquals("阳光便利店", ((TextView) info.findViewById(R.id.lottery_businessinfo_3title)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.lottery_businessinfo_3dis)).getText().toString().endsWith("km"));
		info.findViewById(R.id.lottery_businessinfo_1shake).performClick();
		shake(info);
		Intent next = awaitStarted();
		// One win uses one chance (3 to 2), counts one win on the prize and adds one user_prize
		// row.
		assertEquals("2", u.get("rock_num"));
		assertEquals("1", p.get("win_num"));
		assertEquals(1, Server.state().all("user_prize", "uid", "1").size());

		LotteryShakedBusinessActivity result = launch(next);
		assertEquals("中奖咯", ((TextView) result.findViewById(R.id.lottery_businessinfo_shaked_result)).getText().toString());
		result.findViewById(R.id.lottery_businessinfo_shaked_record).performClick();
		Intent toPond = awaitStarted(UserLotterypondActivity.class);
		UserLotterypondActivity pond = launch(toPond);
		idleUntil(() -> !UserLotterypondAdapter.mUserLotterypondObjects.isEmpty(), 10000);
		assertEquals("满50减10代金券", UserLotterypondAdapter.mUserLotterypondObjects.get(0).cTitle);

		pond.findViewById(R.id.common_top_back_btn).performClick();
		// Returning from the pool finishes the result screen; once that result reaches the detail,
		// the remaining count drops from 20 to 19.
		shadowOf(result).receiveResult(toPond, shadowOf(pond).getResultCode(), shadowOf(pond).getResultIntent());
		assertTrue(result.isFinishing());
		shadowOf(info).receiveResult(next, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		idleUntil(() -> "19".equals(left.getText().toString()), 10000);
	}

	@Test
	public void shakeRules() {
		Map<String, String> u = login(0);
		Map<String, String> p = Server.state().byId("business_prize", "2");
		p.put("odds", "100");
		LotteryBusinessInfoActivity info = openFromOffers("2");
		info.findViewById(R.id.lottery_businessinfo_1shake).performClick();
		shake(info);
		// With no chances, the shake gives this toast and no win.
		String none = info.getString(R.string.Lottery_Official_No_Have_Changce);
		idleUntil(() -> none.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10000);
		assertEquals("0", p.get("win_num"));
		PopupWindow over = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup's get button leads to the exchange screen.
		over.getContentView().findViewById(R.id.lottery_official_shaked_over_get).performClick();
		assertEquals(UserExchangeActivity.class.getName(), nextStarted().getComponent().getClassName());
		u.put("rock_num", "1");
		// There is one chance, but win_num now equals num, so the prize is used up: the shake
		// still costs the chance and adds no prize row.
		p.put("win_num", p.get("num"));
		info.findViewById(R.id.lottery_businessinfo_1shake).performClick();
		shake(info);
		LotteryShakedBusinessActivity result = launch(awaitStarted());
		assertEquals("未中奖", ((TextView) result.findViewById(R.id.lottery_businessinfo_shaked_result)).getText().toString());
		assertEquals("0", u.get("rock_num"));
		assertTrue(Server.state().all("user_prize", "pid", "2").isEmpty());

		// With no login key, the shake button sends the user to login.
		ManageData.mConfigObject.sLoginKey = "";
		info.findViewById(R.id.lottery_businessinfo_1shake).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
