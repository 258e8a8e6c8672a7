/*
 * Submits a lottery number for a draw and returns the server's rock_num to the UI. getJsonUrl puts
 * loginkey, lid, mobile and number into the rock_submit query. run sends the request, reads
 * rock_num from the list object of the reply and posts it as msg.obj with what 1. Any exception
 * posts what 0 with the timeout error string id.
 */
package com.sytanex.android.ui.runnable.lottery;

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

/**
 * 提交夺宝号码
 */
public class LotteryNumSendRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "LotteryNumSendRunnable";
	/**
	 * This request sends lid whenever it is 0 or more, so only the default -1 leaves it out; the
	 * record lookup requires a value above 0.
	 */
	public int mLid = -1;
	public String mNumber;
	public String mLoginkey;
	public String mMobile;
	
	public LotteryNumSendRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}


	@Override
	public void run() {
		String addr;

		// =====4. 构造json请求地址=====//
		addr = getJsonUrl();
		// =====5. 构造请求处理=====//
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, addr);
		Message msg = new Message();
		String data;
		try {
			data = HttpUrl.Accept(addr, addr, mRequestTime, null);
			JSONObject jb = new JSONObject(data);
			if(checkError(jb)){
				return;
			}

			// Here list is a single object, not an array, and its rock_num is passed on as a
			// string.
			JSONObject lJb = jb.optJSONObject("list");
			String num=CommonUtil.getJsonString("rock_num", lJb);
			msg.obj = num;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, addr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 给handler发消息通知它
		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer addr = new StringBuffer();
		addr.append("http://www.lottery-api.example");
		addr.append("/api.php?h=api_lottery/rock_submit");
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				addr.append("&loginkey=");
				addr.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		if (mLid >= 0) {
			addr.append("&lid=");
			addr.append(mLid);
		}

		if (mMobile != null && !"".equals(mMobile)) {
			try {
				// The login key and mobile are UTF-8 encoded, while number is appended exactly as
				// given.
				String mobile = URLEncoder.encode(mMobile, "UTF-8");
				addr.append("&mobile=");
				addr.append(mobile);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mNumber != null && !"".equals(mNumber)) {
			addr.append("&number=");
			addr.append(mNumber);
		}
		addr.append(ManageData.mConfigObject.VERSION_CODE);
		addr.append(ManageData.mConfigObject.CLIENT_NAME);
		return addr.toString();
	}

}
