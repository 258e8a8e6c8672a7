/*
 * Fetches a user's profile with handler api_user/info and parses the "list" object of the reply
 * into a UserInfoObject. The object goes to the UI in obj with what=1. getJsonUrl builds the query
 * from mUid and mLoginkey, and run() fetches, parses and copies each profile field. Any exception
 * gives what=0 with a string resource id. A reply that checkError flags sends no message from
 * here.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserInfoObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UserInfoRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserInfoRunnable";

	/**
	 * An int field starts at 0, so uid=0 is sent unless the caller sets a negative value.
	 */
	public int mUid;

	public String mLoginkey;

	/**
	 * Holds the result of the latest run. Each run resets it at the start and replaces it with the
	 * parsed item only on success.
	 */
	private UserInfoObject mUserInfoObject;

	public UserInfoRunnable(IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;
		mUserInfoObject = new UserInfoObject();
	}

	@Override
	public void run() {

		String url = getJsonUrl();
		Message msg = new Message();

		// A failed or rejected run leaves an empty object here rather than an earlier result.
		mUserInfoObject = new UserInfoObject();

		try {
			// only the path is logged; the query holds the secret and login key
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url.split("\\?")[0]);

			String content = HttpUrl.Accept(url, url, mRequestTime, null);

			JSONObject str = new JSONObject(content);
			if (checkError(str))
				return;

			// "list" must be a JSON object; otherwise the exception is reported as the timeout
			// message.
			JSONObject itemJson = str.getJSONObject("list");

			// Each field is read as a String except is_get_num, which is read as a boolean.
			UserInfoObject item = new UserInfoObject();

			item.cTruename = CommonUtil.getJsonString("truename", itemJson);
			item.cNickname = CommonUtil.getJsonString("nickname", itemJson);
			item.cHead = CommonUtil.getJsonString("head", itemJson);
			item.cMobile = CommonUtil.getJsonString("mobile", itemJson);
			item.cSex = CommonUtil.getJsonString("sex", itemJson);
			item.cBirthday = CommonUtil.getJsonString("birthday", itemJson);
			item.cTop_pic = CommonUtil.getJsonString("top_pic", itemJson);
			item.cHeight = CommonUtil.getJsonString("height", itemJson);
			item.cIntrest_label = CommonUtil.getJsonString("intrest_label", itemJson);
			item.cAge = CommonUtil.getJsonString("age", itemJson);
			item.cXiaoqu = CommonUtil.getJsonString("xiaoqu", itemJson);
			item.cXid = CommonUtil.getJsonString("xid", itemJson);
			item.cCity = CommonUtil.getJsonString("city", itemJson);
			item.cCity_name = CommonUtil.getJsonString("city_name", itemJson);
			item.cFlat = CommonUtil.getJsonString("flat", itemJson);
			item.cFloor = CommonUtil.getJsonString("floor", itemJson);
			item.cRock_num = CommonUtil.getJsonString("rock_num", itemJson);
			item.cLogin_time = CommonUtil.getJsonString("login_time", itemJson);
			item.cScore = CommonUtil.getJsonString("score", itemJson);
			item.cCoord_x = CommonUtil.getJsonString("coord_x", itemJson);
			item.cCoord_y = CommonUtil.getJsonString("coord_y", itemJson);
			item.cIs_get_num = CommonUtil.getJsonBoolean("is_get_num", itemJson);
			item.cXq_cover = CommonUtil.getJsonString("xq_cover", itemJson);
			mUserInfoObject = item;
			// obj carries the filled UserInfoObject for the UI to cast.
			msg.obj = mUserInfoObject;
			msg.what = 1;
		} catch (Exception e) {

			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url.split("\\?")[0]);

			msg.what = 0;

			msg.obj = R.string.Common_Net_RequestTimeoutError;

		}

		myHandler.sendMessage(msg);
	}

	/**
	 * Builds the fixed prefix, then the optional uid and loginkey, then version code and client
	 * name.
	 */
	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.host.example");

		sb.append("/api.php?appkey=");
		sb.append("YOUR_APP_KEY");
		sb.append("&secret=");
		sb.append("YOUR_APP_SECRET");
		sb.append("&h=");

		sb.append("api_user/info");

		// For example, mUid = 0 appends &uid=0, while -1 leaves uid out.
		if (mUid >= 0) {
			sb.append("&uid=");
			sb.append(mUid);
		}

		// The login key is UTF-8 encoded and added only when non-empty. The encoding catch is not
		// expected to run, since every Java platform supports UTF-8.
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
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}
}
