/*
 * Loads one page of convenience-service categories for a city and posts them through the inherited
 * handler, caching each response for a day in BaseActivity.mACache. The cache key joins the
 * endpoint name with the city, page, page size, cid and oneonly values, so each distinct
 * combination of request fields is cached separately. Success posts what=1 with the category list,
 * and the page count in arg1. Any exception posts what=0 with a timeout string id.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenientCatRunnable extends BaseRunnable implements Runnable {
	public ConvenientCatRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super.mIRefreshUIContainer = iRefreshUIContainer;
	}

	private static final String mTag = "ConvenientCatRunnable";

	public String mCity;
	public int mPage, mPageSize;
	/**
	 * Defaults to category "0" when the caller does not set one.
	 */
	public String mCid = "0";

	private List<ConvenientCatObject> mList = new ArrayList<ConvenientCatObject>();
	/**
	 * When this is null, String.format and string joining write it as the text null, in both the
	 * URL and the cache key.
	 */
	public String mOneOnly = null;

	@Override
	public void run() {
		String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/trade_list&city=%s&page=%s&pagesize=%s&cid=%s&oneonly=%s";

		Message msg = new Message();
		CommonUtil.listClear(this.mList);
		try {
			// mCity must be set, because it is dereferenced here. A null value ends in the catch
			// block and posts what=0. This request does not append the version code or client
			// name.
			url = String.format(url, URLEncoder.encode(this.mCity.toString(), "UTF-8"), this.mPage, this.mPageSize, this.mCid, this.mOneOnly);
			String s = BaseActivity.mACache.getAsString("api_inform/trade_list" + this.mCity + "_" + this.mPage + "_" + this.mPageSize + "_" + this.mCid + this.mOneOnly);
			String content = s;
			if (CommonUtil.strIsNull(s)) {
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				content = HttpUrl.Accept(url, url,super.mRequestTime,  null);
			}
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			// Only freshly fetched content that passed checkError is written to the cache, with a
			// lifetime of 86,400 seconds.
			if (CommonUtil.strIsNull(s)) {
				BaseActivity.mACache.put("api_inform/trade_list" + this.mCity + "_" + this.mPage + "_" + this.mPageSize + "_" + this.mCid + this.mOneOnly, content, 3600 * 24);
			}
			JSONArray listary = obj.getJSONArray("list");
			ConvenientCatObject item;
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				item = new ConvenientCatObject();
				item.cTitle = CommonUtil.getJsonString("title", itemJson);
				item.cId = CommonUtil.getJsonString("id", itemJson);
				// The ico field becomes the item's picture.
				item.cPic = CommonUtil.getJsonString("ico", itemJson);
				this.mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = this.mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		super.myHandler.sendMessage(msg);
	}
}
