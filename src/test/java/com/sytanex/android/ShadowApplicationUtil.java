package com.sytanex.android;

import com.sytanex.android.ui.util.ApplicationUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Robolectric calls Application.onTerminate after every test, which a device never does; the app's
 * onTerminate ends the process with System.exit. The host skips it here.
 */
@Implements(ApplicationUtil.class)
public class ShadowApplicationUtil extends ShadowApplication {
	@Implementation
	protected void onTerminate() {
	}
}
