/*
 * Loads the contact list for property management (type 0) or a garden (type 1). run assembles a
 * query from the public fields, fetches it with HttpUrl.Accept, turns each element of the list
 * array into a ManagementLinkmanObject and posts the page through myHandler. On success the
 * message has what 1, obj set to the contact list and arg1 set to page_count. Any exception
 * produces what 0 with the network error string resource id. The fields are read only inside run,
 * so they must be set before it runs.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ManagementLinkmanObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物管电话列表的异步处理类
 * 
 */
public class ManagementLinkmanRunnable extends BaseRunnable implements Runnable {

	// Log的Tag
	private static final String mTag = "ManagementLinkmanRunnable";
	public String mCid = null;// 花园ID
	// 0 物管，1 花园
	public String mType = "0";
	public int mPage = 1; // 当前分页数。
	public int mPageSize = 10; // 每页显示结果数，默认为10
	public String mCoord_x = null; // 搜索关键词的经度
	public String mCoord_y = null; // 搜索关键词的纬度
	public double mDistance = 40; // 搜索关键词的半径
	public String mCity = null; // 所在城市
	/**
	 * City id defaults to 110000 and is sent unless it is set to null.
	 */
	public String mCity_id = "110000"; // 城市ID

	private List<ManagementLinkmanObject> mManagementLinkmanObjects;

	/**
	 * 初始化ManagementLinkmanRunnable
	 * 
	 * @param iRI
	 *            公用处理传递回来的参数
	 */
	public ManagementLinkmanRunnable(IRefreshUIContainer iRI) {
		mIRefreshUIContainer = iRI;
		mManagementLinkmanObjects = new ArrayList<ManagementLinkmanObject>();
	}

	@Override
	public void run() {
		// 获取URL地址
		String json_str = "http://www.community-api.example"
				+ "/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_linkman/list&type="
				+ mType + ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		// Coordinates are added as a pair when either one is set, and they are not URL-encoded.
		if (mCoord_x != null || mCoord_y != null) {
			json_str += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}

		if (mCity != null) {
			json_str += "&city=" + URLEncoder.encode(mCity);
		}

		if (mCity_id != null) {
			json_str += "&city_id=" + mCity_id;
		}

		if (mCid != null) {
			json_str += "&cid=" + mCid;
		}

		// Page and page size are always sent, so the defaults request page 1 with 10 items.
		json_str += "&page=" + mPage + "&pagesize=" + mPageSize;

		Message msg = new Message();
		// The same list object is cleared and refilled on every run and handed out as msg.obj.
		CommonUtil.listClear(mManagementLinkmanObjects);

		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, json_str);
		try {
			// 利用HttpUrl获取json字符串
			String result = HttpUrl.Accept(json_str, json_str, mRequestTime,
					null);
			// 创建jsonobject
			JSONObject jobj = new JSONObject(result);
			// 判断json串是否出错
			if (checkError(jobj))
				return;
			// 获取json串的list数组
			JSONArray ary = jobj.getJSONArray("list");
			// list长度
			int num = ary.length();
			JSONObject obj;
			// 遍历list
			for (int i = 0; i < num; i++) {
				// optJSONObject returns null for an element that is not an object, and that null
				// is passed on to getJsonString.
				obj = ary.optJSONObject(i);

				ManagementLinkmanObject item = new ManagementLinkmanObject();
				item.sName = CommonUtil.getJsonString("name", obj);
				item.sPostion = CommonUtil.getJsonString("position", obj);
				item.sHead = CommonUtil.getJsonString("head", obj);
				item.sDuty = CommonUtil.getJsonString("duty", obj);
				item.sPhone = CommonUtil.getJsonString("phone", obj);
				item.sOpenTime = CommonUtil.getJsonString("duty_time", obj);

				mManagementLinkmanObjects.add(item);
			}
			// page_count tells the receiver how many pages exist.
			msg.arg1 = CommonUtil.getJsonInt("page_count", jobj);
			msg.obj = mManagementLinkmanObjects;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, json_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}
}
