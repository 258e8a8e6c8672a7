/*
 * Files a complaint about a won prize and checks that it is accepted once and refused the second
 * time. The test wins business 2's prize through the shared shake helper. It then walks from the
 * prize list to the redeem screen and on to the complaint form, reusing that form's intent for the
 * second attempt.
 */
package com.sytanex.android.ui.activity.user;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserDuiJiangRequestActivityTest extends UserTestBase {
	/** A complaint about a won prize, with its one reason and a photo, is filed once; a second is refused. */
	@Test
	public void filesComplaintOnce() throws Exception {
		// Removing every other tag makes position 0 of the reason popup the tag with id 1, which
		// rid is checked against.
		Server.state().rows("complain_tag").removeIf(t -> !"1".equals(t.get("id")));
		login("13800000001");
		UserLotterypondActivityTest.shakeAndWin(2);
		UserLotterypondActivity pond = launch(UserLotterypondActivity.class);
		idleUntil(() -> text(pond).contains("免费干洗一件"), 10000);
		ListView lv = pond.findViewById(R.id.common_list_view_show);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		UserDuiJiangActivity redeem = launch(forResult(pond, UserDuiJiangActivity.class.getName()));
		idleUntil(() -> text(redeem).contains("望京洗衣店"), 10000);
		redeem.findViewById(R.id.management_my_exchange_request).performClick();
		Intent complainIntent = nextStarted();
		UserDuiJiangRequestActivity a = launch(complainIntent);

		PopupWindow[] pop = new PopupWindow[1];
		// The reason button is clicked repeatedly until a popup exists, since the tags may still
		// be loading; that popup is kept so the next one can be told apart.
		idleUntil(() -> {
			a.findViewById(R.id.user_duijiang_request_reason_chose).performClick();
			return (pop[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null;
		}, 10000);
		pickPopup(0);
		((EditText) a.findViewById(R.id.user_duijiang_request_about)).setText("到店后说活动已结束");
		a.findViewById(R.id.user_duijiang_request_addimage).performClick();
		pickPhoto(a, Color.GREEN);
		a.findViewById(R.id.user_duijiang_request_post_btn).performClick();
		idleUntil(a::isFinishing, 10000);
		Map<String, String> c = Server.state().find("complain", "uid", "1");
		assertEquals("商家拒绝兑奖", c.get("title"));
		assertEquals("1", c.get("rid"));
		// A non-empty img shows the photo was stored with the complaint.
		assertTrue(c.get("img").length() > 0);

		UserDuiJiangRequestActivity again = launch(complainIntent);
		idleUntil(() -> {
			again.findViewById(R.id.user_duijiang_request_reason_chose).performClick();
			// The second form's popup is recognised as the one that differs from the first.
			return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != pop[0];
		}, 10000);
		pickPopup(0);
		((EditText) again.findViewById(R.id.user_duijiang_request_about)).setText("再投诉一次");
		ShadowToast.reset();
		again.findViewById(R.id.user_duijiang_request_post_btn).performClick();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		// The refusal says a complaint has already been filed.
		assertEquals("已经申请过了", ShadowToast.getTextOfLatestToast());
	}
}
