/*
 * Uploads a user picture as a multipart form post and reports success or failure to the UI
 * handler. run delegates to dataEdit, which builds the form fields, optionally attaches mImgFile
 * as the img part, and posts to the api endpoint. what=1 means checkError found no error, and
 * what=0 with a resource id means an exception occurred. On success obj is left unset.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户更新头像或者照片
 *
 */
public class UserPicUpdateRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserPersonalInfoRunnable";
	
	public File mImgFile = null;
	public String mLoginKey;//登录key
	public String mType; //更新类别
	public String mOperation = "";
	
	public UserPicUpdateRunnable(IRefreshUIContainer container)
	{
		mIRefreshUIContainer = container;
	}

	@Override
	public void run()
	{ 
		dataEdit();
	}

	private void dataEdit()
	{
		String url = "http://www.neighborhood-service.example/api.php";
		Message msg = new Message();
		
		try
		{
			Map<String, String> mPostData = new HashMap<String, String>();
			mPostData.put("appkey", "YOUR_APP_KEY");
			mPostData.put("secret", "YOUR_APP_SECRET");
			mPostData.put("h","api_user/update_pic");
			mPostData.put("loginkey", mLoginKey);
			
			// When mType is null the type field is left out of the form entirely.
			if (mType != null)
				mPostData.put("type", mType);
			
			FormFile imgfile =null;
			// Without a file, imgfile stays null and is passed to FormPostFile as null, and
			// fileName is also left out.
			if(mImgFile != null)
			{
				mPostData.put("fileName", mImgFile.getName());
				imgfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}
			
			CommonUtil.systemOutLog(LogType.sys, mTag, url);
			// 连接服务器获取响应数据
			String mResponseData = HttpUrl.FormPostFile(url, mPostData,imgfile);
			
			JSONObject jsonObj = new JSONObject(mResponseData);
			// 检查是否发生错误
			if (checkError(jsonObj))
			{
				// Returning here skips sendMessage, so the handler gets no message when checkError
				// reports an error.
				return;
			}
			msg.what = 1;
			
		}
		catch (Exception e)
		{
			// log
			CommonUtil.systemOutLog(LogType.w, mTag, url);
			
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}
	
}
