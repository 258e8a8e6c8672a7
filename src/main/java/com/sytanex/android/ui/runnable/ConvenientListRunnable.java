/*
 * Requests one page of nearby convenience-service entries on a background thread and posts them to
 * the UI. run builds a GET URL from the public filter fields and parses the "list" array into
 * ConvenientListObject items held in mList. On success it sends a Message with what 1, the list as
 * obj and the server's page_count as arg1. Any exception instead yields what 0 with a timeout
 * string resource.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenientListRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "ConvenientListRunnable";

	public String mCoord_x = null;// 坐标x
	public String mCoord_y = null;
	public String mDistance = "40";// 距离半径，默认40
	public String mCommunityId = null;// 小区ID
	public String mPid = null;// 商品大类ID编号
	public String mKey = null;// 关键字
	public int mPage;// 页码
	public int mPageSize;

	/**
	 * One list instance lives as long as the runnable and is the object sent to the handler on
	 * each successful run.
	 */
	List<ConvenientListObject> mList = new ArrayList<ConvenientListObject>();

	public ConvenientListRunnable(IRefreshUIContainer irefreshUI) {
		mIRefreshUIContainer = irefreshUI;
	}

	@Override
	public void run() {
		CommonUtil.listClear(mList);
		String url = "http://www.community-service.example/api.php?h=api_inform/list";
		url += "&distance=" + mDistance;
		// Both coordinate parameters are added together whenever either field is set.
		if (mCoord_x != null || mCoord_y != null) {
			url += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}
		if (mPid != null) {
			url += "&pid=" + mPid;
		}
		if (mKey != null) {
			// The single-argument URLEncoder.encode uses the platform default charset, so spaces
			// and non-ASCII characters in the keyword are form-encoded.
			url += "&kws=" + URLEncoder.encode(mKey);
		}
		if (mCommunityId != null) {
			url += "&cid=" + mCommunityId;
		}
		// For example, mPage 2 and mPageSize 20 append "&page=2&pagesize=20".
		url += "&page=" + mPage + "&pagesize=" + mPageSize;
		url += ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, url);

		try {
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);
			if (checkError(jsonobj)) {
				return;
			}

			JSONArray listary = jsonobj.getJSONArray("list");
			int i = 0;
			int c = listary.length();
			while (i < c) {
				// Entries are copied in array order, so mList keeps the server's ordering.
				JSONObject item = listary.optJSONObject(i);
				ConvenientListObject narry = new ConvenientListObject();
				narry.sId = CommonUtil.getJsonString("id", item);
				narry.sTitle = CommonUtil.getJsonString("title", item);
				narry.sPhone = CommonUtil.getJsonString("phone", item);
				narry.sImg = CommonUtil.getJsonString("logo", item);
				narry.sAddress = CommonUtil.getJsonString("address", item);
				narry.sDistance = CommonUtil.getJsonString("distance", item);
				narry.sCatTitle = CommonUtil
						.getJsonString("trade_title", item);
				narry.sDistance2 = CommonUtil.getJsonString("distance2", item);
				narry.sRenzheng = CommonUtil.getJsonInt("renzheng", item);
				mList.add(narry);
				i++;
			}
			// page_count tells the caller how many pages exist when it pages with mPage.
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonobj);
			msg.what = 1;
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
