/*
 * Opens the name search from the directory tab and checks that searching leaves the tab unchanged.
 * The search activity is built with an ActivityController so it can be paused, stopped and
 * destroyed before the tab's adapter is read again.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.sytanex.android.data.object.ConvenientListObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConvenientListSearchActivityTest extends DirectoryTestBase {
	/** A search by name from the directory tab finds the business and leaves the tab's list as it was. */
	@Test
	public void searchByNameKeepsTheTabList() {
		ConvenientListActivity tab = launch(ConvenientListActivity.class);
		ListView tabList = tab.findViewById(R.id.common_list_view_show);
		idleUntil(() -> tabList.getAdapter().getCount() > 3, 10000);

		// The tab's top-left button starts the search screen; its intent is taken from the queue
		// of started activities.
		tab.findViewById(R.id.common_top_back_btn).performClick();
		Intent open = nextStarted();
		ActivityController<ConvenientListSearchActivity> c = Robolectric.buildActivity(ConvenientListSearchActivity.class, open).setup();
		ConvenientListSearchActivity search = c.get();
		((EditText) search.findViewById(R.id.search_main_text)).setText("洗衣");
		search.findViewById(R.id.search_main_btn).performClick();
		ListView found = search.findViewById(R.id.convenient_search_listview);
		idleUntil(() -> found.getAdapter().getCount() > 1, 10000);
		// Two rows, with the match first.
		assertEquals(2, found.getAdapter().getCount());
		ConvenientListObject item = (ConvenientListObject) found.getItemAtPosition(0);
		assertEquals("望京洗衣店", item.sTitle);

		c.pause().stop().destroy();
		// After the search screen is gone, the tab still has its four rows and the same first
		// title.
		assertEquals(4, tabList.getAdapter().getCount());
		assertEquals("阳光便利店", ((ConvenientListObject) tabList.getItemAtPosition(0)).sTitle);
	}
}
