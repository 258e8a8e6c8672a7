/*
 * Logs a merchant in by sending the account and password as UTF-8 URL-encoded query parameters,
 * then posts the result through the inherited myHandler. On success msg.what is 1 and msg.obj is a
 * UserPersonalLoginObject holding the returned id and login key; any exception gives what 0 with
 * the timeout-error string id. Callers set mAccount and mPwd before run.
 */
package com.sytanex.android.ui.runnable.company;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserPersonalLoginObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

import java.net.URLEncoder;

public class CompanyLoginRunnable extends BaseRunnable implements Runnable
{	
	
	private static final String mTag = "CompanyLoginRunnable";
	/**
	 * 商家登陆帐号
	 */
	public String mAccount;
	/**
	 * 商家登陆密码
	 */
	public String mPwd;
	
	public CompanyLoginRunnable(IRefreshUIContainer IRefreshUIContainer)
	{
		mIRefreshUIContainer = IRefreshUIContainer;
	}
	
	@Override
	public void run()
	{
		// 服务器端的请求路径第一站(帐号 + 密码)
		String requestUrl = "http://www.api-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_cmp/login&account=%s&password=%s";
		// 日志中输出的地址，不含密码
		String logUrl = requestUrl;
		// 1： 代表访问成功 ；0：代表访问失败
		Message msg = new Message();
		try
		{
			// logUrl is the string written to the log, with the password replaced by asterisks; it
			// is built before encoding so the catch block can log it even if encoding fails.
			logUrl = String.format(requestUrl, mAccount, "******")
					+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
			// A null mAccount or mPwd makes URLEncoder.encode throw, which ends in the catch with
			// what 0.
			requestUrl = String.format(requestUrl, URLEncoder.encode(mAccount, "UTF-8"), URLEncoder.encode(mPwd, "UTF-8"));
			// 拼接请求第二站(版本代码 + 客户端名称)
			requestUrl += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, logUrl);
			String resultData = "";
			resultData = HttpUrl.Accept(requestUrl, requestUrl, mRequestTime, null);
			JSONObject resultObject = new JSONObject(resultData);
			// A flagged response returns without sending any message.
			if (checkError(resultObject))
			{
				return;
			}
			JSONObject list = resultObject.getJSONObject("list");
			UserPersonalLoginObject userPersonalLoginObject = new UserPersonalLoginObject();
			userPersonalLoginObject.cId = CommonUtil.getJsonInt("id", list);
			userPersonalLoginObject.cLoginkey = CommonUtil.getJsonString("loginkey", list);
			msg.obj = userPersonalLoginObject;
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, logUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
}
