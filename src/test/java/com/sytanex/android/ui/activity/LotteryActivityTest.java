/*
 * Checks the offers list and its three filter tabs against the test server. ids() collects the
 * offer ids shown and skips rows that are not offers, so each filter is compared as an id list.
 * The second test checks that a tap on the header row opens nothing.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;

import android.widget.ListView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LotteryActivityTest extends AppTestBase {
	private static List<String> ids(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof LotteryBusinessObject) out.add(((LotteryBusinessObject) o).cId);
		}
		return out;
	}

	@Test
	public void offersListAndFilters() {
		// Chooses the community and logs in user 1 with three shake chances.
		LotteryBusinessInfoActivityTest.login(3);
		locate();
		LotteryActivity a = launch(LotteryActivity.class);
		ListView list = a.findViewById(R.id.listview);
		idleUntil(() -> ids(list).size() == 2, 10000);
		assertTrue(ids(list).containsAll(List.of("1", "2")));

		a.findViewById(R.id.lot_bus_vouchersll).performClick();
		// Vouchers keeps only offer 1, new shows both, and visit keeps only offer 2.
		idleUntil(() -> ids(list).equals(List.of("1")), 10000);
		a.findViewById(R.id.lot_bus_newll).performClick();
		idleUntil(() -> ids(list).size() == 2, 10000);
		a.findViewById(R.id.lot_bus_visitll).performClick();
		idleUntil(() -> ids(list).equals(List.of("2")), 10000);

		// With the login key empty, the visit filter sends the user to login instead.
		ManageData.mConfigObject.sLoginKey = "";
		a.findViewById(R.id.lot_bus_visitll).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** A tap on the header row, outside its own buttons, opens no offer. */
	@Test
	public void headerTapOpensNothing() {
		LotteryBusinessInfoActivityTest.login(3);
		locate();
		LotteryActivity a = launch(LotteryActivity.class);
		while (nextStarted() != null) ;
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// Starts queued by the launch were drained above, so any start here would come from the
		// tap on row 0.
		assertNull(nextStarted());
	}
}
