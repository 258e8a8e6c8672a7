/*
 * Exercises the community picker against the test server. The first test saves a city into the
 * shared config, locates, launches, checks the list's order and addresses, runs a keyword search
 * and taps the hit, then reads the choice back from the config and the reminder values from the
 * activity cache. The second test hands the screen a voice result directly. Each test sets the
 * city id and calls locate() before launching.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CommunityObject;

import org.junit.Test;

/** The city's communities nearest first, a keyword search, and choosing one caches its fee reminder. */
public class CommunityActivityTest extends AppTestBase {
	@Test
	public void listsNearestFirstSearchesAndChooses() {
		// what the city picker stores: the chosen city, here the located one
		ManageData.mConfigObject.sCity = "北京";
		// The city id and the located city id are the same value here, so the picker sees the
		// chosen city as the located one.
		ManageData.mConfigObject.sCityId = "110100";
		ManageData.mConfigObject.gpsCityId = "110100";
		ManageData.mConfigObject.save();
		// the city picker has started the location client
		locate();
		CommunityActivity community = launch(CommunityActivity.class);
		ListView list = (ListView) community.findViewById(R.id.common_list_view_show);
		ListAdapter a = list.getAdapter();
		idleUntil(() -> a.getCount() > 1, 15000);
		// Three communities plus one more row; the loop below reads only the first three.
		assertEquals(3 + 1, a.getCount());
		double last = 0;
		for (int i = 0; i < 3; i++) {
			CommunityObject c = (CommunityObject) a.getItem(i);
			assertTrue(c.sAddress, c.sAddress.startsWith("北京市"));
			// Distances must not fall from row to row; because last starts at 0, a negative first
			// distance also fails.
			assertTrue(Double.parseDouble(c.sDistance) >= last);
			last = Double.parseDouble(c.sDistance);
		}

		// The search box is reached by first tapping the default search text.
		community.findViewById(R.id.search_def_text).performClick();
		((EditText) community.findViewById(R.id.search_main_text)).setText("花园");
		community.findViewById(R.id.search_main_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() > 1, 15000);
		// One hit plus the extra row.
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals("阳光花园", ((CommunityObject) list.getAdapter().getItem(0)).sTitle);

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idleUntil(community::isFinishing, 15000);
		assertEquals(Activity.RESULT_OK, shadowOf(community).getResultCode());
		assertEquals("1", ManageData.mConfigObject.sCommunityId);
		assertEquals("阳光花园", ManageData.mConfigObject.sCommunity);
		// Each cache key ends with 1, the id of the community checked just above.
		assertEquals("1", BaseActivity.mACache.getAsString("start_time1"));
		assertEquals("10", BaseActivity.mACache.getAsString("end_time1"));
		assertEquals("010-64701234", BaseActivity.mACache.getAsString("start_end_phone1"));
	}

	/** The recognizer heard nothing: it answers "no match" without data, and the screen stays. */
	@Test
	public void voiceNoMatchKeepsTheScreen() {
		ManageData.mConfigObject.sCityId = "110100";
		locate();
		CommunityActivity community = launch(CommunityActivity.class);
		// The data intent is null with a no-match code, so the test passes only if the activity
		// reads no extras in that case.
		community.onActivityResult(CommunityActivity.REQUEST_VOICE, RecognizerIntent.RESULT_NO_MATCH, null);
		assertFalse(community.isFinishing());
	}
}
