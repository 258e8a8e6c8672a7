/*
 * Loads, adds or deletes the products of a convenience-service shop, choosing the action from
 * mOperation when run. list and delete send GET requests through HttpUrl.Accept, while add posts a
 * multipart form through HttpUrl.FormPostFile with an optional image. A finished action posts a
 * Message to myHandler with what 1 on success, or with what 0 and a timeout string resource when
 * anything throws. list also puts the server's page_count in arg1. Public fields must be set
 * before the runnable starts, and mOperation must not be null.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientShowProductObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenientShowProductRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "ConvenientShowProductRunnable";
	public String mOperation = "list";
	public String mLoginKey = null;
	public String mId;
	public String mPid;// 分类id
	public String mName = null;// 名称
	public String mInfo = null;// 简介
	public File mImgFile = null;// 图片文件
	public int mPage;// 页码
	public int mPageSize;// 每页记录数
	public String mUid;// 用户ID

	/**
	 * A single list instance, used by both list and delete and sent as the message object when
	 * either succeeds.
	 */
	List<ConvenientShowProductObject> mlist = new ArrayList<ConvenientShowProductObject>();
 
	public ConvenientShowProductRunnable(IRefreshUIContainer irefreshUI) {

		mIRefreshUIContainer = irefreshUI;
	}

	@Override
	public void run() {

		// Values other than "list", "addproduct" and "deleteproduct" do nothing and post no
		// message.
		if (mOperation.equals("list")) {
			list();
		} else if (mOperation.equals("addproduct")) {
			add();
		} else if (mOperation.equals("deleteproduct")) {
			delete();
		}

	}

	// 日志中隐藏登录令牌
	private static String maskLoginKey(String url) {
		// Hides the token in log lines. For example, "&loginkey=abc&id=9" is logged as
		// "&loginkey=***&id=9".
		return url.replaceAll("loginkey=[^&]*", "loginkey=***");
	}

	private void delete() {
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/del_goods&loginkey=%s&id=%s";
		// String.format fills the two %s placeholders with loginkey first and then id.
		url = String.format(url, mLoginKey, mId);
		url += ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		CommonUtil.systemOutLog(LogType.sys, mTag, maskLoginKey(url));
		Message msg = new Message();
		CommonUtil.listClear(mlist);
		try {
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);

			if (checkError(jsonobj)) {
				return;
			}
			// A successful delete sends the shared list object, not data from the response.
			msg.obj = mlist;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, maskLoginKey(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private void add() {
		// 添加商品
		String url = "http://www.community-service.example/api.php";
		Message msg = new Message();
		try {
			// 上传参数
			Map<String, String> m = new HashMap<String, String>();
			m.put("appkey", "YOUR_APP_KEY");
			m.put("secret", "YOUR_APP_SECRET");
			m.put("h", "api_inform/add_good");
			m.put("loginkey", mLoginKey);
			if (mName != null && !mName.equals("")) {
				m.put("name", mName);
			}
			// The category id is sent under the form name aid.
			if (mPid != null && !mPid.equals("")) {
				m.put("aid", mPid);
			}

			if (mInfo != null && !mInfo.equals("")) {
				m.put("descript", mInfo);
			}
			FormFile file = null;
			if (mImgFile != null && !mImgFile.equals("")) {
				// The file name goes into the img field and also names the file part, which is
				// sent under img as application/octet-stream. Without an image, file stays null
				// and is passed that way.
				m.put("img", mImgFile.getName());
				file = new FormFile(mImgFile.getName(), mImgFile, "img",
						"application/octet-stream");
			}
			String jsonstr = HttpUrl.FormPostFile(url, m, file);
			JSONObject jsonobj = new JSONObject(jsonstr);

			if (checkError(jsonobj)) {
				return;
			}
			msg.what = 1;

		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private void list() {
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/goods_list"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		if (mPid != null) {
			// Filters are appended after the config values. For example, mPid "4", mUid "7" and
			// page 1 of size 10 add "&aid=4&uid=7&page=1&pagesize=10".
			url += "&aid=" + mPid;
		}

		if (mUid != null) {
			url += "&uid=" + mUid;
		}
		url += "&page=" + mPage + "&pagesize=" + mPageSize;
		CommonUtil.systemOutLog(LogType.sys, mTag, url);

		Message msg = new Message();
		CommonUtil.listClear(mlist);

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
				JSONObject item = listary.optJSONObject(i);
				ConvenientShowProductObject productentry = new ConvenientShowProductObject();
				productentry.sId = CommonUtil.getJsonString("id", item);
				productentry.sName = CommonUtil.getJsonString("name", item);
				productentry.sSrc = CommonUtil.getJsonString("src", item);
				productentry.sTypeName = CommonUtil.getJsonString("type_name",
						item);
				productentry.sDescript = CommonUtil
						.getJsonString("descript", item);
				productentry.sTime = CommonUtil.getJsonString("time", item);
				mlist.add(productentry);
				i++;
			}
			// page_count lets the caller decide whether another page can be requested with a
			// higher mPage.
			msg.arg1 = CommonUtil.getJsonInt("page_count", jsonobj);
			msg.obj = mlist;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);

	}
}
