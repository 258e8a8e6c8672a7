/*
 * Posts one message to a neighbor through the API and reports the outcome to the UI through
 * myHandler. run builds a GET URL from the public fields in getJsonUrl and fetches it. It sends
 * what=1 with no obj when checkError passes, or what=0 with a string resource id on any exception.
 * The message text travels URL-encoded in the query string.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 邻友留言 - 留言处理线程
 *
 */
public class UserNeighborhoodMessageSendRunnable extends BaseRunnable implements Runnable{

	private static final String mTag = "UserNeighborhoodMessageSendRunnable";
	
	//请求参数
	public String mLoginkey;	// 登陆参数（操作加密处理串）
	public String mContent;		// 内容
	/**
	 * Defaults to 5 and is sent whenever it is 0 or more.
	 */
	public int mType = 5;		// 消息类型
	public String mFid;			// 发送者id
	
	/**
	 * 构造函数
	 * @param 界面引用接口
	 */
	public UserNeighborhoodMessageSendRunnable(IRefreshUIContainer irc){
		this.mIRefreshUIContainer = irc;
	}

	/**
	 * 线程处理函数 
	 */
	@Override
	public void run() {
		
		// 获取数据的接口地址
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		
		Message msg = new Message();
		try{
			
			Map<String, String> mapPram = new HashMap<String, String>();
			mapPram.put("loginkey", mLoginkey);
			mapPram.put("content", mContent);
			mapPram.put("fid", mFid);
			
	        //获取返回数据
	         String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);
	        //转换数据格式	
	    	JSONObject jsonResult = new JSONObject(webcontent);
	    	
	    	// 接口错误处理
  			if(checkError(jsonResult)){
  				// On an API error run returns here, so no message is sent from this method.
  				return;
  			}

			// Success carries no payload: only what=1 is set, and obj stays null.
			msg.what = 1;
		}catch(Exception e){
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError; 
		}
		
		myHandler.sendMessage(msg);
	}
	
	private String getJsonUrl(){
		
		StringBuffer sb = new StringBuffer();
		
	   // 域名信息
		sb.append("http://www.neighborhood-api.example");
	   //API接口 发件箱-评论
		sb.append("/api.php?h=api_message/add");
		
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String strKey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(strKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// The text is URL-encoded as UTF-8 so that spaces, Chinese characters and & inside it do
		// not break the query.
		if (mContent != null && !"".equals(mContent)) {
			try {
				String strKey = URLEncoder.encode(mContent.toString(), "UTF-8");
				sb.append("&content=");
				sb.append(strKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(mType >= 0){
			sb.append("&type=");
			sb.append(mType);
		}
		
		// fid is appended as it is, without URL encoding, when it is non-null and non-empty.
		if (mFid != null && !"".equals(mFid)) {
			sb.append("&fid=");
			sb.append(mFid);
		}
		
		// 版本号 
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		// 客户端名称
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return sb.toString();
	}
}
