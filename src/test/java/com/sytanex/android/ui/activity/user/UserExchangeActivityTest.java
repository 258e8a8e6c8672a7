/*
 * Tests the points exchange screen opened from the user centre. It covers buying two lottery
 * chances, a refusal when the points can't cover the chosen count, a server refusal when points
 * drop after loading, and inviting a friend by SMS. openExchange waits until the screen shows the
 * same score as the server row and clears toasts, so each test starts from a loaded screen. The
 * map returned by user() is read after actions and also changed in place to alter the server's
 * data.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

public class UserExchangeActivityTest extends UserTestBase {
	/** The exchange screen the centre opens, once it shows the score the server has. */
	private static UserExchangeActivity openExchange(String phone) {
		UserHomeActivity home = openCentre(phone);
		home.findViewById(R.id.user_home_content_linearlayout04).performClick();
		UserExchangeActivity ex = launch(shadowOf(home).getNextStartedActivityForResult().intent);
		idleUntil(() -> user(phone).get("score").equals(text(ex, R.id.user_exchange_can_use_score)), 10000);
		ShadowToast.reset();
		return ex;
	}

	@Test
	public void pointsBuyChances() {
		Map<String, String> u = user("13800000001");
		int score = Integer.parseInt(u.get("score")), rock = Integer.parseInt(u.get("rock_num"));
		// score_to_lottery is the points price of one chance.
		int price = Integer.parseInt(Server.state().config("score_to_lottery"));
		UserExchangeActivity ex = openExchange("13800000001");
		ex.findViewById(R.id.user_exchange_next_num_btn).performClick();
		ex.findViewById(R.id.user_exchange_next_num_btn).performClick();
		// Two clicks select two chances.
		assertEquals("2", text(ex, R.id.user_exchange_can_use_num));
		ex.findViewById(R.id.user_exchange_post_btn).performClick();
		idleUntilFinished(ex);
		// Two chances cost twice the price; at a price of 100 a score of 500 drops to 300.
		assertEquals(String.valueOf(score - 2 * price), u.get("score"));
		assertEquals(String.valueOf(rock + 2), u.get("rock_num"));
		// The result Intent carries the new chance count back to the centre.
		assertEquals(rock + 2, resultOf(ex).getIntExtra("rock_num", -1));
	}

	@Test
	public void notEnoughPointsBuysNothing() {
		Map<String, String> u = user("13800000002");
		int price = Integer.parseInt(Server.state().config("score_to_lottery"));
		UserExchangeActivity ex = openExchange("13800000002");
		// The loop clicks score / price + 1 times, one more than the points afford; with 250
		// points at 100 each, the third click is refused.
		for (int i = 0; i <= Integer.parseInt(u.get("score")) / price; i++)
			ex.findViewById(R.id.user_exchange_next_num_btn).performClick();
		assertEquals(ex.getString(R.string.User_Exchange_Score_No_Enough), ShadowToast.getTextOfLatestToast());

		String rock = u.get("rock_num");
		// the points were spent elsewhere since the screen loaded them: the server refuses
		u.put("score", String.valueOf(price - 1));
		ShadowToast.reset();
		ex.findViewById(R.id.user_exchange_post_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals(ex.getString(R.string.User_Exchange_Score_No_Enough), ShadowToast.getTextOfLatestToast());
		assertEquals(rock, u.get("rock_num"));
		// The screen stays open after the refusal.
		assertFalse(ex.isFinishing());
	}

	@Test
	public void messageRowInvitesAFriendBySms() {
		UserExchangeActivity ex = openExchange("13800000001");
		ex.findViewById(R.id.user_exchange_sendmessagell).performClick();
		UserSendMessageActivity send = launch(shadowOf(ex).getNextStartedActivityForResult().intent);
		((EditText) send.findViewById(R.id.user_name)).setText("老张");
		((EditText) send.findViewById(R.id.user_phone)).setText("13855556666");
		((EditText) send.findViewById(R.id.user_message)).setText("来邻里圈吧！");
		send.findViewById(R.id.user_commite).performClick();
		idleUntilFinished(send);
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());

		// After the invite is saved, the screen starts an SMS compose Intent to the entered number
		// whose body also names the inviter's phone.
		Intent sms = shadowOf(send).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13855556666", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("来邻里圈吧！"));
		assertTrue(sms.getStringExtra("sms_body").contains("13800000001"));
		Map<String, String> invite = Server.state().find("invite", "phone", "13855556666");
		assertEquals(user("13800000001").get("id"), invite.get("uid"));
		assertEquals("老张", invite.get("name"));
	}
}
