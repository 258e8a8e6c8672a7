/*
 * Tests the merchant's prize list. Three prizes are inserted directly into the server state: one
 * starting next week, one that ended yesterday, and one running now. The list's three group
 * buttons must keep current, upcoming and ended prizes apart. A row is then edited to 40 in stock,
 * and the list reloads on the returned result. Another row is deleted after a confirm dialog,
 * which marks it state 1 on the server. titles reads the adapter's static object list, and row
 * builds the view at a title's position.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.data.adapter.CompanyLotteryAdapter;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.Server;

public class CompanyLotteryListTest extends MerchantTestBase {
	private static List<String> titles() {
		List<String> out = new ArrayList<String>();
		// mCompanyLotteryObjects is static, so titles reads whatever the list's adapter last
		// loaded.
		for (CompanyLotteryObject o : CompanyLotteryAdapter.mCompanyLotteryObjects) out.add(o.sTitle);
		return out;
	}

	/** The row the list shows for the prize with the title. */
	private static View row(ListView list, String title) {
		List<String> t = titles();
		// When the title is absent, the failure message lists the current titles.
		assertTrue(title + " in " + t, t.contains(title));
		// getView with a null convertView builds a fresh row at the first index of the title; this
		// relies on the adapter's order matching mCompanyLotteryObjects.
		return list.getAdapter().getView(t.indexOf(title), null, list);
	}

	@Test
	public void prizesListedByStateEditedAndDeleted() {
		// Times are in seconds; 86400 is one day.
		long now = System.currentTimeMillis() / 1000;
		// Starts in 7 days and ends in 14, so it is upcoming.
		Server.state().insert("business_prize", "bid", "1", "cid", "1", "city", "110100", "title", "下周开抢", "num", "3", "odds", "10",
				"price", "5", "type", "1", "info", "下周开始", "start_time", String.valueOf(now + 7 * 86400), "end_time", String.valueOf(now + 14 * 86400));
		// Started 40 days ago and ended yesterday, so it has ended.
		Server.state().insert("business_prize", "bid", "1", "cid", "1", "city", "110100", "title", "上月活动", "num", "3", "odds", "10",
				"price", "5", "type", "1", "info", "已结束", "start_time", String.valueOf(now - 40 * 86400), "end_time", String.valueOf(now - 86400));
		// Runs from yesterday to tomorrow, so it is current, next to the voucher already in the
		// data.
		Server.state().insert("business_prize", "bid", "1", "cid", "1", "city", "110100", "title", "旧的试吃券", "num", "3", "odds", "10",
				"price", "5", "type", "1", "info", "试吃", "distance", "1000", "start_time", String.valueOf(now - 86400), "end_time", String.valueOf(now + 86400));
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_prize_list).performClick();
		CompanyLotteryListActivity l = launch(nextStarted());
		ListView list = (ListView) l.findViewById(R.id.common_list_view_show);
		// The default group shows only current prizes.
		idleUntil(() -> titles().contains("满50减10代金券") && titles().contains("旧的试吃券"), 10000);
		assertFalse(titles().contains("下周开抢") || titles().contains("上月活动"));
		l.findViewById(R.id.company_lottery_list_change_group_button2).performClick();
		// Button 2 shows upcoming, button 3 ended, and button 1 current again; equals checks that
		// each of the first two holds exactly one prize.
		idleUntil(() -> titles().equals(List.of("下周开抢")), 10000);
		l.findViewById(R.id.company_lottery_list_change_group_button3).performClick();
		idleUntil(() -> titles().equals(List.of("上月活动")), 10000);
		l.findViewById(R.id.company_lottery_list_change_group_button1).performClick();
		idleUntil(() -> titles().contains("满50减10代金券"), 10000);

		// edit: 20 more in stock; the list reloads when the edit screen returns
		row(list, "满50减10代金券").findViewById(R.id.company_lottery_item_edit_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(l).getNextStartedActivityForResult();
		CompanyLotteryUpdateActivity u = launch(edit.intent);
		EditText num = (EditText) u.findViewById(R.id.company_lottey_edit_num);
		// The form is filled from the server, so the count 20 is awaited before it is changed.
		idleUntil(() -> "20".equals(num.getText().toString()), 10000);
		num.setText("40");
		u.findViewById(R.id.company_lottey_edit_destance_view).performClick();
		// A distance is chosen again before saving.
		choosePopup("1000米");
		u.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(u::isFinishing, 10000);
		// Prize 1 is the row being edited and now has 40 in stock.
		assertEquals("40", Server.state().byId("business_prize", "1").get("num"));
		// The edit screen's result is passed to the list by hand to trigger its reload.
		shadowOf(l).receiveResult(edit.intent, shadowOf(u).getResultCode(), shadowOf(u).getResultIntent());
		// a voucher (type 2) is titled by its value
		idleUntil(() -> titles().contains("10元代金券")
				&& "40份".equals(((TextView) row(list, "10元代金券").findViewById(R.id.company_lottery_item_num)).getText().toString()), 10000);

		// delete another after confirming
		row(list, "旧的试吃券").findViewById(R.id.company_lottery_item_delete_btn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the confirm click run before the list is polled.
		shadowOf(Looper.getMainLooper()).idle();
		idleUntil(() -> titles().contains("10元代金券") && !titles().contains("旧的试吃券"), 10000);
		// Deleting sets state 1 on the row instead of removing it, so find still returns it.
		assertEquals("1", Server.state().find("business_prize", "title", "旧的试吃券").get("state"));
		// The edit screen's result code is still RESULT_OK after the delete.
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
	}
}
