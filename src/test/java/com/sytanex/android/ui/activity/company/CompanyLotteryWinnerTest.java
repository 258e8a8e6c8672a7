/*
 * Runs one end-to-end flow across both sides of the app against the in-process Server state. A
 * user wins business 1's prize by shaking, then pays 58 at the merchant, and the merchant's winner
 * list and takings screens must show both. Server state is edited before the user acts and read
 * afterwards to confirm the win. The merchant half reads the adapters' lists directly rather than
 * the rendered rows. The merchant checks depend on the user steps having finished, since they read
 * the rows those steps wrote.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.adapter.CompanyCollectAdapter;
import com.sytanex.android.data.adapter.CompanyLotteryAdapter;
import com.sytanex.android.data.adapter.CompanyLotteryWinnerAdapter;
import com.sytanex.android.data.object.CompanyCollectObject;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.ui.activity.LotteryBusinessInfoActivity;
import com.sytanex.android.ui.activity.LotteryShakedBusinessActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserConsumptionActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import server.Server;

public class CompanyLotteryWinnerTest extends MerchantTestBase {
	@Test
	public void winnerAndTakingsShowAfterAUsersWinAndPurchase() {
		// a user logs in, shakes for prize 1 (sure to win) and buys for 58 at the shop
		appStarted();
		chooseCommunity();
		// Setting odds to 100 on prize row 1 makes the shake certain to win, so the later count of
		// exactly one winner is deterministic.
		Server.state().byId("business_prize", "1").put("odds", "100");
		logIn("13800000001", "123456", false);
		addAccelerometer();
		LotteryBusinessInfoActivity info = launch(new Intent(RuntimeEnvironment.getApplication(), LotteryBusinessInfoActivity.class).putExtra("id", "1"));
		TextView title = (TextView) info.findViewById(R.id.lottery_businessinfo_1title);
		// The shake button is pressed only once the title has text, meaning the business info has
		// loaded.
		idleUntil(() -> title.getText().length() > 0, 10000);
		info.findViewById(R.id.lottery_businessinfo_1shake).performClick();
		shake(info);
		awaitStarted(LotteryShakedBusinessActivity.class);
		// Exactly one user_prize row for pid 1 shows the shake produced a single win before the
		// purchase is made.
		assertEquals(1, Server.state().all("user_prize", "pid", "1").size());
		UserConsumptionActivity buy = launch(UserConsumptionActivity.class);
		((EditText) buy.findViewById(R.id.user_consumption_value)).setText("58");
		((EditText) buy.findViewById(R.id.user_consumption_account)).setText("13900000001");
		((EditText) buy.findViewById(R.id.user_consumption_password)).setText("123456");
		buy.findViewById(R.id.user_consumption_commite).performClick();
		// The purchase screen finishing is taken as the payment being accepted; the takings checks
		// below rely on the spend it recorded.
		idleUntil(buy::isFinishing, 10000);

		// the merchant sees the winner of the prize and the takings
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_prize_list).performClick();
		CompanyLotteryListActivity l = launch(nextStarted());
		// The adapter's list is a static field, so it is polled directly instead of waiting on the
		// ListView.
		idleUntil(() -> !CompanyLotteryAdapter.mCompanyLotteryObjects.isEmpty(), 10000);
		ListView list = (ListView) l.findViewById(R.id.common_list_view_show);
		int pos = 0;
		while (!"1".equals(((CompanyLotteryObject) list.getItemAtPosition(pos)).sId)) pos++;
		list.performItemClick(null, pos, pos);
		CompanyLotteryWinnerList w = launch(nextStarted());
		// The winner adapter is a private field, so it is read by reflection.
		CompanyLotteryWinnerAdapter wa = ReflectionHelpers.getField(w, "mCompanyLotteryWinnerAdapter");
		// Exactly one winner is expected, matching the single win asserted earlier.
		idleUntil(() -> wa.mCompanyCollectObjects.size() == 1, 10000);
		assertEquals("邻居小王", wa.mCompanyCollectObjects.get(0).sUserName);
		assertEquals("13800000001", wa.mCompanyCollectObjects.get(0).sPhone);

		h.findViewById(R.id.company_home_collect).performClick();
		CompanyCollectActivity c = launch(nextStarted());
		CompanyCollectAdapter ca = ReflectionHelpers.getField(c, "mCompanyCollectAdapter");
		idleUntil(() -> !ca.mCompanyCollectObjects.isEmpty(), 10000);
		List<CompanyCollectObject> rows = ca.mCompanyCollectObjects;
		assertEquals("邻居小王", rows.get(0).sUserName);
		assertEquals("58", rows.get(0).sMoney);
		// One purchase of 58 gives a count of 1 and a total of 58 in the two summary fields.
		assertEquals("1", ((TextView) c.findViewById(R.id.company_collect_total_num)).getText().toString());
		assertEquals("58", ((TextView) c.findViewById(R.id.company_collect_total_number)).getText().toString());
	}
}
