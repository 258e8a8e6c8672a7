/*
 * Reports a Wi-Fi connection to the server, adding uid and time to the query, and passes the
 * result to WifiService.myHandler.
 */
package com.sytanex.android.tools.wifi;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

public class WifiPostUidRunnable implements Runnable {
	private final static String mTag = "WifiPostUidRunnable";

	/**
	 * Callers set mUid and mTime before run().
	 */
	public int mUid;
	public String mTime;

	@Override
	public void run() {
		sendUid();
	}

	private void sendUid() {
		String url = "http://community.example/api.php?h=api_user/wifi_connect";

		// uid is sent from 1 up, and time only when non-empty.
		if (mUid >= 1)
			url += "&uid=" + mUid;
		
		if (!CommonUtil.strIsNull(mTime))
			url += "&time=" + mTime;
		
		Message msg = new Message();
		
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag,url);
			// The request has a 15-second timeout.
			String content = HttpUrl.Accept(url, url, 15 * 1000, null);
			JSONObject obj = new JSONObject(content);
			String listobj = obj.getString("list");
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag,obj.toString());
			// On success, what = 1 and obj holds the "list" value as a string.
			msg.obj = listobj;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w,mTag,url);
			// Any failure, including a missing "list" key, gives what = 0 and obj holding a string
			// resource id.
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		} 
		WifiService.myHandler.sendMessage(msg);
	}
}
