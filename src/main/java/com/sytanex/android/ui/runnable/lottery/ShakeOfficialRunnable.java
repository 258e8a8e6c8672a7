/*
 * Asks the server for an official lottery number, which the code calls a shake or rock, and posts
 * the result to the UI through the inherited myHandler. A caller sets the public fields and then
 * runs the object. run builds a GET URL with getJsonUrl, fetches it with HttpUrl.Accept and parses
 * the "list" object into a LotteryOfficialNumObject. It then sends a Message that has what 1 and
 * that object, or what 0 and the timeout string resource id when any exception occurs.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ShakeOfficialRunnable extends BaseRunnable implements Runnable{
	private static final String mTag = "ShakeOfficialRunnable";
	
	/** 用户登陆密钥 */
	public String mLoginkey;
	
	/** 坐标 */
	public String mCoord_x;
	public String mCoord_y;
	
	/** 用户手机号 */
	public String mMobile;
	
	/** 活动的id，大于0时才拼接到URL */
	public int mLid = -1;
	
	/** 定义一个LotteryOfficialNumObject结构体 */
	private LotteryOfficialNumObject mLotteryNumObject;
	
	
	/** 带参构造函数*/
	public ShakeOfficialRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
	}
	
	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		// Cleared at the start so that the field only ever holds this run's result and stays null
		// when the run fails.
		mLotteryNumObject = null;
		
		/**
		 * 处理接收到的数据
		 * LotteryNumObject是用来存储号码的一个结构体
		 */
		try {
			String resultConnect = HttpUrl.Accept(url, url, mRequestTime, null);
			
			JSONObject resultJSONObject =  new JSONObject(resultConnect);
			// When checkError reports true, run returns here and sends no message of its own.
			if(checkError(resultJSONObject)){
				return;
			}
			JSONObject jsonObj = resultJSONObject.optJSONObject("list");
			
			LotteryOfficialNumObject obj = new LotteryOfficialNumObject();
			
			/** 解析字符串，传值给到结构体 */
			obj.cNumber = CommonUtil.getJsonString("number", jsonObj);
			// 默认值为1
			obj.cRock_num = 1;
			// The server's rock_num is read only when both the login key and the mobile are
			// non-empty. For example, loginkey "abc" with an empty mobile leaves cRock_num at 1.
			if(mLoginkey != null && !"".equals(mLoginkey) && mMobile != null && !"".equals(mMobile)){
				obj.cRock_num = CommonUtil.getJsonInt("rock_num", jsonObj);
			}
			
			mLotteryNumObject = obj;
			
			/** Message内的参数设置 */
			msg.obj = mLotteryNumObject;
			msg.what = 1;
			
		} catch (Exception e) {
			// Every failure reaches this branch, including network errors and JSON parse errors,
			// and each is reported with the same timeout string.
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
		jsonUrl.append("/api.php?h=api_lottery/rock");
		
		if ((mLoginkey != null) && (!"".equals(mLoginkey))) {
			try {
				// The login key is URL-encoded before it goes into the query string. If the
				// encoding fails, the loginkey parameter is left out completely.
				String loginkey = URLEncoder.encode(mLoginkey.toString(),"UTF-8");
				
				jsonUrl.append("&loginkey=");
				jsonUrl.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Both coordinate parameters are written together whenever either one is non-null.
		if (mCoord_x != null || mCoord_y != null) {
			jsonUrl.append("&coord_x=");
			jsonUrl.append(mCoord_x);
			jsonUrl.append("&coord_y=");
			jsonUrl.append(mCoord_y);
		}
		
		if ((mMobile != null) && (!"".equals(mMobile))) {
			jsonUrl.append("&mobile=");
			jsonUrl.append(mMobile);
		}
		
		// The lid parameter is added only for positive values, so the default of -1 and 0 are both
		// left out.
		if (mLid > 0) {
			jsonUrl.append("&lid=");
			jsonUrl.append(mLid);
		}
		
		// The configured version and client values are appended as they are, after all parameters,
		// with no separator added here.
		jsonUrl.append(ManageData.mConfigObject.VERSION_CODE);
		jsonUrl.append(ManageData.mConfigObject.CLIENT_NAME);
		return jsonUrl.toString();
	}

}
