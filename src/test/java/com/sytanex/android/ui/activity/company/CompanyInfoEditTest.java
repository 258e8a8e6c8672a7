/*
 * Tests the merchant profile editor, which the merchant home opens for a result. The first test
 * changes the name, contact, type and logo, saves, and checks the business row on the server; it
 * then checks that home shows the new name once the result is passed back. The second test checks
 * that a phone number with + and spaces is stored exactly as typed.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import server.Server;

public class CompanyInfoEditTest extends MerchantTestBase {
	@Test
	public void profileWithTypeAndLogoIsSavedAndHomeReloads() throws Exception {
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_edit_info).performClick();
		// The request is kept so its result can later be delivered to home for the same intent.
		ShadowActivity.IntentForResult edit = shadowOf(h).getNextStartedActivityForResult();
		CompanyInfoEditActivity e = launch(edit.intent);
		assertEquals("阳光便利店", ((EditText) e.findViewById(R.id.company_info_edit_name)).getText().toString());
		((EditText) e.findViewById(R.id.company_info_edit_name)).setText("阳光超市");
		((EditText) e.findViewById(R.id.company_info_edit_conname)).setText("王经理");
		// The type popup may not be ready at first, so opening it and choosing the item is
		// retried; an exception or failed assertion counts as not ready yet.
		idleUntil(() -> {
			try {
				e.findViewById(R.id.company_info_edit_type).performClick();
				choosePopup("洗衣家政");
				return true;
			} catch (RuntimeException | AssertionError x) {
				return false;
			}
		}, 10000);
		e.findViewById(R.id.company_info_edit_img_change_btn).performClick();
		// A red image is picked as the new logo.
		pickPhoto(e, Color.RED);
		e.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(e::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		Map<String, String> b = Server.state().byId("business", "1");
		assertEquals("阳光超市", b.get("title"));
		// The chosen type is stored as trade 2.
		assertEquals("2", b.get("trade"));
		assertEquals("王经理", b.get("truename"));
		// The uploaded logo is stored as a URL on the image host.
		assertTrue(b.get("logo"), b.get("logo").startsWith(Server.IMG_HOST));
		// Home reloads only when the result reaches it, and the test delivers that result by hand.
		shadowOf(h).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		idleUntil(() -> "阳光超市".equals(((TextView) h.findViewById(R.id.company_home_name)).getText().toString()), 10000);
	}

	@Test
	public void phoneWithPlusIsSavedAsTyped() {
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_edit_info).performClick();
		CompanyInfoEditActivity e = launch(shadowOf(h).getNextStartedActivityForResult().intent);
		((EditText) e.findViewById(R.id.company_info_edit_phonenum)).setText("+86 10 6512 3456");
		((EditText) e.findViewById(R.id.company_info_edit_conname)).setText("王经理");
		e.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(e::isFinishing, 10000);
		// The + and the spaces must reach the server unchanged.
		assertEquals("+86 10 6512 3456", Server.state().byId("business", "1").get("phone"));
	}
}
