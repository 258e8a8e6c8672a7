/*
 * Fetches a page of the user's neighbor list from the API and delivers it to the UI via myHandler.
 * run builds a GET URL from the public fields in getJsonUrl, then downloads and parses the JSON.
 * Each entry of list is mapped into a UserNeighborhoodObject, and run sends what=1 with the list
 * in obj and page_count in arg1. Any exception sends what=0 with a string resource id instead.
 * mList is cleared at the start of each run and passed by reference, so the receiver's list
 * changes on the next run.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNeighborhoodRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserNeighborhoodRunnable";
	//请求参数
		public int mUid_send;
		public String mLoginkey;
		public int mPage = 1;
		public int mPageSize = 10;
		/**
		 * Null by default. xid is sent only when CommonUtil.isNull returns false, and it is
		 * appended without URL encoding.
		 */
		public String mXid = null;
		private List<UserNeighborhoodObject> mList = new ArrayList<UserNeighborhoodObject>();
		//构造函数
		public UserNeighborhoodRunnable(IRefreshUIContainer irc) {
		    this.mIRefreshUIContainer = irc;
		   }

		@Override
		public void run() {
		  // 获取数据的接口地址
		  String url = getJsonUrl();
		  Message msg = new Message();
		  CommonUtil.listClear(mList);
		  try {
		    //获取返回数据
			  CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			  String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);
		   //转换数据格式
		   JSONObject jsonResult = new JSONObject(webcontent);    
		   if(checkError(jsonResult)){
		    // When checkError reports an API error, run returns before myHandler.sendMessage, so
		    // no message is sent from here.
		    return;
		   }
		   
		   //获取列表
		   JSONArray arrayList = jsonResult.getJSONArray("list");
		   int nCount = arrayList.length();
		   JSONObject nodeItem = null;
		   UserNeighborhoodObject nodeObject = null;
		   //列表循环处理
		   for (int i = 0; i < nCount; i++) {
		    //json数据获取
		    nodeItem = arrayList.optJSONObject(i);
		    nodeObject = new UserNeighborhoodObject();
		 
		    nodeObject.cNickname = CommonUtil.getJsonString("nickname", nodeItem);//用户昵称   
		    nodeObject.cUid = CommonUtil.getJsonString("uid", nodeItem);// user_id  
		    nodeObject.cHead = CommonUtil.getJsonString("head", nodeItem);		//用户头像  
		    // sex and age are read as ints through CommonUtil.getJsonInt, unlike the string fields
		    // around them.
		    nodeObject.cSex = CommonUtil.getJsonInt("sex", nodeItem);//用户性别   
		    nodeObject.cCname = CommonUtil.getJsonString("cname", nodeItem);// 当前小区  
		    nodeObject.cAge = CommonUtil.getJsonInt("age", nodeItem);//用户年龄  
		    nodeObject.cFlat = CommonUtil.getJsonString("flat", nodeItem);//楼号   
		    nodeObject.cFloor = CommonUtil.getJsonString("floor", nodeItem);//楼层   
		    nodeObject.cIdentity = CommonUtil.getJsonString("identity", nodeItem);	//用户卡片  
		    nodeObject.cLastLoginTime = CommonUtil.getJsonString("login_time", nodeItem); //最后登录时间
		    mList.add(nodeObject);
		   }
		   
		   // page_count comes from the top-level object, not from an item, and is passed in arg1.
		   int int_recordCount = CommonUtil.getJsonInt("page_count", jsonResult);
		   msg.arg1 = int_recordCount;
		   msg.obj = mList;
		   msg.what = 1;
		  } catch (Exception e) {
		    CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
		    msg.what = 0;
		    msg.obj = R.string.Common_Net_RequestTimeoutError; 
		  }
		  myHandler.sendMessage(msg);
		 }
		 
		//构建URL地址
		private String getJsonUrl(){
		  
		  StringBuffer sb = new StringBuffer();
		  //获取域名
		  sb.append("http://www.neighborhood-api.example");
		  
		  //API接口  
		  sb.append("/api.php?h=api_user/my_youlin");
		//using  UID
		  if(mUid_send >= 0){
		   sb.append("&uid_send=");
		   sb.append(mUid_send);
		  }
		  //using  LoginKey
		  if (mLoginkey != null && !"".equals(mLoginkey)) {
		   try {
		    String strKey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");    
		    sb.append("&loginkey=");
		    sb.append(strKey);
		   } catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		   }    
		  }
		  //using  XID
		  if(!CommonUtil.isNull(mXid)){
			   sb.append("&xid=");
			   sb.append(mXid);
			  }
		  
		  //using  Page Size
		  if(mPageSize > 0){
		   sb.append("&pagesize=");
		   sb.append(mPageSize);
		  }
		  
		  //using page
		  if(mPage > 0){
		   sb.append("&page=");
		   sb.append(mPage);
		  }
		  // 版本号 
		  sb.append(ManageData.mConfigObject.VERSION_CODE);
		  // 客户端名称
		  sb.append(ManageData.mConfigObject.CLIENT_NAME);
		  return sb.toString();

	}

}
