/*
 * Posts a reply comment on a neighborhood item as a GET request and returns the server's reply
 * data to the UI. run builds the URL with getJsonUrl, fetches it and checks it with checkError. It
 * then copies the "reply", "praise" and "id" strings from "list" into a
 * NeighborhoodReplyPublishObject. That object is stored in the public field and sent with what 1,
 * or the timeout string resource id is sent with what 0 on any exception.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodReplyPublishObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class NeighborhoodReplyPublishRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NeighborhoodPublishRunnable";
	/**
	 * This field keeps the result of the last successful run. It is not reset when a run fails.
	 */
	public NeighborhoodReplyPublishObject mNeighborhoodReplyPublishObject;
	/** 邻里id */
	public String mLinli_id = null;
	public String mLoginKey = null;	// 登陆key
	public String mContent = null;	// 评论
	/**
	 * Because of the default "1", type=1 is sent unless the caller sets this field to null or to
	 * an empty string.
	 */
	public String mType = "1";		// 类型
	public String mPid = null; //回复评论的id

	
	/** 带参构造函数*/
	public NeighborhoodReplyPublishRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();
		
		/**
		 * 处理接收到的数据
		 * NeighborhoodReplyPublishObject是用来存储评论的结构体
		 */
		try {
			String resultConnect = HttpUrl.Accept(url, url, mRequestTime, null);
			
			JSONObject resultJSONObject =  new JSONObject(resultConnect);
			// When checkError reports true, run returns without sending a message from this class
			// and without updating the result field.
			if(checkError(resultJSONObject)){
				return;
			}
			
			
			NeighborhoodReplyPublishObject obj =  new NeighborhoodReplyPublishObject();
			JSONObject jsonObj = resultJSONObject.optJSONObject("list");
				
				/** 解析字符串，传值给到结构体 */
				obj.sReply = CommonUtil.getJsonString("reply",jsonObj);
				obj.sPraise = CommonUtil.getJsonString("praise",jsonObj);
				obj.sId = CommonUtil.getJsonString("id",jsonObj);	
				mNeighborhoodReplyPublishObject = obj;
			msg.what = 1;
			msg.obj = mNeighborhoodReplyPublishObject;
			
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
		jsonUrl.append("/api.php?h=api_linli/reply");
		
		// linli_id, loginkey and content are URL-encoded, while type and pid are appended as raw
		// text. Each of the five is left out when it is null or empty.
		if ((mLinli_id != null) && (!"".equals(mLinli_id))) {
			try {
				String linli_id = URLEncoder.encode(mLinli_id.toString(),"UTF-8");
				
				jsonUrl.append("&linli_id=");
				jsonUrl.append(linli_id);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if ((mLoginKey != null) && (!"".equals(mLoginKey))) {
			try {
				String loginkey = URLEncoder.encode(mLoginKey.toString(),"UTF-8");
				
				jsonUrl.append("&loginkey=");
				jsonUrl.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if ((mContent != null) && (!"".equals(mContent))) {
			try {
				// The free-text comment is encoded so that spaces and ampersands cannot break the
				// query. For example, "a b&c" becomes "a+b%26c".
				String content = URLEncoder.encode(mContent.toString(),"UTF-8");
				
				jsonUrl.append("&content=");
				jsonUrl.append(content);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if ((mType != null) && !"".equals(mType)) {
			jsonUrl.append("&type=");
			jsonUrl.append(mType);
		}
		// pid is appended only when it is set, which makes the request a reply to an existing
		// comment instead of to the item itself.
		if ((mPid != null)&& (!"".equals(mPid))) {
			jsonUrl.append("&pid=");
			jsonUrl.append(mPid);
		}
	
		// The configured version and client values are appended as they are, after all parameters.
		jsonUrl.append(ManageData.mConfigObject.VERSION_CODE);
		jsonUrl.append(ManageData.mConfigObject.CLIENT_NAME);
		return jsonUrl.toString();
		
	}
	

}
