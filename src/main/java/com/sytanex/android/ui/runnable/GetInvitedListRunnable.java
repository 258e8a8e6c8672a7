/*
 * Fetches the phone numbers of contacts the user has already invited. run builds the request URL
 * with getJsonUrl, fetches it through HttpUrl.Accept, copies the phone field of each element of
 * the list array into phonelist and posts the outcome through myHandler. A message with what 1
 * carries phonelist, and a message with what 0 carries the string resource id of the network error
 * text.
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已邀请联系人列表获取的异步处理类
 * 
 */
public class GetInvitedListRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "GetInvitedListRunnable";
	public String mLoginkey; // Loginkey
	/**
	 * Paging values are sent only when greater than zero, so the default 0 leaves page and
	 * pagesize to the server.
	 */
	public int mPage = 0;
	public int mPagesize = 0;

	public ArrayList<String> phonelist = new ArrayList<String>(); // 手机号

	/**
	 * 初始化GetInvitedListRunnable
	 * 
	 * @param iRI
	 *            公用处理传递回来的参数
	 */
	public GetInvitedListRunnable(IRefreshUIContainer iRI) {
		mIRefreshUIContainer = iRI;
	}

	@Override
	public void run() {
		// 获取URL地址
		String json_str = getJsonUrl();
		// 日志中隐藏loginkey
		String log_str = json_str.replaceAll("loginkey=[^&]*", "loginkey=***");
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, log_str);
		Message msg = new Message();
		CommonUtil.listClear(phonelist);
		try {
			String result = HttpUrl.Accept(json_str, json_str, mRequestTime,
					null);
			JSONObject jobj = new JSONObject(result);
			// When checkError flags the response, the method returns here without sending a
			// message of its own.
			if (checkError(jobj))
				return;
			// optJSONArray yields null when list is absent, so ary.length() then throws and the
			// catch block reports the failure.
			JSONArray ary = jobj.optJSONArray("list");
			for (int i = 0; i < ary.length(); i++) {
				JSONObject aryobj = ary.getJSONObject(i);
				String phone = CommonUtil.getJsonString("phone", aryobj);
				phonelist.add(phone);
			}
			
			msg.obj = phonelist;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "已邀请联系人获取失败。json --> "
					+ log_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}

	/**
	 * 链接地址生成方法
	 * 
	 * @return 链接地址
	 */
	private String getJsonUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://www.community-api.example");
		// 接口地址
		buffer.append("/api.php?h=api_user/invite_success_list");

		// 用户登陆的LoginKey
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String value = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				buffer.append("&loginkey=");
				buffer.append(value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// 每页显示结果数
		if (mPagesize > 0) {
			buffer.append("&pagesize=");
			buffer.append(mPagesize);
		}

		// 当前分页数
		if (mPage > 0) {
			buffer.append("&page=");
			buffer.append(mPage);
		}

		buffer.append(ManageData.mConfigObject.VERSION_CODE);
		buffer.append(ManageData.mConfigObject.CLIENT_NAME);
		return buffer.toString();
	}
}
