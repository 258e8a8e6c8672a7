/*
 * Tests redeeming a won prize. After a win via shakeAndWin, the prize list opens the redeem
 * screen. A wrong code is refused, the right code sets the prize state to 1, and the list switches
 * to its redeemed tab. Reopening the same redeem Intent afterwards shows a second redemption is
 * refused. shakeAndWin is shared with the complaint test and needs a logged-in user for its login
 * key.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.runnable.lottery.ShakeBusinessRunnable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Server;

public class UserLotterypondActivityTest extends UserTestBase {
	/** A prize won by shaking is redeemed with its code and moves to the redeemed tab; wrong code and a second redemption are refused. */
	@Test
	public void redeemsShakenPrize() {
		login("13800000001");
		shakeAndWin(1);
		UserLotterypondActivity pond = launch(UserLotterypondActivity.class);
		idleUntil(() -> text(pond).contains("满50减10代金券"), 10000);
		ListView lv = pond.findViewById(R.id.common_list_view_show);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Intent redeemIntent = forResult(pond, UserDuiJiangActivity.class.getName());
		UserDuiJiangActivity redeem = launch(redeemIntent);
		idleUntil(() -> text(redeem).contains("阳光便利店"), 10000);

		assertEquals("兑奖码错误", commit(redeem, "000000"));
		assertEquals(redeem.getString(R.string.User_DuiJiang_DuiJiang_Success), commit(redeem, "123456"));
		assertTrue(redeem.isFinishing());
		// State 1 on the user_prize row is what the redemption writes.
		assertEquals("1", Server.state().find("user_prize", "uid", "1").get("state"));

		shadowOf(pond).receiveResult(redeemIntent, Activity.RESULT_OK, shadowOf(redeem).getResultIntent());
		// The result switches the list to the second tab, where the redeemed prize shows.
		assertTrue(((RadioButton) pond.findViewById(R.id.user_lotterypond_radiobutton_2)).isChecked());
		idleUntil(() -> text(pond).contains("满50减10代金券"), 10000);

		// The old Intent still points at the prize that is now redeemed.
		UserDuiJiangActivity stale = launch(redeemIntent);
		idleUntil(() -> text(stale).contains("阳光便利店"), 10000);
		assertEquals("已经兑过奖了", commit(stale, "123456"));
	}

	/** Shakes business bid's prize through the app's shake runnable, with odds raised so that it wins. */
	static void shakeAndWin(int bid) {
		// Odds of 100 make the shake win, so callers can rely on a prize row existing afterwards.
		Server.state().byId("business_prize", String.valueOf(bid)).put("odds", "100");
		boolean[] done = new boolean[1];
		// The callback only sets a flag; the wait below returns once the thread has reported back.
		ShakeBusinessRunnable r = new ShakeBusinessRunnable((Message msg) -> done[0] = true);
		r.mBid = bid;
		r.mLoginkey = ManageData.mConfigObject.sLoginKey;
		new Thread(r).start();
		idleUntil(() -> done[0], 10000);
	}

	/**
	 * Enters an amount of 60 on every call, so only the code differs between submissions, and
	 * returns the toast shown for this one.
	 */
	private static String commit(UserDuiJiangActivity a, String code) {
		((EditText) a.findViewById(R.id.management_my_exchange_usemoney)).setText("60");
		((EditText) a.findViewById(R.id.management_my_exchange_pasword)).setText(code);
		ShadowToast.reset();
		a.findViewById(R.id.management_my_exchange_commit).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}
}
