/*
 * Searches the chosen community's posts from three entry points: the posts tab, the category
 * screen and the search screen itself. The iflytek.words system property sets the words that voice
 * search yields. The last two tests check that a voice result with no match leaves the search as
 * it was, and that the newest search wins when two overlap.
 */
package com.sytanex.android.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

/** Keyword search of the community's posts; voice search through the speech stand-in. */
public class NeighborhoodListSearchActivityTest extends NeighborhoodTestBase {
	@Test
	public void keywordSearchFromThePostsTab() {
		chooseCommunity("1");
		NeighborhoodListActivity tab = launch(NeighborhoodListActivity.class);
		// On the posts tab, the top back button opens the search screen.
		tab.findViewById(R.id.common_top_back_btn).performClick();
		NeighborhoodListSearchActivity s = launch(shadowOf(tab).getNextStartedActivity());
		ListView list = s.findViewById(R.id.neighborhood_search_listview);

		((EditText) s.findViewById(R.id.search_main_text)).setText("婴儿车");
		s.findViewById(R.id.search_main_btn).performClick();
		idleUntil(() -> titles(list).equals(Collections.singletonList("出售九成新婴儿车")), 10000);
		// After a search, the keyword is shown in the default text view.
		assertEquals("婴儿车", ((TextView) s.findViewById(R.id.search_def_text)).getText().toString());

		// Tapping the default text brings back the input field, so a new keyword can be typed.
		s.findViewById(R.id.search_def_text).performClick();
		((EditText) s.findViewById(R.id.search_main_text)).setText("小猫"); // a post of another community
		s.findViewById(R.id.search_main_btn).performClick();
		// The no-match view shows because the keyword matches only a post of another community.
		idleUntil(() -> shown(s.findViewById(R.id.nearby_no_info)), 10000);
	}

	@Test
	public void voiceSearchFromTheCategoryScreenAndTheSearchScreen() {
		chooseCommunity("1");
		NeighborhoodActivity cats = launch(NeighborhoodActivity.class);
		// The recognized words end in "。", and the search still finds the 婴儿车 post.
		System.setProperty("iflytek.words", "婴儿车。");
		cats.findViewById(R.id.search_btn_voice2).performClick();
		// Voice recognition finishes in the background, so the test waits until the search screen
		// has been started.
		idleUntil(() -> shadowOf(cats).peekNextStartedActivity() != null, 10000);
		NeighborhoodListSearchActivity s = launch(shadowOf(cats).getNextStartedActivity());
		ListView list = s.findViewById(R.id.neighborhood_search_listview);
		idleUntil(() -> titles(list).equals(Arrays.asList("出售九成新婴儿车")), 10000);

		System.setProperty("iflytek.words", "梯子");
		s.findViewById(R.id.search_btn_voice2).performClick();
		idleUntil(() -> titles(list).equals(Arrays.asList("谁家有梯子借用一下")), 10000);
		assertEquals("梯子", ((TextView) s.findViewById(R.id.search_def_text)).getText().toString());
	}

	/** A system recognizer that ends without a match leaves the search as it was. */
	@Test
	public void voiceWithoutAMatchChangesNothing() {
		chooseCommunity("1");
		// The url extra carries the keyword, which the screen searches as soon as it opens.
		NeighborhoodListSearchActivity s = launch(new Intent(RuntimeEnvironment.getApplication(), NeighborhoodListSearchActivity.class).putExtra("url", "婴儿车"));
		ListView list = s.findViewById(R.id.neighborhood_search_listview);
		idleUntil(() -> titles(list).equals(Arrays.asList("出售九成新婴儿车")), 10000);
		s.findViewById(R.id.search_btn_voice).performClick();
		// RESULT_FIRST_USER with an empty intent is not a match, and the keyword shown stays the
		// same.
		shadowOf(s).receiveResult(forResult(s, RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_FIRST_USER, new Intent());
		assertEquals("婴儿车", ((TextView) s.findViewById(R.id.search_def_text)).getText().toString());
	}

	/** A second search made while the first is still loading shows the second's posts. */
	@Test
	public void aSearchMadeWhileAnotherLoadsShowsItsOwnPosts() {
		chooseCommunity("1");
		NeighborhoodListSearchActivity s = launch(NeighborhoodListSearchActivity.class);
		ListView list = s.findViewById(R.id.neighborhood_search_listview);
		// Both searches are sent with no idling between them, so the first is still loading when
		// the second starts.
		for (String key : new String[] { "婴儿车", "梯子" }) {
			s.findViewById(R.id.search_def_text).performClick();
			((EditText) s.findViewById(R.id.search_main_text)).setText(key);
			s.findViewById(R.id.search_main_btn).performClick();
		}
		// Only the second keyword's post may be shown, so a late answer to the first search must
		// not replace it.
		idleUntil(() -> titles(list).equals(Arrays.asList("谁家有梯子借用一下")), 10000);
	}
}
