/*
 * Loads the neighborhood category list, each entry holding a title, id, icon and an "includes"
 * array of strings, and reports it through myHandler. run looks first in BaseActivity.mACache
 * under a key built from mCid and goes to the network only on a miss. A fetched response that
 * passes checkError is stored back. Results go out as what 1 with the list and "page_count",
 * failures as what 0 with a string resource id.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodCatObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeighborhoodRunnable extends BaseRunnable implements Runnable {

	private final static String mTag = "NeighborhoodRunnable";
	private List<NeighborhoodCatObject> mNeighborhoodCatObject = new ArrayList<NeighborhoodCatObject>();
	/**
	 * Defaults to 0, which getJsonUrl still sends as "&id=0"; a negative value omits it.
	 */
	public int mCid = 0;
	/**
	 * mPagesize and mPage default to 0, so neither paging parameter is sent unless set.
	 */
	public int mPagesize;
	public int mPage;
	public String mCity;

	public NeighborhoodRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		// The URL is built even on a cache hit, where it only serves the failure log.
		String url = getJsonUrl();
		Message msg = new Message();
		CommonUtil.listClear(mNeighborhoodCatObject);
		try {
			// Category list is served from the cache when present, otherwise fetched and cached for a day
			String s = BaseActivity.mACache.getAsString("api_dynamic/cat_list"+ mCid);
			String content = "";

			if(CommonUtil.strIsNull(s)){
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				content = HttpUrl.Accept(url, url, mRequestTime, null);
			}else{
				content = s;
			}
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			} 
			// Only responses that pass checkError are cached; a body that passes it but then fails
			// to parse is still stored and read back on later runs.
			if(CommonUtil.strIsNull(s)){
				BaseActivity.mACache.put("api_dynamic/cat_list"+ mCid, content, 24*60*60);
			}
			JSONArray listary = obj.getJSONArray("list");
			NeighborhoodCatObject item = null;
			JSONObject itemJson = null;
			for (int i = 0, c = listary.length(); i < c; i++) {
				itemJson = listary.optJSONObject(i);
				item = new NeighborhoodCatObject();
				item.cTitle = CommonUtil.getJsonString("title", itemJson);
				item.cId = CommonUtil.getJsonString("id", itemJson);
				item.cIcon = CommonUtil.getJsonString("icon", itemJson);
				JSONArray listary2 = itemJson.getJSONArray("includes");
				item.cIncludes = new String[listary2.length()];
				for (int j = 0, d = listary2.length(); j < d; j++) {
					// Each "includes" element must be a string; any other type fails the cast, and
					// the whole run reports failure.
					item.cIncludes[j] = (String) listary2.get(j);
				}
				mNeighborhoodCatObject.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mNeighborhoodCatObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.neighborhood-api.example");
		sb.append("/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&");
		sb.append("h=" + "api_dynamic/cat_list");
		if (mCid >= 0) {
			sb.append("&id=");
			sb.append(mCid);
		}
		if (mCity != null && !"".equals(mCity)) {
			try {
				String city = URLEncoder.encode(mCity.toString(), "UTF-8");
				sb.append("&city=");
				sb.append(city);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mPagesize > 0) {
			sb.append("&pagesize=");
			sb.append(mPagesize);
		}
		if (mPage > 0) {
			sb.append("&page=");
			sb.append(mPage);
		}

		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}
}
