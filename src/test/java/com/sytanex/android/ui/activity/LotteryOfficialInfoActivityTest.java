package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.adapter.LotteryOfficialAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import server.Server;

public class LotteryOfficialInfoActivityTest extends AppTestBase {
	@Test
	public void officialShakeGivesNumberListedInMyNumbers() {
		Map<String, String> u = LotteryBusinessInfoActivityTest.login(2);
		addAccelerometer();
		locate();
		LotteryOfficialInfoActivity a = launch(LotteryOfficialInfoActivity.class);
		ListView list = a.findViewById(R.id.custom_listview);
		idleUntil(() -> !LotteryOfficialAdapter.mLotteryOfficialObjects.isEmpty() && list.getChildCount() > 0, 10000);
		TextView title = list.getChildAt(0).findViewById(R.id.lottery01_linearlayout01_title);
		assertEquals("官方大奖：平板电脑", title.getText().toString());

		list.getChildAt(0).findViewById(R.id.lottery01_linearlayout01_shake).performClick();
		shake(a);
		Intent next = awaitStarted();
		assertEquals("1", u.get("rock_num"));
		String number = Server.state().all("lottery_number", "uid", "1").get(0).get("number");

		LotteryShakedOfficialActivity result = Robolectric.buildActivity(LotteryShakedOfficialActivity.class, next).setup().get();
		assertEquals(number, ((TextView) result.findViewById(R.id.lottery_official_shaked_num)).getText().toString());
		result.findViewById(R.id.lottery_official_shaked_record).performClick();
		PopupWindow mine = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView numbers = mine.getContentView().findViewById(R.id.lottery_mylotterynumber_listview);
		idleUntil(() -> numbers.getAdapter().getCount() == 1, 10000);
		assertEquals(number, ((com.sytanex.android.data.object.LotteryOfficialNumObject) numbers.getAdapter().getItem(0)).cNumber);
	}
}
