/*
 * Runs one of three phone-based account requests chosen by mOperation and reports each through the
 * UI handler. registPhone and registGetAccount send only the phone number and return the server's
 * list field as a String. registInfo sends the full registration form and, on success, returns a
 * UserPersonalLoginObject holding the new id and loginkey. Each method builds a GET URL, logs it,
 * parses the JSON reply and returns early when checkError reports an error. Otherwise it posts
 * what=1, or what=0 with a string resource id when any exception occurs.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserPersonalLoginObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 用户注册
 */
public class UserRegistRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserRegistRunnable";

	//---------------------------------参数-----------------
	public String mPassWord1;
	public String mAuthCode;
	
	public String mPhone;//注册电话
	public String mNickName;//昵称
	public String mSex; //性别
	public String mCommunity; //社区名称
	public String mCommunityId; //社区ID
	public String mCity;
	public String mCityId;
	public String mPassWord2;
	public String mAskPhone;
	public String mAccount;
	public String mImei;

	//---------------------------------
	public String mOperation;
	public UserRegistRunnable(IRefreshUIContainer container)
	{
		mIRefreshUIContainer = container;
		mUserPersonalLoginObject = new UserPersonalLoginObject();
	}

	// --------------------------------- 返回-----------------
	public UserPersonalLoginObject mUserPersonalLoginObject;

	@Override
	public void run()
	{
		// mOperation must be set before run: a null value throws here, and any string other than
		// the three below makes run do nothing and send no message.
		if(mOperation.equals("registPhone"))
		{
			registPhone();
		}
		else if(mOperation.equals("registInfo"))
		{ 
			registInfo();
		}
		else if(mOperation.equals("registGetAccount"))
		{
			registGetAccount();
		}
	}

	/**
	 * 注册
	 */
	private void registInfo()
	{
		String Url = "http://www.neighborhood-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/reg_phone"
				+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;

		// Each optional field is appended only when non-null. Password, nickname, city and
		// community are URL-encoded with the platform default charset, and the other fields go in
		// as given.
		Url += (mAuthCode != null) ? ("&code=" + mAuthCode) : "";// 手机验证码
		Url += (mPassWord1 != null) ? ("&password=" + URLEncoder.encode(mPassWord1)) : "";// 登录密码
		Url += (mPassWord2 != null) ? ("&password2=" + URLEncoder.encode(mPassWord2)) : "";
		Url += (mNickName != null) ? ("&nick_name=" + URLEncoder.encode(mNickName)) : "";// 昵称
		Url += (mSex != null) ? ("&sex=" + mSex) : "";// 性别
		Url += (mAccount != null) ? ("&account=" + mAccount) : "";// 账户
		Url += (mPhone != null) ? ("&phone=" + mPhone) : "";// 电话
		Url += (mAskPhone != null) ? ("&re_phone=" + mAskPhone) : "";// 推荐人手机
		Url += (mCity != null) ? ("&city=" + URLEncoder.encode(mCity)) : "";
		Url += (mCityId != null) ? ("&cityid=" + mCityId) : "";
		Url += (mCommunity != null) ? ("&community=" + URLEncoder.encode(mCommunity)) : "";// 所选的小区名字
		Url += (mCommunityId != null) ? ("&community_id=" + mCommunityId) : "";// 所选的小区ID
		Url += (!CommonUtil.strIsNull(mImei) ? ("&imei=" + mImei):"" );// IMEI

		// 日志中不输出密码
		String logUrl = Url.replaceAll("(&password2?=)[^&]*", "$1***");
		CommonUtil.systemOutLog(LogType.sys, mTag, logUrl);
		Message msg = new Message();
		try
		{
			// 连接服务器获取响应数据
			String mResponseData = HttpUrl.Accept(Url, Url, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(mResponseData);
			if (checkError(jsonObj))
			{
				// 检查是否发生错误
				return;
			}
			// getJSONObject throws when list is missing or is not an object, which lands in the
			// catch with what=0.
			JSONObject listobj = jsonObj.getJSONObject("list");

			mUserPersonalLoginObject.cId = CommonUtil.getJsonInt("id", listobj);
			mUserPersonalLoginObject.cLoginkey = CommonUtil.getJsonString("loginkey", listobj);
			// The object created in the constructor is filled and sent on each run, so a repeated
			// run overwrites what an earlier receiver holds.
			msg.obj = mUserPersonalLoginObject;
			// 封装数据
			msg.what = 1;
		}
		catch (Exception e)
		{
			// log
			CommonUtil.systemOutLog(LogType.w, mTag, logUrl);
			// 封装数据
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}

	/**
	 * 手机号验证
	 */
	public void registPhone()
	{
		// The phone value is concatenated as given, directly before the config suffixes.
		String Url = "http://www.neighborhood-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/check_phone&phone="+mPhone  
				+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, Url);
		try
		{ 
			// 连接服务器获取响应数据
			String mResponseData = HttpUrl.Accept(Url, Url, mRequestTime, null);
			
			JSONObject jsonObj = new JSONObject(mResponseData);
			// 检查是否发生错误
			if (checkError(jsonObj))
			{
				return;
			}

			// The list field is read through getJsonString and sent as a String, unlike
			// registInfo, which sends a login object.
			String liststr = CommonUtil.getJsonString("list", jsonObj);
			msg.obj = liststr;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// log
			CommonUtil.systemOutLog(LogType.w, mTag, Url);
			// 封装数据
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}

	/**
	 * 找回账号
	 */
	public void registGetAccount()
	{
		// Follows the same flow as registPhone but calls the phone_check action instead of
		// check_phone.
		String Url = "http://www.neighborhood-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/phone_check&phone="+mPhone
				+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		CommonUtil.systemOutLog(LogType.sys, mTag, Url);
		try
		{
			// 连接服务器获取响应数据
			String mResponseData = HttpUrl.Accept(Url, Url, mRequestTime, null);
			JSONObject jsonObj = new JSONObject(mResponseData);
			
			if (checkError(jsonObj))
			{
				return;
			}

			String liststr = CommonUtil.getJsonString("list", jsonObj);
			msg.obj = liststr;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// log
			CommonUtil.systemOutLog(LogType.w, mTag, Url);
			// 封装数据
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}

}
