/*
 * Drives CityActivity against the test server. The first case waits for the city list, checks its
 * letter-grouped order, the located city and the letter overlay, then taps a city and completes
 * the community step it starts. The second case checks that Back simply finishes once a city id is
 * already set.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;

import org.junit.Test;

/** The city picker lists the server's cities by letter, locates the user's city, and a tap chooses one. */
public class CityActivityTest extends AppTestBase {
	@Test
	public void listsByLetterLocatesAndChooses() {
		CityActivity city = launch(CityActivity.class);
		ListView list = (ListView) city.findViewById(R.id.city_listview);
		ListAdapter a = list.getAdapter();
		// Positions 0 and 1 precede the grouped rows, and row 1 holds the located city. So the
		// grouped list starts at 2, and a count above 2 means the server's cities arrived.
		idleUntil(() -> a.getCount() > 2, 15000);
		StringBuilder rows = new StringBuilder();
		for (int i = 2; i < a.getCount(); i++) {
			CityObject c = (CityObject) a.getItem(i);
			// Tag bars print as " letter:", and cities print as their name.
			rows.append(c.isTagBar ? " " + c.sLetter + ":" : c.sName);
		}
		assertEquals(" B:北京 C:成都 G:广州 S:上海", rows.toString());

		// the located city shows on first open
		assertEquals("北京", ((CityObject) a.getItem(1)).sName);
		assertEquals("110100", ManageData.mConfigObject.gpsCityId);

		city.onTouchingLetterChanged("G");
		TextView letter = (TextView) city.findViewById(R.id.city_letter);
		assertEquals("G", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());

		// Position 7: 2 is the B bar, 3 北京, 4 the C bar, 5 成都, 6 the G bar, 7 广州.
		list.performItemClick(a.getView(7, null, list), 7, 7);
		assertEquals("广州", ManageData.mConfigObject.sCity);
		assertEquals("440100", ManageData.mConfigObject.sCityId);
		Intent community = shadowOf(city).getNextStartedActivityForResult().intent;
		assertEquals(CommunityActivity.class.getName(), community.getComponent().getClassName());
		// Answering the community step with OK finishes the picker with OK.
		shadowOf(city).receiveResult(community, Activity.RESULT_OK, new Intent());
		assertTrue(city.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
	}

	/** With a city chosen, Back leaves the picker instead of asking to exit the app. */
	@Test
	public void backWithACityChosenLeaves() {
		ManageData.mConfigObject.sCityId = "110100";
		CityActivity city = launch(CityActivity.class);
		// Both key down and key up are sent, as a real press would send them.
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		city.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(city.isFinishing());
	}
}
