/*
 * Sends a spend request built from the login key, account, money and password as query parameters.
 * It reports the integer score from the response's "list" object as msg.obj with what 1, or what 0
 * with the timeout string id on exception. Both log calls use a copy of the URL with the password
 * masked.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/*
 * 
 * 用户消费
 * 
 */
public class UserConsumptionRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserConsumptionRunnable";
	
	/**
	 * 接口参数
	 */
	
	public String mLoginkey;
	
	public String mAccount;
	
	/**
	 * Appended as-is, without URL encoding.
	 */
	public String mMoney;
	
	public String mPwd;
	
	public UserConsumptionRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
		// no request data
	}
	
	@Override
	public void run()
	{
		String urlRequest = this.getJsonUrl();
		// 日志中隐藏密码
		String logUrl = (mPwd != null && !"".equals(mPwd)) ? urlRequest.replace("&pwd=" + encodeParam(mPwd), "&pwd=***") : urlRequest;
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, logUrl);
		Message msg = new Message();
        try 
        {
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			// Returns without sending a message.
			if (this.checkError(jObject)) return;
			
			JSONObject list = jObject.optJSONObject("list");
			
			// score
			int score = CommonUtil.getJsonInt("score", list);
			// The int is boxed to an Integer for obj.
			msg.obj = score;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, logUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		this.myHandler.sendMessage(msg);
	}
	
	/**
	 * 获取链接地址
	 */
	private String getJsonUrl()
	{
		StringBuffer url = new StringBuffer();
		url.append("http://www.app-server.example");
		url.append("/api.php?h=api_user_prize/spend");
		
		// Each parameter is sent only when it is non-null and non-empty.
		if (mLoginkey != null && !"".equals(mLoginkey))
		{
			url.append("&loginkey="); url.append(encodeParam(mLoginkey));
		}
		
		if (mAccount != null && !"".equals(mAccount))
		{
			url.append("&account="); url.append(encodeParam(mAccount));
		}
		
		if (mMoney != null && !"".equals(mMoney))
		{
			url.append("&money="); url.append(mMoney);
		}
		
		if (mPwd != null && !"".equals(mPwd))
		{
			url.append("&pwd="); url.append(encodeParam(mPwd));
		}
		
		url.append(ManageData.mConfigObject.VERSION_CODE);
		url.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return url.toString();
	}
	
	/**
	 * Encodes with URLEncoder in UTF-8, which turns a space into '+'. If encoding throws, it falls
	 * back to the raw value.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
}
