/*
 * Sends a concern request, for an item id and a concern type, to the neighborhood API. It posts
 * the server's "list" field to the UI as a string. run builds the URL with getJsonUrl, fetches it
 * and checks it with checkError. It sends what 1 with the string, or what 0 with the timeout
 * string resource id on any exception.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NeighborhoodConcernRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NeighborhoodConcernRunnable";
	
	/** 用户登陆密钥 */
	public String mLoginkey;
	
	/** 用户关注的id */
	public String mId = "-1";
	
	/** 关注类型 */
	public int mType = 0;
	
	public NeighborhoodConcernRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		
		/**
		 * 处理接收到的数据，返回list字段的字符串
		 */
		try {
			String resultConnect = HttpUrl.Accept(url, url, mRequestTime, null);
			
			JSONObject resultJSONObject =  new JSONObject(resultConnect);
			// A true result from checkError ends run here without sending a message from this
			// class.
			if(checkError(resultJSONObject)){
				return;
			}
			
			// The "list" value is passed on as a string through CommonUtil.getJsonString, not as a
			// parsed object.
			msg.obj = CommonUtil.getJsonString("list",resultJSONObject);
			
			msg.what = 1;
			
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}
	
	/** JSON接口URL参数拼接 */
	private String getJsonUrl(){
		StringBuffer jsonUrl = new StringBuffer();
		jsonUrl.append("http://www.community-app.example");
		jsonUrl.append("/api.php?h=api_linli/concern");
		
		if ((mLoginkey != null) && (!"".equals(mLoginkey))) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),"UTF-8");
				
				jsonUrl.append("&loginkey=");
				jsonUrl.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// mId is converted to an integer only for this check. The default "-1" leaves id out,
		// while "0" or higher adds it as the original text.
		if (Common.objectToInteger(mId) >= 0) {
			jsonUrl.append("&id=");
			jsonUrl.append(mId);
		}
		
		// Because mType defaults to 0 and 0 passes this check, type=0 is sent unless the caller
		// sets a negative value.
		if (mType >= 0) {
			jsonUrl.append("&type=");
			jsonUrl.append(mType);
		}
		
		jsonUrl.append(ManageData.mConfigObject.VERSION_CODE);
		jsonUrl.append(ManageData.mConfigObject.CLIENT_NAME);
		return jsonUrl.toString();
		
	}

}
