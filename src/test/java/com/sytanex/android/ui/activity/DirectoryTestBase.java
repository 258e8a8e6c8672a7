package com.sytanex.android.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.util.ApplicationUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import server.Server;

/** Beijing / 阳光花园 chosen as the city and community screens leave the config; login as the login screen does. */
public abstract class DirectoryTestBase extends AppTestBase {
	@Before
	public void chooseCommunity() {
		ApplicationUtil.getManageData();
		ManageData.mConfigObject.sCity = "北京";
		ManageData.mConfigObject.sCityId = "110100";
		ManageData.mConfigObject.sCommunity = "阳光花园";
		ManageData.mConfigObject.sCommunityId = "1";
		ManageData.mConfigObject.save();
	}

	/** The user's login key as the server hands it out, stored in the config as the login screen stores it. */
	protected static void login(String uid) {
		String key = "key" + uid;
		Server.state().byId("user", uid).put("loginkey", key);
		ManageData.mConfigObject.sLoginKey = key;
		ManageData.mConfigObject.sLoginId = Integer.parseInt(uid);
		ManageData.mConfigObject.bIsLogin = true;
		ManageData.mConfigObject.iLoginType = 0;
		ManageData.mConfigObject.save();
	}

	/** Starts the location client as the home page does once it has loaded; the fix arrives on the main looper. */
	protected static void locate() {
		((ApplicationUtil) RuntimeEnvironment.getApplication()).mLocationClient.start();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Presses the item with the text in the popup menu shown last. */
	protected static void choosePopup(String text) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) pop.getContentView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no popup item " + text);
	}
}
