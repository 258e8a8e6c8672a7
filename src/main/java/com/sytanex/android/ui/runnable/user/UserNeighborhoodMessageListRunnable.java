/*
 * Loads a page of messages exchanged with one neighbor and posts them to the UI through myHandler.
 * Callers set the public fields, and run builds the GET URL with getJsonUrl, then fetches and
 * parses the JSON. Each entry of list becomes a UserNeighborhoodMessageListObject, and setIsSend
 * marks whether the current user sent it. run sends what=1 with the list in obj and isnext in
 * arg1, or what=0 with a string resource id on any exception. mList is cleared and reused on every
 * run.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邻友留言 - 列表 处理线程
 *
 */
public class UserNeighborhoodMessageListRunnable extends BaseRunnable implements Runnable{

	private static final String mTag = "UserNeighborhoodMessageListRunnable";
	
	//请求参数
	public String mLoginkey;		// 登陆参数（操作加密处理串）
	/**
	 * Sent whenever it is 0 or more, so the default 0 is sent too; only a negative value leaves
	 * uid_send out.
	 */
	public int mUid_send;			// 发送者id
	public int mCount = 5;			// 条数
	public String mEarly_time = "";	// 时间 Y-m-d H:i:s
	public String mLate_time = "";	// 时间 Y-m-d H:i:s 详情 及 消息不能一起传
	/**
	 * Compared in setIsSend with each message's uid; it is never added to the URL.
	 */
	public int mUserId;				// 查询之后 传入的用户ID
	
	private ArrayList<UserNeighborhoodMessageListObject> mList = new ArrayList<UserNeighborhoodMessageListObject>();
	
	/**
	 * 构造函数
	 * @param 界面引用接口
	 */
	public UserNeighborhoodMessageListRunnable(IRefreshUIContainer irc){
		this.mIRefreshUIContainer = irc;
	}
	
	/**
	 * 线程处理函数 
	 */
	@Override
	public void run() {
		
		// 获取数据的接口地址
		String url = getJsonUrl();

		Message msg = new Message();
		CommonUtil.listClear(mList);
        try {
        	CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);

        	//获取返回数据
        	 String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);
        	//转换数据格式
        	JSONObject jsonResult = new JSONObject(webcontent);
        	
        	if(checkError(jsonResult)){
        		// When checkError reports an API error, run returns here, before
        		// myHandler.sendMessage.
        		return;
        	}
        	
        	//获取列表
        	JSONArray jsonArray = jsonResult.getJSONArray("list");
        	JSONObject jsonItem = null;
        	UserNeighborhoodMessageListObject objItem = null;
        	
        	for(int i = 0; i < jsonArray.length(); i++){
        		jsonItem = jsonArray.optJSONObject(i);
        		objItem = new UserNeighborhoodMessageListObject();
        		
        		objItem.cNickname = CommonUtil.getJsonString("nickname", jsonItem);	//当前用户的昵称  
        		objItem.cUid = CommonUtil.getJsonString("uid", jsonItem);			//uid  
        		objItem.cHead = CommonUtil.getJsonString("head", jsonItem);			//当前用户的头像  
        		objItem.cId = CommonUtil.getJsonString("id", jsonItem);				//消息唯一id  
        		objItem.cContent = CommonUtil.getJsonString("content", jsonItem);	//内容  
        		objItem.cStart_time = CommonUtil.getJsonString("start_time", jsonItem);	//发送的时间  
        		// early_time and late_time are read from the top-level result, not from the item,
        		// so every object in one response carries the same pair.
        		objItem.cEarly_time = CommonUtil.getJsonString("early_time", jsonResult);	//最早时间   
        		objItem.cLate_time = CommonUtil.getJsonString("late_time", jsonResult);		//最晚时间  
        		
        		// uid is trimmed and converted by Common.objectToInteger before the comparison in
        		// setIsSend.
        		objItem.isSend = setIsSend(Common.objectToInteger(objItem.cUid.trim()));			// 是否是用户发送 判断是左边还是右边
        		
        		mList.add(objItem);
        	}
        	
        	//是否显示
        	msg.arg1 = CommonUtil.getJsonInt("isnext", jsonResult);
        	msg.obj = mList;
        	msg.what = 1;
        } catch(Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = R.string.Common_Net_RequestTimeoutError; 
        }
        
        myHandler.sendMessage(msg);
	}
	
	/**
	 * 消息是否是自己发的
	 * @param cUid  列表返回表中的UID
	 * @return
	 */
	private boolean setIsSend(int cUid) {
		
		// Plain int equality: with mUserId 42, a converted uid of 42 returns true and any other
		// value returns false. If mUserId was never set it stays 0 and matches only a uid of 0.
		if(mUserId == cUid){
			return true;
		} else {
			return false;
		}
	}

	private String getJsonUrl(){
		
		StringBuffer sb = new StringBuffer();
		
		// 域名信息
		sb.append("http://www.neighborhood-api.example");
		//API接口 发件箱 - 列表
		sb.append("/api.php?h=api_message/ajax_list");
		
		// uid_send is sent with the default 0 as well; only negative values omit it.
		if(mUid_send >= 0){
			sb.append("&uid_send=");
			sb.append(mUid_send);
		}
		
		if(!CommonUtil.isNull(mLoginkey)){
			try {
				String strKey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(strKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Both time bounds are URL-encoded because the Y-m-d H:i:s format contains a space and
		// colons.
		if(!CommonUtil.isNull(mLate_time)){
			try {
				String strLate = URLEncoder.encode(mLate_time, "UTF-8");
				sb.append("&late_time=");
				sb.append(strLate);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(!CommonUtil.isNull(mEarly_time)){
			try {
				String strEarly = URLEncoder.encode(mEarly_time, "UTF-8");
				sb.append("&early_time=");
				sb.append(strEarly);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// mCount defaults to 5 and is sent only when positive; 0 or less leaves count out of the
		// URL.
		if(mCount > 0){
			sb.append("&count=");
			sb.append(mCount);
		}
		
		// 版本号 
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		// 客户端名称
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return sb.toString();
	}
}
