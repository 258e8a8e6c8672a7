package com.sytanex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.data.object.CommunityObject;
import com.sytanex.android.ui.activity.CityActivity;
import com.sytanex.android.ui.activity.CommunityActivity;
import com.sytanex.android.ui.activity.HomeMainActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.SytanexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (not a test): `mvn -q test -Dtest=StartApp` launches the app as its host would, against
 * the replacement server, follows each screen it opens the way a user would answer it, and saves a
 * PNG of each screen reached under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	private int mShot;

	@Test
	public void start() throws Exception {
		System.out.println("Server on 127.0.0.1:" + mPort);
		onWifi(); // where the app offers its update
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		SytanexActivity launcher = Robolectric.buildActivity(SytanexActivity.class, main).setup()
				.windowFocusChanged(true).get();
		save(launcher, "launch");
		Intent next = waitStarted();
		if (next.getComponent().getClassName().endsWith("SytanexGuideLoadActivity")) {
			Activity guide = launch(next);
			save(guide, "guide");
			ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_content);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			save(guide, "guide-last");
			pager.getChildAt(pager.getChildCount() - 1).performClick();
			next = nextStarted();
		}
		HomeMainActivity home = launch(next);
		save(home, "home");
		Intent homeAsked = shadowOf(home).getNextStartedActivityForResult().intent;
		Intent cityResult = null;
		if (homeAsked.getComponent().getClassName().endsWith("CityActivity")) {
			CityActivity city = launch(homeAsked);
			ListView cities = (ListView) city.findViewById(R.id.city_listview);
			idleUntil(() -> cities.getAdapter().getCount() > 2, 15000);
			save(city, "city");
			pickCity(cities, System.getProperty("baidu.location.city"));
			Intent cityAsked = shadowOf(city).getNextStartedActivityForResult().intent;
			Intent done = chooseCommunity(launch(cityAsked));
			shadowOf(city).receiveResult(cityAsked, Activity.RESULT_OK, done);
			cityResult = shadowOf(city).getResultIntent();
		} else if (homeAsked.getComponent().getClassName().endsWith("CommunityActivity")) {
			cityResult = chooseCommunity(launch(homeAsked));
		}
		if (cityResult != null) shadowOf(home).receiveResult(homeAsked, Activity.RESULT_OK, cityResult);
		idleUntil(() -> HomeMainActivity.mTabHost != null, 5000);
		TabHost host = HomeMainActivity.mTabHost;
		ShadowTabHost tabs = shadowOf(host);
		// What the platform's TabHost does and Robolectric's leaves out: the indicators go into the
		// tab bar, the current tab's activity is started without a window of its own and its decor
		// view shown in the content frame.
		for (String tag : new String[] { "nearby", "linli", "bianming", "wuguan", "more" }) {
			View v = shadowOf(tabs.getSpecByTag(tag)).getIndicatorAsView();
			if (v.getParent() != null) ((ViewGroup) v.getParent()).removeView(v);
			host.getTabWidget().addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
		Activity tab0 = Robolectric.buildActivity(Class.forName(content.getComponent().getClassName())
				.asSubclass(Activity.class), content).create().start().postCreate(null).resume().get();
		((ViewGroup) home.findViewById(android.R.id.tabcontent)).addView(tab0.getWindow().getDecorView());
		host.setCurrentTab(0);
		host.getTabWidget().setCurrentTab(0);
		save(home, "home-tabs");
	}

	/** Waits for the launcher to go on, answering the optional update prompt with "not now". */
	private Intent waitStarted() throws Exception {
		final Intent[] next = new Intent[1];
		idleUntil(() -> (next[0] = nextStarted()) != null || ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		if (next[0] == null && prompt != null) {
			saveView(prompt.getWindow().getDecorView(), "update-prompt");
			prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			next[0] = awaitStarted();
		}
		return next[0];
	}

	/** Taps the city row of that name (the first city when there is none). */
	private void pickCity(ListView list, String name) {
		ListAdapter a = list.getAdapter();
		int pos = -1;
		for (int i = 2; i < a.getCount(); i++) {
			CityObject c = (CityObject) a.getItem(i);
			if (!c.isTagBar && (pos < 0 || c.sName.equals(name))) pos = i;
			if (!c.isTagBar && c.sName.equals(name)) break;
		}
		clickRow(list, pos);
	}

	/** The row's view on screen (or a fresh one when it is scrolled away). */
	private static View row(ListView list, int pos) {
		View v = list.getChildAt(pos - list.getFirstVisiblePosition());
		return v != null ? v : list.getAdapter().getView(pos, null, list);
	}

	private static void clickRow(ListView list, int pos) {
		list.performItemClick(row(list, pos), pos, list.getAdapter().getItemId(pos));
	}

	/** Lists the city's communities, searches one keyword, taps the first found; returns the result. */
	private Intent chooseCommunity(CommunityActivity community) throws Exception {
		ListView list = (ListView) community.findViewById(R.id.common_list_view_show);
		idleUntil(() -> list.getAdapter().getCount() > 1, 15000);
		save(community, "community");
		String title = ((CommunityObject) list.getAdapter().getItem(0)).sTitle;
		String keyword = title.substring(title.length() - 2);
		community.findViewById(R.id.search_def_text).performClick();
		((EditText) community.findViewById(R.id.search_main_text)).setText(keyword);
		community.findViewById(R.id.search_main_btn).performClick();
		idleUntil(() -> list.getAdapter().getCount() > 1, 15000);
		save(community, "community-search");
		System.out.println("Searched \"" + keyword + "\": " + (list.getAdapter().getCount() - 1) + " found");
		clickRow(list, 0);
		idleUntil(() -> community.isFinishing(), 15000);
		return shadowOf(community).getResultIntent();
	}

	private void save(Activity activity, String name) throws Exception {
		idleUntil(() -> true, 0);
		saveView(activity.getWindow().getDecorView(), name);
	}

	private void saveView(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target/screens", String.format("%02d-%s.png", ++mShot, name));
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + f.getPath());
	}
}
