package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.sytanex.android.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {
	@Test
	public void launchReachesGuideOrHome() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		ActivityController<SytanexActivity> c = Robolectric.buildActivity(SytanexActivity.class).setup();
		c.windowFocusChanged(true);
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null, 30000);
		System.out.println("NEXT " + next[0]);
	}
}
