/*
 * Makes two server requests in order. First it resolves the city from the current map info and
 * saves that city's name and id into the config. Then it loads the full city list and posts it
 * through the inherited handler. The list response is kept in BaseActivity.mACache under "getCity"
 * for one day, so later runs parse the cached copy instead of going to the network. Before
 * posting, cities are grouped by their upper-cased letter, with a header entry inserted each time
 * the letter changes.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "CityRunnable";
	/**
	 * This field is overwritten from the map info at the start of each run.
	 */
	public String mLocationCity = null;
	private LinkedList<CityObject> mCityObjects;

	public CityRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super.mIRefreshUIContainer = iRefreshUIContainer;
		this.mCityObjects = new LinkedList<CityObject>();
	}

	@Override
	public void run() {
		/* 定位城市 */
		mLocationCity = ManageData.getMapInfo().sCity;
		// The location lookup runs first and swallows its own failures, so the city list is still
		// loaded and posted if the lookup fails.
		correspondLocation();
		/* 城市列表 */
		dataList();
	}

	/** 定位城市 */
	private void correspondLocation() {
		// The lookup is skipped entirely when no located city is known.
		if (mLocationCity != null) {
			String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_city/get_main" + "&city_pos=%s";
			try {
				url = String.format(url, URLEncoder.encode(this.mLocationCity));
				url += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				String content = HttpUrl.Accept(url, url, super.mRequestTime, null);
				JSONObject obj = new JSONObject(content);
				// A response whose code field is absent or null counts as success. Only then are
				// the city name and id stored and the config saved.
				if (obj.isNull("code")) {
					JSONObject listobj = obj.getJSONObject("list");
					ApplicationUtil.getManageData().mConfigObject.gpsCity = CommonUtil.getJsonString("city_name", listobj);
					ApplicationUtil.getManageData().mConfigObject.gpsCityId = CommonUtil.getJsonString("id", listobj);
					ApplicationUtil.getManageData().mConfigObject.save();
				}

			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
				return;
			}
		}

	}

	/** 城市列表 */
	private void dataList() {
		String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_city/list";
		url += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		CommonUtil.listClear(this.mCityObjects);
		try {
			String s = BaseActivity.mACache.getAsString("getCity");
			String content = s;
			// An empty cache entry, as judged by CommonUtil.strIsNull, triggers the network
			// request; otherwise the cached JSON is parsed directly.
			if (CommonUtil.strIsNull(s)) {
				CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
				content = HttpUrl.Accept(url, url, super.mRequestTime, null);
			}
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			// Only freshly fetched content that passed checkError is cached, so an error response
			// is not stored. 3600 * 24 = 86,400 seconds, which is one day.
			if (CommonUtil.strIsNull(s)) {
				BaseActivity.mACache.put("getCity", content, 3600 * 24);
			}
			JSONArray listary = obj.getJSONArray("list");
			String letter = null;
			CityObject item, initials;
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				item = new CityObject();
				item.sCode = CommonUtil.getJsonString("code", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				// Upper-casing puts "a" and "A" in the same group.
				item.sLetter = CommonUtil.getJsonString("letter", itemJson).toUpperCase();
				// Each item is compared only with the previous one. For example, letters A, A, B,
				// A give headers A, B, A, so the server order decides the grouping.
				if (!item.sLetter.equals(letter)) {
					letter = item.sLetter;
					/* 添加字母分组 */
					initials = new CityObject();
					initials.sLetter = letter;
					initials.isTagBar = true;
					this.mCityObjects.add(initials);
				}
				item.isTagBar = false;
				this.mCityObjects.add(item);
			}
			msg.obj = this.mCityObjects;
			msg.what = 1;
		} catch (Exception e) {
			// Failures log at sys level and post what=0 with the timeout string id.
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		super.myHandler.sendMessage(msg);
	}
}
