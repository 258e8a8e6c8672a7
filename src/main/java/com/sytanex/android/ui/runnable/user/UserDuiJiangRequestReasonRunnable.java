/*
 * Fetches the list of reasons for a prize complaint from a fixed request built from the key, the
 * secret, the endpoint and the version and client suffix. Each "list" entry becomes an object
 * holding its id and title. The whole list is sent to myHandler with what 1, or what 0 with the
 * timeout string id if any step throws. When checkError reports true, run returns without sending
 * anything.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserDuiJiangRequestReasonObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 兑奖申请：请求兑奖理由接口
 */
public class UserDuiJiangRequestReasonRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserDuiJiangRequestReasonRunnable";
	
	public String mLoginKey = null;
	
	public String mId = null;
	
	public String mCoodr_x = "0";
	
	public String mCoodr_y = "0";
	
	/**
	 * 请求数据
	 */
	
	private List<UserDuiJiangRequestReasonObject> mUserDuiJiangRequestReasonObject;
	
	/**
	 * The list is created once and cleared at each run, so every success message carries the same
	 * instance.
	 */
	public UserDuiJiangRequestReasonRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
		//请求数据
		mUserDuiJiangRequestReasonObject = new ArrayList<UserDuiJiangRequestReasonObject>();
	}
	
	@Override
	public void run()
	{		
		// The two config values are concatenated directly after the endpoint, with no separator
		// added here.
		String urlRequest = "http://www.app-server.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user_prize/complain_tag"+ManageData.mConfigObject.VERSION_CODE+ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		CommonUtil.listClear(mUserDuiJiangRequestReasonObject);
        try 
        {
        	CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, urlRequest);
        	
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			if (this.checkError(jObject)) return;
						
			// getJSONArray throws when "list" is missing, so that case ends in the catch branch.
			JSONArray listary = jObject.getJSONArray("list");
			int count = listary.length();
			
			for (int i = 0; i < count; i++)
			{
				// A non-object element gives null here, and that null is passed to getJsonString.
				JSONObject json = listary.optJSONObject(i);
				//单列表数据
				UserDuiJiangRequestReasonObject item = new UserDuiJiangRequestReasonObject();
				//解析json数据
				item.sId = CommonUtil.getJsonString("id", json);
				item.sTitle = CommonUtil.getJsonString("title", json);
				
				mUserDuiJiangRequestReasonObject.add(item);
			}
			
            msg.obj = mUserDuiJiangRequestReasonObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// Logs the request URL, not the exception.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, urlRequest);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		this.myHandler.sendMessage(msg);
	}
}
