/*
 * Sends one collect request for a convenience item, identified by mCid and mType, with the user's
 * login key. On success it posts the boolean found under list through the inherited handler, with
 * what=1. Any exception posts what=0 with a timeout string id. An error reported by checkError
 * posts nothing.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ConvenientConcernRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "ConvenientConcernRunnable";
	public String mLoginkey; // 登录KEY
	/**
	 * Both default to 0 and are sent whenever they are zero or more; a negative value leaves that
	 * parameter out.
	 */
	public int mCid, mType;

	public ConvenientConcernRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super.mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		try {
			String content = HttpUrl.Accept(url, url,super.mRequestTime,  null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) return;
			boolean data = CommonUtil.getJsonBoolean("list", obj);
			msg.obj = data;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;

		}
		super.myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.neighborhood.example");
		sb.append("/api.php?h=api_inform/collect");
		// The login key is URL-encoded as UTF-8 and left out when null or empty. An encoding
		// failure also leaves it out, and the request still goes ahead.
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mCid >= 0) {
			sb.append("&cid=");
			sb.append(mCid);
		}
		if (mType >= 0) {
			sb.append("&type=");
			sb.append(mType);
		}
		// The version code and client name are appended last, after the optional parameters.
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}

}
