/*
 * Drives a first launch through the app's start screens. With mStartMain cleared, the launcher
 * starts the guide, and the guide's last page finishes it and sets bStartGuideNum to 1. Home then
 * asks CityActivity for a result and has no tab host until a community is chosen and RESULT_OK
 * comes back. After that the test checks the title, waits for mScore_to_lottery to load, and
 * checks the badge count. Finally it pauses and resumes home to see the neighbourhood tab's
 * new-post dot appear. Static fields on HomeMainActivity and ManageData carry the state from one
 * step to the next.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTabHost;

/** Launcher -> guide (first launch) -> home -> city picker; then the tabs and their badges. */
public class StartTest extends AppTestBase {
	@Test
	public void firstLaunchGoesThroughGuideToCityThenTabsWithBadges() {
		// With this flag false, the launcher is expected to start the guide, as the assertion
		// below checks.
		SytanexActivity.mStartMain = false;
		// Window focus is reported after setup, and then the test waits for the launcher to start
		// its next screen.
		Robolectric.buildActivity(SytanexActivity.class).setup().windowFocusChanged(true);
		Intent next = awaitStarted();
		assertEquals(SytanexGuideLoadActivity.class.getName(), next.getComponent().getClassName());

		Activity guide = launch(next);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_content);
		// Index 4 is the page the guide is left from; the pager's last child is clicked to leave
		// it.
		pager.setCurrentItem(4);
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(1, ManageData.mConfigObject.bStartGuideNum);

		ActivityController<HomeMainActivity> c = Robolectric.buildActivity(HomeMainActivity.class, nextStarted()).setup();
		HomeMainActivity home = c.get();
		Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(CityActivity.class.getName(), asked.getComponent().getClassName());
		// Before a community is chosen, the static tab host is still null.
		assertNull(HomeMainActivity.mTabHost);

		// what the city and community pickers store before they return RESULT_OK
		chooseCommunity();
		// Delivering RESULT_OK for the city request is what builds the tab host, as the next
		// assertion shows.
		shadowOf(home).receiveResult(asked, Activity.RESULT_OK, new Intent());
		assertNotNull(HomeMainActivity.mTabHost);
		assertEquals("阳光花园", ((TextView) home.findViewById(R.id.top_title_view)).getText().toString());
		idleUntil(() -> "10".equals(ManageData.mConfigObject.mScore_to_lottery), 10000);
		// popTextView02 is the badge expected to read 1 once the config has loaded.
		assertEquals("1", HomeMainActivity.popTextView02.getText().toString());

		// the second return to home refreshes the new-post dot of the neighbourhood tab
		ShadowTabHost tabs = shadowOf(HomeMainActivity.mTabHost);
		View dot = shadowOf(tabs.getSpecByTag("linli")).getIndicatorAsView().findViewById(R.id.home_pop_1textview);
		// Pausing and then resuming brings home to the foreground a second time, which is when the
		// dot is refreshed; the check allows up to 10000 ms.
		c.pause().resume();
		idleUntil(() -> dot.getVisibility() == View.VISIBLE, 10000);
	}
}
