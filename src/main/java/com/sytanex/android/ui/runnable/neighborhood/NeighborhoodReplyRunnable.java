/*
 * Fetches one page of replies for a neighborhood post and reports them through myHandler. run
 * builds the request with getJsonUrl, downloads and parses the JSON, maps each "list" entry to a
 * NeighborhoodReplyResultObject, then sends a Message. On success it sends what 1, the list in obj
 * and "page_count" in arg1. On failure it sends what 0 and a string resource id in obj.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodReplyResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeighborhoodReplyRunnable extends BaseRunnable implements
		Runnable {

	private final static String mTag = "NeighborhoodReplyRunnable";
	public int mLinli_id;
	public int mPage = 1;
	public int mPageSize = 10;
	/**
	 * The same list instance is cleared at the start of each run and handed over in the message,
	 * so a receiver that keeps it sees its contents replaced by the next run.
	 */
	private ArrayList<NeighborhoodReplyResultObject> mList = new ArrayList<NeighborhoodReplyResultObject>();

	public NeighborhoodReplyRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		CommonUtil.listClear(mList);
		try {
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports an error, run returns here and this method sends no message.
			if (checkError(obj)) {
				return;
			}
			NeighborhoodReplyResultObject item = null;
			JSONArray listary = obj.getJSONArray("list");
			JSONObject itemJson = null;
			for (int i = 0; i < listary.length(); i++) {
				itemJson = listary.optJSONObject(i);
				item = new NeighborhoodReplyResultObject();
				item.sContent = CommonUtil.getJsonString("content", itemJson);
				item.sTime = CommonUtil.getJsonString("time", itemJson);
				item.sNickname = CommonUtil.getJsonString("nickname", itemJson);
				item.sHead = CommonUtil.getJsonString("head", itemJson);
				item.sUid = CommonUtil.getJsonString("uid", itemJson);
				mList.add(item);
			}
			msg.obj = mList;
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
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
		sb.append("/api.php?");
		sb.append("h=" + "api_linli/reply_list");
		// Each parameter is added only when positive; with mLinli_id 0 and the defaults, the query
		// ends "h=api_linli/reply_list&pagesize=10&page=1" before the config values.
		if (mLinli_id > 0) {
			sb.append("&linli_id=");
			sb.append(mLinli_id);
		}
		if (mPageSize > 0) {
			sb.append("&pagesize=");
			sb.append(mPageSize);
		}
		if (mPage > 0) {
			sb.append("&page=");
			sb.append(mPage);
		}
		// Both config values are appended verbatim, with no "&" or parameter name added here.
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}
}
