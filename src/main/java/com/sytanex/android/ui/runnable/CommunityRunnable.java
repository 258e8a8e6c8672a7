/*
 * Serves two requests chosen by mCaseType. Value 1 loads one page of communities near a point or
 * in a city. Value 2 loads the warning/report configuration of one community. Any other value does
 * nothing and posts no message. Callers fill the public fields before calling run. Both paths post
 * through the inherited handler: what=1 with the parsed data on success, what=0 with a timeout
 * string id on any exception, and nothing when checkError reports an error.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CommunityObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "CommunityRunnable";
	/**
	 * This list is reused across runs: it is cleared before each list request and then sent as
	 * msg.obj.
	 */
	private List<CommunityObject> mCommunityObjects;
	/* 关键字 */
	public String mKws = null;
	/* 页码 */
	public int mPage = 1;
	/* 页尺寸 */
	public int mPageSize = 10;
	/* 坐标X */
	public String mCoord_x = null;
	/* 坐标Y */
	public String mCoord_y = null;
	/* 范围 */
	public double mDistance = 40;
	/* 城市 */
	public String mCity = null;
	/* 城市ID */
	public String mCityId = null;
	/* 小区id */
	public String mCid;
	/* 返回的数据 1社区推荐,2小区公告 */
	public int mCaseType = 1;

	public CommunityRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super.mIRefreshUIContainer = iRefreshUIContainer;
		this.mCommunityObjects = new ArrayList<CommunityObject>();
	}

	@Override
	public void run() {
		// Values other than 1 and 2 fall to default, which sends no message, so the UI receives no
		// callback.
		switch (this.mCaseType) {
		case 1:
			getList();
			break;
		case 2:
			getPostInfo();
			break;

		default:
			break;
		}
	}

	/** 安全上报配置信息 */
	private void getPostInfo() {
		String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_notice/warn_config";
		url += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		// cid is left out of the query when it is null.
		if (this.mCid != null) {
			url += "&cid=" + this.mCid;
		}

		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, super.mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			// Unlike getList, this builds a single CommunityObject from the list object and fills
			// only its sP fields.
			CommunityObject mObject = new CommunityObject();
			JSONObject listobj = obj.getJSONObject("list");
			mObject.sPId = CommonUtil.getJsonString("id", listobj);
			mObject.sPContent = CommonUtil.getJsonString("content", listobj);
			mObject.sPStartTime = CommonUtil.getJsonString("start_time", listobj);
			mObject.sPEndTime = CommonUtil.getJsonString("end_time", listobj);
			mObject.sPPhone = CommonUtil.getJsonString("phone", listobj);
			msg.obj = mObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		super.myHandler.sendMessage(msg);

	}

	/** 小区列表 */
	private void getList() {
		// mDistance is a double, so the default of 40 appears in the query as distance=40.0.
		String url = "http://www.neighborhood.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_community/list&distance=" + this.mDistance;
		url += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		// Both coordinates are added together whenever either one is non-null.
		if (this.mCoord_x != null || this.mCoord_y != null) {
			url += "&coord_x=" + this.mCoord_x + "&coord_y=" + this.mCoord_y;
		}
		if (this.mCity != null) {
			// City and keyword are URL-encoded; city_id and the coordinates are appended as given.
			url += "&city=" + URLEncoder.encode(this.mCity);
		}
		if (this.mCityId != null) {
			url += "&city_id=" + this.mCityId;
		}
		if (this.mKws != null) {
			url += "&kws=" + URLEncoder.encode(this.mKws);
		}
		// With the defaults, the query ends with page=1&pagesize=10.
		url += "&page=" + this.mPage + "&pagesize=" + this.mPageSize;
		Message msg = new Message();
		CommonUtil.listClear(this.mCommunityObjects);
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, super.mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			JSONArray listary = obj.getJSONArray("list");
			for (int i = 0, c = listary.length(); i < c; i++) {
				JSONObject itemJson = listary.optJSONObject(i);
				CommunityObject item = new CommunityObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sCity_Id = CommonUtil.getJsonString("city", itemJson);
				item.sArea_Id = CommonUtil.getJsonString("area", itemJson);
				// Cover paths from the server are made absolute by putting the site's base address
				// in front of them.
				item.sCover = "http://www.neighborhood.example" + CommonUtil.getJsonString("cover", itemJson);
				item.sAddr_1 = CommonUtil.getJsonString("addr_1", itemJson);
				item.sAddr_2 = CommonUtil.getJsonString("addr_2", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				// coord_y maps to latitude and coord_x maps to longitude.
				item.sLatitude = CommonUtil.getJsonString("coord_y", itemJson);
				item.sLongitude = CommonUtil.getJsonString("coord_x", itemJson);
				item.sDistance = CommonUtil.getJsonString("distance", itemJson);
				item.sDistance2 = CommonUtil.getJsonString("distance2", itemJson);
				item.sRecomment = CommonUtil.getJsonInt("recomment", itemJson);
				this.mCommunityObjects.add(item);
			}
			msg.obj = this.mCommunityObjects;
			// arg1 carries the total page count for paging in the UI.
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		super.myHandler.sendMessage(msg);
	}
}
