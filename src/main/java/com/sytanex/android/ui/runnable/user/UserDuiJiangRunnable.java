/*
 * Calls handler api_user_prize/use_prize with login key, password, amount and id. On success it
 * hands the response's "list" value to the UI as what=1 with a String in obj. getJsonUrl builds
 * the query from the public fields, and run() fetches and parses it. Any exception yields what=0
 * with a string resource id. A response flagged by checkError sends no message from here.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserDuiJiangRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserDuiJiangRunnable";

	public String mLoginkey;

	public String mMoney;

	public String mPwd;
	/**
	 * -1 means no id; getJsonUrl adds it only when greater than 0, so 0 is also left out.
	 */
	public int mId = -1;

	/**
	 * Keeps the last "list" value between runs; it is set to null only in the constructor.
	 */
	private String id;

	public UserDuiJiangRunnable(IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;
		this.id = null;
	}

	@Override
	public void run() {

		String url = getJsonUrl();

		// only the path is logged; the query holds the login key
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url.split("\\?")[0]);

		Message msg = new Message();
		try {
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject str = new JSONObject(content);
			if (checkError(str))
				return;
			// The same string is kept in id and passed to the UI in obj.
			id = CommonUtil.getJsonString("list", str);
			msg.obj = id;
			msg.what = 1;
		} catch (Exception e) {

			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url.split("\\?")[0]);

			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.host.example");
		sb.append("/api.php?h=");

		sb.append("api_user_prize/use_prize");

		// Only non-empty values are added. For example "a b" becomes &loginkey=a+b.
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			String loginkey;
			try {
				loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}


		if (mPwd != null && !"".equals(mPwd)) {
			try {
				String pwd = URLEncoder.encode(mPwd, "UTF-8");
				sb.append("&pwd=");
				sb.append(pwd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The amount is appended without encoding, so it must already be safe for a query string.
		if (mMoney != null && !"".equals(mMoney)) {
			sb.append("&money=");
			sb.append(mMoney);
		}

		// For example, mId = 7 appends &id=7.
		if (mId > 0) {
			sb.append("&id=");
			sb.append(mId);
		}


		// Version code and client name go after all request parameters.
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);

		return sb.toString();
	}

}
