/*
 * Fetches one notice by mId and fills a ManagementNoticeShowObject with its title, content, view,
 * time, image and thumbnail. It then posts the object through myHandler with what 1, or posts what
 * 0 with the network error string resource id when any step throws.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ManagementNoticeShowObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

/**
 * 物管通知内容的异步处理类
 * 
 */
public class ManagementNoticeShowRunnable extends BaseRunnable implements Runnable {

	// Log的Tag
	private static final String mTag = "ManagementNoticeShowRunnable";
	public String mId;
	
	/**
	 * One object is created in the constructor and overwritten on every run, so each success
	 * message hands out the same instance.
	 */
	private ManagementNoticeShowObject mManagementNoticeShowObjects;

	/**
	 * 初始化ManagementNoticeShowRunnable
	 * 
	 * @param iRI
	 *            公用处理传递回来的参数
	 */
	public ManagementNoticeShowRunnable(IRefreshUIContainer iRI) {
		mIRefreshUIContainer = iRI;
		mManagementNoticeShowObjects = new ManagementNoticeShowObject();
	}

	@Override
	public void run() {
		// 链接地址生成方法
		String json_str = "http://www.community-api.example"
		+ "/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_notice/info&id="
		+ mId + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		
		Message msg = new Message();
		try {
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
			JSONObject listobj = jobj.getJSONObject("list");

			mManagementNoticeShowObjects.sTitle = CommonUtil.getJsonString("title", listobj);
			mManagementNoticeShowObjects.sContent = CommonUtil.getJsonString("content", listobj);
			mManagementNoticeShowObjects.sView = CommonUtil.getJsonString("view", listobj);
			mManagementNoticeShowObjects.sTime = CommonUtil.getJsonString("time", listobj);
			mManagementNoticeShowObjects.sImg = CommonUtil.getJsonString("img", listobj);
			mManagementNoticeShowObjects.sThumb = CommonUtil.getJsonString("thumb", listobj);
			
			msg.obj = mManagementNoticeShowObjects;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, json_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}
}
