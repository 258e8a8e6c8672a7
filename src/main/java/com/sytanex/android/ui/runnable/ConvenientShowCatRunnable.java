/*
 * Lists, adds, renames or deletes the categories of a convenience-service shop, choosing the
 * action from mOperation when run. Each action builds its own GET URL from the public fields,
 * calls the server through HttpUrl.Accept and posts a Message to myHandler. That message has what
 * 1 on success, or what 0 with a timeout string resource when anything throws. Only listCat reads
 * the response beyond the error check, turning the "list" array into ConvenientShowCatObject items
 * in a reused list that becomes the message object. Fields must be set before the runnable starts,
 * and mOperation must not be null.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientShowCatObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConvenientShowCatRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "ConvenientShowCatRunnable";

	public String mLoginKey;// 令牌
	public String mId;// 分类id
	public String mName;// 分类名称

	/**
	 * Allocated once in the constructor; listCat fills it and sends this same instance on each
	 * successful list request.
	 */
	private List<ConvenientShowCatObject> mConvenientShowCatObject;

	public String mUid = null;
	/**
	 * Sent as the state parameter of the category list request.
	 */
	public int mState = 0; // 状态
	public String mOperation = "list";

	public ConvenientShowCatRunnable(IRefreshUIContainer irefreshUI) {

		mIRefreshUIContainer = irefreshUI;
		mConvenientShowCatObject = new ArrayList<ConvenientShowCatObject>();
	}

	@Override
	public void run() {
		// Any other operation value falls through every branch, so nothing is requested and no
		// message is sent.
		if (mOperation.equals("list")) {
			listCat();
		} else if (mOperation.equals("add")) {
			addCat();
		} else if (mOperation.equals("update")) {
			updateCat();
		} else if (mOperation.equals("delete")) {
			deleteCat();
		}
	}

	// 日志中隐藏登录令牌
	private static String maskLoginKey(String url) {
		// Replaces everything from "loginkey=" up to the next & with ***. For example,
		// "&loginkey=k1&id=3" is logged as "&loginkey=***&id=3".
		return url.replaceAll("loginkey=[^&]*", "loginkey=***");
	}

	// 删除分类
	private void deleteCat() {
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/delete_cat"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		Message msg = new Message();
		try {
			// The token is added only when non-empty, so a blank token sends no loginkey parameter
			// at all.
			if (mLoginKey != null && !mLoginKey.equals("")) {
				url += "&loginkey=" + mLoginKey;
			}
			// An id of "0" is treated as no id and left out of the request.
			if (mId != null && !mId.equals("0")) {
				url += "&id=" + mId;
			}
			CommonUtil.systemOutLog(LogType.sys, mTag, maskLoginKey(url));
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);
			// On an error reported by checkError the method returns before sendMessage, so it
			// posts no message itself.
			if (checkError(jsonobj)) {
				return;
			}

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, maskLoginKey(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	// 修改分类
	private void updateCat() {
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/update_cat"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		Message msg = new Message();
		try {
			if (mLoginKey != null && !mLoginKey.equals("")) {
				url += "&loginkey=" + mLoginKey;
			}
			if (mName != null && !mName.equals("")) {
				// The name is free text and is URL-encoded, so a space, for example, becomes "+".
				url += "&name=" + URLEncoder.encode(mName);
			}
			if (mId != null && !mId.equals("0")) {
				url += "&id=" + mId;
			}
			CommonUtil.systemOutLog(LogType.sys, mTag, maskLoginKey(url));
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);
			if (checkError(jsonobj)) {
				return;
			}

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, maskLoginKey(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	// 添加分类
	private void addCat() {
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/add_cat"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		Message msg = new Message();
		try {
			if (mLoginKey != null && !mLoginKey.equals("")) {
				url += "&loginkey=" + mLoginKey;
			}
			if (mName != null && !mName.equals("")) {
				url += "&name=" + URLEncoder.encode(mName);
			}
			// The same id rule applies here: "0" or null leaves the id parameter out.
			if (mId != null && !mId.equals("0")) {
				url += "&id=" + mId;
			}
			CommonUtil.systemOutLog(LogType.sys, mTag, maskLoginKey(url));
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);
			if (checkError(jsonobj)) {
				return;
			}

			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, maskLoginKey(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	public void listCat() {
		// Page and page size are fixed at 1 and 100, so one request asks for up to 100 categories.
		// For example, mUid "7" and mState 0 give "...&uid=7&state=0&page=1&pagesize=100".
		String url = "http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/cat_list&uid=%s&state=%s&page=%s&pagesize=%s";
		url = String.format(url, mUid, Integer.valueOf(mState),
				Integer.valueOf(1), Integer.valueOf(100));
		url += ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		Message msg = new Message();
		CommonUtil.listClear(mConvenientShowCatObject);
		try {
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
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
				ConvenientShowCatObject catenry = new ConvenientShowCatObject();
				// Each category keeps only its id and name from the response.
				catenry.sId = CommonUtil.getJsonString("id", item);
				catenry.sName = CommonUtil.getJsonString("name", item);
				mConvenientShowCatObject.add(catenry);
				i++;
			}
			msg.obj = mConvenientShowCatObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
