/*
 * Tests the official draw. openAndShake() opens the draw, waits for the static adapter list and
 * the first row's view, checks its title, presses its shake button, shakes, and returns the result
 * screen's intent. Each test builds the result screen from that intent and presses its record
 * button. When logged in, this shows the user's numbers in a popup. When logged out, it goes to
 * login for a result, and the number is registered once the login result comes back.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.adapter.LotteryOfficialAdapter;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import server.Server;

public class LotteryOfficialInfoActivityTest extends AppTestBase {
	/** Opens the official draw, presses its shake button, shakes; returns the result screen's intent. */
	private static Intent openAndShake() {
		addAccelerometer();
		locate();
		LotteryOfficialInfoActivity a = launch(LotteryOfficialInfoActivity.class);
		ListView list = a.findViewById(R.id.custom_listview);
		// Both must hold: the adapter's static list has data, and the list has laid out at least
		// one row view for getChildAt.
		idleUntil(() -> !LotteryOfficialAdapter.mLotteryOfficialObjects.isEmpty() && list.getChildCount() > 0, 10000);
		TextView title = list.getChildAt(0).findViewById(R.id.lottery01_linearlayout01_title);
		assertEquals("官方大奖：平板电脑", title.getText().toString());
		list.getChildAt(0).findViewById(R.id.lottery01_linearlayout01_shake).performClick();
		shake(a);
		return awaitStarted();
	}

	@Test
	public void officialShakeGivesNumberListedInMyNumbers() {
		Map<String, String> u = LotteryBusinessInfoActivityTest.login(2);
		Intent next = openAndShake();
		// A shake costs one chance, 2 to 1.
		assertEquals("1", u.get("rock_num"));
		List<Map<String, String>> mine = Server.state().all("lottery_number", "uid", "1");
		// The newest lottery_number row of user 1 holds the number just drawn.
		String number = mine.get(mine.size() - 1).get("number");

		LotteryShakedOfficialActivity result = Robolectric.buildActivity(LotteryShakedOfficialActivity.class, next).setup().get();
		assertEquals(number, ((TextView) result.findViewById(R.id.lottery_official_shaked_num)).getText().toString());
		result.findViewById(R.id.lottery_official_shaked_record).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView numbers = popup.getContentView().findViewById(R.id.lottery_mylotterynumber_listview);
		// The popup lists all of the user's numbers, with the one just drawn first.
		idleUntil(() -> numbers.getAdapter().getCount() == mine.size(), 10000);
		assertEquals(number, ((LotteryOfficialNumObject) numbers.getAdapter().getItem(0)).cNumber);
	}

	@Test
	public void shakeBeforeLoginThenRecordTheNumber() {
		Map<String, String> u = LotteryBusinessInfoActivityTest.login(2);
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		Intent next = openAndShake();
		// Logged out, the shake draws a number but costs no chance.
		assertEquals("2", u.get("rock_num"));
		LotteryShakedOfficialActivity result = Robolectric.buildActivity(LotteryShakedOfficialActivity.class, next).setup().get();
		String number = ((TextView) result.findViewById(R.id.lottery_official_shaked_num)).getText().toString();
		assertFalse(number.isEmpty());
		result.findViewById(R.id.lottery_official_shaked_record).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(result).getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());

		// Logs user 1 back in with two chances before the login result arrives.
		LotteryBusinessInfoActivityTest.login(2);
		LotteryOfficialNumObject back = (LotteryOfficialNumObject) toLogin.intent.getSerializableExtra("mLotteryOfficialNumObject");
		// The object sent to login comes back with its rock count set to 2.
		back.cRock_num = 2;
		shadowOf(result).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent().putExtra("mLotteryOfficialNumObject", back));
		// The second record press, now logged in, spends one chance, gives the number to user 1
		// and then finishes.
		result.findViewById(R.id.lottery_official_shaked_record).performClick();
		idleUntil(result::isFinishing, 10000);
		assertEquals("1", u.get("rock_num"));
		assertEquals("1", Server.state().find("lottery_number", "number", number).get("uid"));
	}
}
