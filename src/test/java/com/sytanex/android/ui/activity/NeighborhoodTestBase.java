package com.sytanex.android.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytanex.android.AppTestBase;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Server;

/** Shared steps of the neighbourhood-post tests: the chosen community, a login through the login screen. */
public abstract class NeighborhoodTestBase extends AppTestBase {
	/** The community chosen as CommunityActivity stores it. */
	protected static void chooseCommunity(String cid) {
		Map<String, String> c = Server.state().byId("community", cid);
		ManageData.mConfigObject.sCity = "北京";
		ManageData.mConfigObject.sCityId = c.get("city");
		ManageData.mConfigObject.sCommunity = c.get("title");
		ManageData.mConfigObject.sCommunityId = cid;
		ManageData.mConfigObject.save();
	}

	/** Logs out as the personal centre does, then logs in on the login screen; my community as the centre stores it. */
	protected static void login(String phone) {
		ManageData.mConfigObject.bIsLogin = false;
		ManageData.mConfigObject.sLoginKey = "";
		ManageData.mConfigObject.sLoginId = -1;
		ManageData.mConfigObject.iLoginType = -1;
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class)).setup().get();
		((android.widget.EditText) a.findViewById(R.id.user_account)).setText(phone);
		((android.widget.EditText) a.findViewById(R.id.user_pwd)).setText("123456");
		a.findViewById(R.id.user_login_btn).performClick();
		idleUntil(() -> !"".equals(ManageData.mConfigObject.sLoginKey), 10000);
		ManageData.mConfigObject.myCommunityId = Server.state().find("user", "phone", phone).get("cid");
		ManageData.mConfigObject.save();
		while (nextStarted() != null) ;
	}

	/** The posts a list shows. */
	protected static List<NeighborhoodResultObject> rows(ListView list) {
		List<NeighborhoodResultObject> out = new ArrayList<NeighborhoodResultObject>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof NeighborhoodResultObject) out.add((NeighborhoodResultObject) o);
		}
		return out;
	}

	protected static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (NeighborhoodResultObject o : rows(list)) out.add(o.sTitle);
		return out;
	}

	/** Picks an entry of the pop-up menu last shown. */
	protected static void pickPopup(int position) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) p.getContentView().findViewById(R.id.listView);
		shadowOf(lv).populateItems();
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	protected static boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}
}
