/*
 * Sends a praise request for a neighborhood item and reports the server's reply to the UI as a
 * two-element list of strings. run clears the shared list, fetches the URL from getJsonUrl and
 * checks it with checkError. It then adds the "list" object's JSON text first and its praise_num
 * second. The list is sent with what 1, or the timeout string resource id is sent with what 0 on
 * any exception.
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
import java.util.ArrayList;

import org.json.JSONObject;

public class NeighborhoodPraiseRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NeighborhoodPraiseRunnable";

	/** 用户登陆密钥 */
	public String mLoginkey;

	/** 用户点赞的id 邻里id */
	public String mId = "-1";

	/** 点赞类型 */
	public int mType = 0;

	/**
	 * This one list is created in the constructor and reused by every run. Its contents change
	 * whenever run is called again.
	 */
	private ArrayList<String> reslut;

	public NeighborhoodPraiseRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
		reslut=new ArrayList<String>();
	}
	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		// The list is emptied before the request, so it never carries entries from an earlier run.
		CommonUtil.listClear(reslut);

		/**
		 * 处理接收到的数据
		 * 结果列表依次为list的JSON字符串和praise_num
		 */
		try {
			String resultConnect = HttpUrl.Accept(url, url, mRequestTime, null);

			JSONObject resultJSONObject =  new JSONObject(resultConnect);
			if(checkError(resultJSONObject)){
				return;
			}


			// getJSONObject throws when "list" is missing or is not an object, so that case goes
			// to the failure branch with an empty list.
			JSONObject obj=resultJSONObject.getJSONObject("list");
			reslut.add(obj.toString());

			reslut.add(CommonUtil.getJsonString("praise_num",obj));


			// The message carries the list instance itself, not a copy.
			msg.obj = reslut;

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
		jsonUrl.append("/api.php?h=api_linli/praise");

		if ((mLoginkey != null) && (!"".equals(mLoginkey))) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),"UTF-8");

				jsonUrl.append("&loginkey=");
				jsonUrl.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// The id parameter is sent only when mId converts to 0 or higher. The default "-1" leaves
		// it out.
		if (Common.objectToInteger(mId) >= 0) {
			jsonUrl.append("&id=");
			jsonUrl.append(mId);
		}

		// The default mType of 0 passes this test, so type=0 is sent unless a negative value is
		// set.
		if (mType >= 0) {
			jsonUrl.append("&type=");
			jsonUrl.append(mType);
		}

		jsonUrl.append(ManageData.mConfigObject.VERSION_CODE);
		jsonUrl.append(ManageData.mConfigObject.CLIENT_NAME);
		return jsonUrl.toString();
	}
}
