/*
 * Checks the nearby-people screen: after login and location it lists two neighbours nearest first,
 * and the top popup filters them by sex. The helper names() reads the adapter's static list, so
 * each check sees whatever the last load put there.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.sytanex.android.data.adapter.NearPeopleAdapter;
import com.sytanex.android.data.object.NearPeopleObject;

import org.junit.Test;

public class NearPeopleActivityTest extends DirectoryTestBase {
	/**
	 * Each nickname is followed by a comma. Two people give "楼上李姐,隔壁老张," and an empty list gives
	 * "".
	 */
	private static String names() {
		StringBuilder sb = new StringBuilder();
		for (NearPeopleObject p : NearPeopleAdapter.mNearPeopleObjects) sb.append(p.cNickname).append(',');
		return sb.toString();
	}

	/** After the location update, the other users nearest first, then only women, then only men. */
	@Test
	public void listsNeighboursBySex() {
		loginWithKey("1");
		locate();
		NearPeopleActivity a = launch(NearPeopleActivity.class);
		idleUntil(() -> NearPeopleAdapter.mNearPeopleObjects.size() == 2, 15000);
		assertEquals("楼上李姐,隔壁老张,", names());
		assertTrue(showsTime(a));

		a.findViewById(R.id.top_select).performClick();
		choosePopup("只看女生");
		idleUntil(() -> NearPeopleAdapter.mNearPeopleObjects.size() == 1, 10000);
		assertEquals("楼上李姐,", names());

		a.findViewById(R.id.top_select).performClick();
		choosePopup("只看男生");
		// The women-only list also has one entry, so waiting on the size alone could pass before
		// the men-only result replaces it. The name check rules that out.
		idleUntil(() -> NearPeopleAdapter.mNearPeopleObjects.size() == 1 && names().equals("隔壁老张,"), 10000);
	}

	/** A tap on the list's footer row, beside its button, opens nothing and leaves the list. */
	@Test
	public void tapOnTheFooterRowOpensNothing() {
		loginWithKey("1");
		locate();
		NearPeopleActivity a = launch(NearPeopleActivity.class);
		idleUntil(() -> NearPeopleAdapter.mNearPeopleObjects.size() == 2, 15000);
		ListView list = a.findViewById(R.id.nearpeople_list);
		// Positions 0 and 1 are the two people, so position 2 is the footer row after them.
		list.performItemClick(null, 2, 2);
		// A null next-started activity shows that the tap opened no screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
