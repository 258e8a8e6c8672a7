/*
 * Logs a user in by sending account, password, cid and city as a GET query and posting the result
 * to the UI handler. run fills the URL template twice: once with a masked password for logging,
 * and once with URL-encoded values for the request. On success the server's list object supplies
 * the user id and loginkey, which are stored in mUserPersonalLoginObject and sent as obj with
 * what=1. Any exception sends what=0 with a resource id instead.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.object.UserPersonalLoginObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 用户登录
 */
public class UserPersonalLoginRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserPersonalLoginRunnable";
	public String mAccount;
	public String mPwd;
	public String mCid;
	public String mCity;
	public UserPersonalLoginObject mUserPersonalLoginObject;
	
	public UserPersonalLoginRunnable(IRefreshUIContainer container)
	{
		mIRefreshUIContainer = container;
		mUserPersonalLoginObject = new UserPersonalLoginObject();
	}
	
	@Override
	public void run()
	{
		String Url = "http://www.neighborhood-service.example/api.php?h=api_user/login&account=%s&password=%s&cid=%s&city=%s";
		// 日志中不输出密码
		String logUrl = String.format(Url, this.mAccount, "***", this.mCid, this.mCity);
		Message msg = new Message();

		try
		{
			// enc leaves null as null, so String.format inserts the literal text null for any
			// unset field.
			Url = String.format(Url, enc(this.mAccount), enc(this.mPwd), enc(this.mCid), enc(this.mCity));
			CommonUtil.systemOutLog(LogType.sys, mTag, logUrl);
			//连接服务器获取响应数据
			String mResponseData = HttpUrl.Accept(Url, Url, mRequestTime, null);
			// 将获取的json数据封装到一个对象中
			JSONObject jsonObj = new JSONObject(mResponseData);
			if(checkError(jsonObj))
			{
				//检查是否发生错误
				return;
			}
			// getJSONObject throws if list is missing or is not an object, which falls into the
			// catch and reports failure.
			JSONObject listobj = jsonObj.getJSONObject("list");

			mUserPersonalLoginObject.cId = CommonUtil.getJsonInt("id", listobj);
			mUserPersonalLoginObject.cLoginkey = CommonUtil.getJsonString("loginkey", listobj);

			msg.obj = mUserPersonalLoginObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			//log
			CommonUtil.systemOutLog(LogType.w, mTag, logUrl);

			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}

	private static String enc(String s) throws UnsupportedEncodingException
	{
		return s == null ? null : URLEncoder.encode(s, "UTF-8");
	}

}
