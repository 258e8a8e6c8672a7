/*
 * Verifies a purchase at a business made from the user centre. The payment form is filled and
 * submitted, then the toast, the user's score, the spend row and the centre's score display must
 * all agree. The points earned are computed from the business's score_rate, so the test holds for
 * whatever rate is seeded.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

public class UserConsumptionActivityTest extends UserTestBase {
	@Test
	public void purchaseAtABusinessRaisesTheScore() {
		Map<String, String> b = Server.state().find("business", "account", "13900000002");
		UserHomeActivity home = openCentre("13800000001");
		int before = Integer.parseInt(user("13800000001").get("score"));
		home.findViewById(R.id.user_home_content_linearlayout08).performClick();
		IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		UserConsumptionActivity buy = launch(open.intent);
		((EditText) buy.findViewById(R.id.user_consumption_value)).setText("58");
		((EditText) buy.findViewById(R.id.user_consumption_account)).setText(b.get("account"));
		((EditText) buy.findViewById(R.id.user_consumption_password)).setText("123456");
		ShadowToast.reset();
		buy.findViewById(R.id.user_consumption_commite).performClick();
		idleUntilFinished(buy);

		// Earned points are 58 times the rate, rounded down; at a rate of 0.5 that is 29.
		int earned = (int) Math.floor(58 * Double.parseDouble(b.get("score_rate")));
		assertEquals("消费成功，本次获得积分：" + earned, ShadowToast.getTextOfLatestToast());
		assertEquals(before + earned, Integer.parseInt(user("13800000001").get("score")));
		assertEquals(b.get("id"), Server.state().find("spend", "uid", user("13800000001").get("id")).get("bid"));
		// Returning the purchase result to the centre makes it redisplay the score, which is then
		// polled for the new total.
		shadowOf(home).receiveResult(open.intent, Activity.RESULT_OK, resultOf(buy));
		idleUntil(() -> String.valueOf(before + earned).equals(text(home, R.id.user_home_head_integral)), 10000);
	}
}
