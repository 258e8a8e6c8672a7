/*
 * Fetches one page of adverts and posts the result through the handler inherited from
 * BaseRunnable. Callers set the public filter fields before calling run. Page and page size always
 * go into the query; each string filter is added only when CommonUtil.strIsNull reports it is set.
 * On success the message has what=1, the AdvertObject list in obj and the page count in arg1. On
 * any exception it has what=0 and a timeout string resource id.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.AdvertObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertRunnable extends BaseRunnable implements Runnable {
	/**
	 * This list is reused across runs: it is cleared at the start of each run and then sent as
	 * msg.obj, so the receiver gets the same list instance every time.
	 */
	private List<AdvertObject> mAdvertObject;
	private static final String mTag = "AdvertRunnable";
	/* 城市 */
	public String mCity;
	/* 坐标 */
	public String mPosi;
	/* 广告类型 */
	public String mType;
	/* 小区id */
	public String mCommunityId;
	/* 区域id */
	public String mAreaid;
	/* 显示那个区域 */
	public String mKwsid;
	/* 当前页码 */
	public int mPage;
	/* 页面Size */
	public int mPageSize;

	public AdvertRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super.mIRefreshUIContainer = iRefreshUIContainer;
		this.mAdvertObject = new ArrayList<AdvertObject>();
	}

	@Override
	public void run() {
		// The version code and client name are joined straight after pagesize, with no separator
		// added here.
		String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_advert/list" + "&page=" + this.mPage + "&pagesize=" + this.mPageSize + ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		if (!CommonUtil.strIsNull(this.mCity)) {
			// Only city is URL-encoded; the other filters are appended as given.
			url += "&city=" + URLEncoder.encode(this.mCity.toString());
		}
		if (!CommonUtil.strIsNull(this.mPosi)) {
			url += "&posi=" + this.mPosi;
		}
		if (!CommonUtil.strIsNull(this.mType)) {
			url += "&type=" + this.mType;
		}
		if (!CommonUtil.strIsNull(this.mCommunityId)) {
			url += "&cid=" + this.mCommunityId;
		}
		if (!CommonUtil.strIsNull(this.mAreaid)) {
			url += "&areaid=" + this.mAreaid;
		}
		if (!CommonUtil.strIsNull(this.mKwsid)) {
			url += "&kwsid=" + this.mKwsid;
		}

		Message msg = new Message();
		CommonUtil.listClear(this.mAdvertObject);
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, super.mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports an error, run returns without sending any message.
			if (checkError(obj)) return;
			JSONArray listary = obj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				AdvertObject item = new AdvertObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sName = CommonUtil.getJsonString("title", itemJson);
				item.sImg = CommonUtil.getJsonString("img", itemJson);
				item.sUrl = CommonUtil.getJsonString("url", itemJson);
				this.mAdvertObject.add(item);
			}
			// page_count lets the receiver know whether more pages follow.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = this.mAdvertObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			// Every failure, JSON parsing included, is reported with the same timeout string id.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		super.myHandler.sendMessage(msg);
	}
}
