/*
 * Tests publishing a prize from the merchant home. openAndFill opens the publish screen, waits for
 * the distance price table, and fills the title, price, distance, count, odds, address and
 * description. chooseEndTime sets an end time through the date dialog and the time dialog that
 * follows it. The tests check three things. First, the server refuses a long title, and a
 * shortened one is saved with its cover and two images in order and offered to users. Second, a
 * missing end time or cover is refused before anything is sent. Third, early input before the
 * table loads crashes nothing.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;

import com.sytanex.android.data.adapter.LotteryBusinessAdapter;
import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.ui.activity.LotteryActivity;
import com.sytanex.android.ui.activity.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import server.Server;

public class CompanyLotteryEditTest extends MerchantTestBase {
	/** Opens the publish screen from the merchant home and fills the text fields, distance and odds. */
	static CompanyLotteryEditActivity openAndFill(String title) {
		CompanyHomeActivity h = home();
		h.findViewById(R.id.company_home_edit_lottery).performClick();
		CompanyLotteryEditActivity e = launch(nextStarted());
		// The distance popup needs this table, so filling waits until the field, read by
		// reflection, is set.
		idleUntil(() -> ReflectionHelpers.getField(e, "mCompanyLotteryDistancePriceObject") != null, 10000);
		((EditText) e.findViewById(R.id.company_lottery_edit_title)).setText(title);
		((EditText) e.findViewById(R.id.company_lottey_edit_one_price)).setText("30");
		e.findViewById(R.id.company_lottey_edit_destance_view).performClick();
		// Stored as distance 1000 on the server, as the first test checks.
		choosePopup("1000米");
		((EditText) e.findViewById(R.id.company_lottey_edit_num)).setText("5");
		e.findViewById(R.id.company_lottey_edit_win).performClick();
		// Stored as odds 50.
		choosePopup("50%");
		((EditText) e.findViewById(R.id.company_lottey_edit_address)).setText("望京街12号店内");
		((EditText) e.findViewById(R.id.company_lottery_edit_add_discript)).setText("凭券到店领取");
		return e;
	}

	/** Picks tomorrow in the date dialog and 18:30 in the time dialog that follows. */
	static void chooseEndTime(Activity e) {
		e.findViewById(R.id.company_lottey_edit_end_time).performClick();
		Calendar c = Calendar.getInstance();
		// add rolls over month and year ends, so the last day of a month gives the first day of
		// the next.
		c.add(Calendar.DAY_OF_MONTH, 1);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar months are zero-based, and updateDate takes the same zero-based month, so the
		// value passes through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date confirmation open the time dialog before the latest
		// dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hour in 24-hour form: 18:30.
		t.updateTime(18, 30);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void prizeWithCoverAndTwoImagesIsPublishedAndOffered() throws Exception {
		CompanyLotteryEditActivity e = openAndFill("到店送饮料一杯，每桌限一次，周末和节假日照常可用，不与店内其他优惠同享");
		chooseEndTime(e);
		// picf takes the cover and pic the other pictures, so this prize has one cover and two
		// pictures.
		e.findViewById(R.id.company_lottery_edit_add_picf).performClick();
		pickPhoto(e, Color.RED);
		e.findViewById(R.id.company_lottery_edit_add_pic).performClick();
		pickPhoto(e, Color.GREEN);
		e.findViewById(R.id.company_lottery_edit_add_pic).performClick();
		pickPhoto(e, Color.BLUE);
		// the server refuses the long title; shortened, the prize goes out with its cover and pictures
		e.findViewById(R.id.common_top_post_btn).performClick();
		// The first post is refused by the server because of the long title; the screen stays open
		// for a second try.
		idleUntil(() -> "奖品名称太长".equals(ShadowToast.getTextOfLatestToast()), 15000);
		((EditText) e.findViewById(R.id.company_lottery_edit_title)).setText("到店送饮料");
		e.findViewById(R.id.common_top_post_btn).performClick();
		idleUntil(e::isFinishing, 15000);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());

		Map<String, String> p = Server.state().find("business_prize", "title", "到店送饮料");
		assertEquals("1", p.get("bid"));
		assertEquals("1000", p.get("distance"));
		assertEquals("50", p.get("odds"));
		assertTrue(p.get("cover").startsWith(Server.IMG_HOST));
		List<Map<String, String>> imgs = Server.state().all("prize_img", "pid", p.get("id"));
		// Only the two non-cover pictures are in prize_img, numbered 1 and 2 in the order they
		// were added.
		assertEquals(2, imgs.size());
		assertEquals("1", imgs.get(0).get("serial"));
		assertEquals("2", imgs.get(1).get("serial"));

		// the user's prize offers list it
		LotteryActivity l = launch(LotteryActivity.class);
		// The adapter is read by reflection, and its objects are polled until the new offer
		// appears.
		LotteryBusinessAdapter a = ReflectionHelpers.getField(l, "mLotBusAdapter");
		idleUntil(() -> {
			for (LotteryBusinessObject o : a.mLotteryBusinessObjects) if ("到店送饮料".equals(o.cTitle)) return true;
			return false;
		}, 15000);
	}

	@Test
	public void publishNeedsAnEndTimeAndACover() throws Exception {
		CompanyLotteryEditActivity e = openAndFill("无结束时间");
		e.findViewById(R.id.company_lottery_edit_add_picf).performClick();
		pickPhoto(e, Color.RED);
		e.findViewById(R.id.company_lottery_edit_add_pic).performClick();
		pickPhoto(e, Color.GREEN);
		e.findViewById(R.id.common_top_post_btn).performClick();
		// The end-time check gives its toast at once, with no wait for the server.
		assertEquals(e.getString(R.string.Company_Lottery_Edit_EndTime_Set_Error), ShadowToast.getTextOfLatestToast());

		CompanyLotteryEditActivity f = openAndFill("无封面");
		// f sets an end time, so only the cover is missing.
		chooseEndTime(f);
		f.findViewById(R.id.company_lottery_edit_add_pic).performClick();
		pickPhoto(f, Color.GREEN);
		f.findViewById(R.id.common_top_post_btn).performClick();
		assertEquals("封面图片是必须的！", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing() || f.isFinishing());
		// Neither refused prize reaches the server.
		assertNull(Server.state().find("business_prize", "title", "无结束时间"));
		assertNull(Server.state().find("business_prize", "title", "无封面"));
	}

	/** A lone decimal point, or a price and a distance tap before the distance table has loaded, crash nothing. */
	@Test
	public void earlyPriceOrDecimalPointCrashesNothing() {
		home().findViewById(R.id.company_home_edit_lottery).performClick();
		// While this block holds the server state's lock, any server thread that synchronizes on
		// it cannot answer, so the taps below come before the table is set.
		synchronized (Server.state()) { // the distance table is still loading
			CompanyLotteryEditActivity e = launch(nextStarted());
			EditText price = e.findViewById(R.id.company_lottey_edit_one_price);
			// A lone decimal point is not a number; the screen must take it without crashing.
			price.setText(".");
			price.setText("30");
			// Tapping distance before the table exists must not close the screen.
			e.findViewById(R.id.company_lottey_edit_destance_view).performClick();
			assertFalse(e.isFinishing());
		}
	}
}
