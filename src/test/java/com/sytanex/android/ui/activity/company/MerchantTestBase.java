package com.sytanex.android.ui.activity.company;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sytanex.android.AppTestBase;

/** Merchant steps: merchant 1 logged in on its home. */
public abstract class MerchantTestBase extends AppTestBase {
	/** Logs in merchant 1 and shows its home with the business info loaded. */
	protected static CompanyHomeActivity home() {
		logIn("13900000001", "123456", true);
		Intent i = nextStarted();
		assertEquals(CompanyHomeActivity.class.getName(), i.getComponent().getClassName());
		CompanyHomeActivity h = launch(i);
		idleUntil(() -> h.mCompanyId != null, 10000);
		return h;
	}
}
