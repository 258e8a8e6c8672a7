/*
 * Tests merchant login and the merchant home. A wrong password, or an account whose end_time has
 * passed, gets a toast and starts nothing, while a password with + and & logs in. A logged-in
 * merchant sees the shop name and login type 1, a followers page whose URL carries the login key,
 * and a card screen whose image is decoded with ZXing to check the QR content. Native graphics
 * mode gives the generated bitmap real pixels to decode.
 */
package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.UserLoginActivity;
import com.sytanex.android.ui.tools.zxing.BusinessBuildeCostActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyHomeTest extends MerchantTestBase {
	@Test
	public void wrongPasswordOrExpiredAccountIsRefused() {
		logIn("13900000001", "000000", true);
		// A refused login starts no screen.
		assertNull(nextStarted());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

		// end_time is in seconds; now minus 86400 puts the end one day back, so 1700000000 becomes
		// 1699913600.
		Server.state().byId("business", "2").put("end_time", String.valueOf(System.currentTimeMillis() / 1000 - 86400));
		UserLoginActivity login = logIn("13900000002", "123456", true);
		assertNull(nextStarted());
		assertEquals(login.getString(R.string.Company_Login_Error_Lost), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordWithPlusOrAmpersandLogsIn() {
		Server.state().find("business", "account", "13900000001").put("password", "pass+word&1");
		assertTrue(logIn("13900000001", "pass+word&1", true).isFinishing());
	}

	@Test
	public void merchantLogsInAndSeesHomeFollowersAndQrCard() throws Exception {
		CompanyHomeActivity h = home();
		assertEquals(1, ManageData.mConfigObject.iLoginType);
		assertEquals("阳光便利店", ((TextView) h.findViewById(R.id.company_home_name)).getText().toString());

		h.findViewById(R.id.company_home_concerned).performClick();
		CompanyConActivity con = launch(nextStarted());
		WebView loading = (WebView) con.findViewById(R.id.webview2);
		// The followers page goes into webview only after the loading page in webview2 finishes,
		// so that finish is signalled by hand.
		shadowOf(loading).getWebViewClient().onPageFinished(loading, "file:///android_asset/Public/loading.html");
		String url = shadowOf((WebView) con.findViewById(R.id.webview)).getLastLoadedUrl();
		// Both the focus path and the stored login key must appear in the URL.
		assertTrue(url, url.contains("/business/focus/") && url.contains("loginkey=" + ManageData.mConfigObject.sLoginKey));

		h.findViewById(R.id.company_cartell).performClick();
		Intent card = nextStarted();
		assertEquals(BusinessBuildeCostActivity.class.getName(), card.getComponent().getClassName());
		BusinessBuildeCostActivity b = launch(card);
		Bitmap bm = ((BitmapDrawable) ((ImageView) b.findViewById(R.id.business_cost_barcode_builde_image)).getDrawable()).getBitmap();
		// getPixels fills one ARGB int per pixel, row by row, which is the layout
		// RGBLuminanceSource takes.
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		// HybridBinarizer turns the luminance into black and white for the reader; decode throws
		// when no code is found, which fails the test.
		String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
		assertTrue(text, text.startsWith("http://www.qrhost.example/app/download?rand="));
	}
}
