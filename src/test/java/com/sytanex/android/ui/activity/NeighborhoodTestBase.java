/*
 * Static helpers for tests that read neighbourhood posts off a ListView: rows walks the list's
 * adapter and keeps only the items that are NeighborhoodResultObject, titles maps those rows to
 * their sTitle, and shown checks a view's visibility.
 */
package com.sytanex.android.ui.activity;

import android.view.View;
import android.widget.ListView;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.object.NeighborhoodResultObject;

import java.util.ArrayList;
import java.util.List;

/** What the neighbourhood-post tests read: the posts a list shows, whether a view shows. */
public abstract class NeighborhoodTestBase extends AppTestBase {
	/** The posts a list shows. */
	protected static List<NeighborhoodResultObject> rows(ListView list) {
		List<NeighborhoodResultObject> out = new ArrayList<NeighborhoodResultObject>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			// Items of other types are skipped, so positions in the result need not match adapter
			// positions.
			if (o instanceof NeighborhoodResultObject) out.add((NeighborhoodResultObject) o);
		}
		return out;
	}

	protected static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (NeighborhoodResultObject o : rows(list)) out.add(o.sTitle);
		return out;
	}

	protected static boolean shown(View v) {
		// Only VISIBLE counts; INVISIBLE and GONE both give false.
		return v.getVisibility() == View.VISIBLE;
	}
}
