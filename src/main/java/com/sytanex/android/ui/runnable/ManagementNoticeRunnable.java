/*
 * Serves two notice requests, chosen by mCaseType. Case 1 fetches a page of notices into
 * ManagementNoticeObject items, and case 2 asks for the id of the newest notice. Both build a
 * query from the public fields, wait 100 ms, call HttpUrl.Accept and parse the JSON. Each then
 * posts a Message through myHandler: what 1 on success, or what 0 with the network error string
 * resource id on any exception. The list result reuses mList across runs and reports page_count in
 * arg1.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ManagementNoticeObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 物管通知列表的异步处理类
 * 
 */
public class ManagementNoticeRunnable extends BaseRunnable implements Runnable {

	// Log的Tag
	private static final String mTag = "ManagementNoticeRunnable";
	public String mCoord_x = null; // 搜索关键词的经度
	public String mCoord_y = null; // 搜索关键词的纬度
	public String mType = "0"; // 0 物管，1 花园
	public String mCity = null; // 所在城市
	/**
	 * Unlike the paging fields elsewhere, these default to 0 and are always sent as-is, so an
	 * unset runnable requests page=0&pagesize=0.
	 */
	public int mPage; // 当前分页数。
	public int mPageSize; // 每页显示结果数
	public String mCommunityId = null; // 花园的id
	public String mPid = null; // 分类pid
	public String mKey = null; // 搜索字符串
	private List<ManagementNoticeObject> mList;
	/**
	 * A value of 1 selects getList and 2 selects getNoReadId. Any other value makes run return
	 * without a request or a message.
	 */
	public int mCaseType = 1;

	/**
	 * 初始化ManagementNoticeRunnable
	 * 
	 * @param iRI
	 *            公用处理传递回来的参数
	 */
	public ManagementNoticeRunnable(IRefreshUIContainer iRI) {
		mList = new ArrayList<ManagementNoticeObject>();
		mIRefreshUIContainer = iRI;
	}

	@Override
	public void run() {
		switch (mCaseType) {
		case 1:
			getList();
			break;

		case 2:
			getNoReadId();
			break;

		default:
			break;
		}
	}

	private void getList() {
		// 链接地址生成方法
		String json_str = "http://www.community-api.example"
				+ "/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_notice/list&type="
				+ mType + ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		if (mCoord_x != null || mCoord_y != null) {
			json_str += "&coord_x=" + mCoord_x + "&coord_y=" + mCoord_y;
		}
		if (mPid != null) {
			json_str += "&pid=" + mPid;
		}

		if (mCity != null) {
			// City and search keyword are URL-encoded with the platform default charset, while pid
			// and cid are appended unencoded.
			json_str += "&city=" + URLEncoder.encode(mCity);
		}

		if (mKey != null) {
			json_str += "&kws=" + URLEncoder.encode(mKey);
		}

		if (mCommunityId != null) {
			json_str += "&cid=" + mCommunityId;
		}

		json_str += "&page=" + mPage + "&pagesize=" + mPageSize;

		Message msg = new Message();
		CommonUtil.listClear(mList);
		try {
			// An interrupt during this sleep lands in the catch block and is reported as a network
			// failure.
			Thread.sleep(100);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, json_str);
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
				obj = ary.optJSONObject(i);

				ManagementNoticeObject item = new ManagementNoticeObject();
				item.sId = CommonUtil.getJsonString("id", obj);
				item.sTitle = CommonUtil.getJsonString("title", obj);
				item.sContent = CommonUtil.getJsonString("content", obj);
				item.sView = CommonUtil.getJsonString("view", obj);
				item.sTime = CommonUtil.getJsonString("time", obj);
				item.sCatTitle = CommonUtil.getJsonString("cat_title", obj);

				mList.add(item);
			}
			// arg1 carries page_count so the receiver can tell whether more pages exist.
			msg.arg1 = CommonUtil.getJsonInt("page_count", jobj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, json_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}

	/**
	 * Returns only the id field of the list object. City and cid are the only filters sent, so
	 * coordinates, pid, keyword and paging are omitted, and mList is left untouched.
	 */
	private void getNoReadId() {
		// 链接地址生成方法
		String json_str = "http://www.community-api.example"
				+ "/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_notice/newly&type="
				+ mType + ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		if (mCity != null) {
			json_str += "&city=" + URLEncoder.encode(mCity);
		}

		if (mCommunityId != null) {
			json_str += "&cid=" + mCommunityId;
		}

		Message msg = new Message();
		try {
			Thread.sleep(100);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, json_str);
			// 利用HttpUrl获取json字符串
			String result = HttpUrl.Accept(json_str, json_str, mRequestTime,
					null);
			// 创建jsonobject
			JSONObject jobj = new JSONObject(result);
			// 判断json串是否出错
			if (checkError(jobj))
				return;
			// 获取json串的list对象
			JSONObject obj = jobj.getJSONObject("list");

			String id = CommonUtil.getJsonString("id", obj);

			// Here msg.obj is the id string, not a list.
			msg.obj = id;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, json_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}
}
