/*
 * Lists neighborhood posts for the user or closes one post, depending on mOperatype, and reports
 * to the UI through myHandler. run dispatches to getList for 1 and to delete for 2; any other
 * value does nothing and sends no message. getList builds a filtered GET URL with getJsonUrl and
 * parses list into NeighborhoodResultObject items with their image arrays. It sends what=1 with
 * the list in obj and page_count in arg1. delete calls a separate endpoint with the post id and
 * sends the server's list field as a String in obj. Both paths send what=0 with a string resource
 * id on any exception.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;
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

public class UserNewsRunnable extends BaseRunnable implements Runnable{
	
	private static final String mTag = "UserNewsRunnable";
	
	// 请求参数
		public int mCatid = -1;
		public int mCid = -1;
		public String mLoginkey ;
		public int mConcern = -1;
		public int mType = -1;
		public int mRight = -1;
		public int mSupply = -1;
		public int mTime_con = -1;
		public int mPage = 1;
		public int mPageSize = 10;
		/**
		 * Post id for delete. It is added to the delete URL only when greater than 0, so the
		 * default 0 sends no id.
		 */
		public int mId;
		public int mOperatype = 1;    //操作状态，1为获取列表操作，2为删除操作，默认为获取列表
		
			
		private List<NeighborhoodResultObject> mList = new ArrayList<NeighborhoodResultObject>();
		
		// 构造函数
		public UserNewsRunnable(IRefreshUIContainer irc) {
			this.mIRefreshUIContainer = irc;
		}
		
		@Override
		public void run() {
			switch ( mOperatype){
			case 1:getList();break;
			case 2:delete();break;
			}
			
		}
		//删除
		public void delete() {
			// This URL is built by concatenation, separately from getJsonUrl. No filter, paging,
			// version or client parameters are added to it.
			String url = "http://www.neighborhood-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_linli/close";
			if(mId > 0)
				url+="&id="+mId;
			// Here the key is checked with CommonUtil.strIsNull, while getJsonUrl checks for null
			// and empty directly; both URL-encode it as UTF-8.
			if(!CommonUtil.strIsNull(mLoginkey)) {
				try {
					url+="&loginkey="+URLEncoder.encode(mLoginkey, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
				
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			
			Message msg = new Message();

			try {
				String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);				
				JSONObject jsonResult = new JSONObject(webcontent);
				if(checkError(jsonResult)){
					// On an API error delete returns before sendMessage, so no message is sent
					// from this method.
					return;
				}
				
				// On success obj holds the list field read as a String, not a List. The receiver
				// of a delete result therefore gets a different obj type than for getList.
				msg.obj =CommonUtil.getJsonString("list", jsonResult);
				msg.what = 1;
				
			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
	            msg.what = 0;
	            msg.obj = R.string.Common_Net_RequestTimeoutError; 
			}			
			myHandler.sendMessage(msg);		        				
		}
		
		
		//获取数据列表
		private void getList(){
			
			String url = getJsonUrl();
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			
			Message msg = new Message();
			CommonUtil.listClear(mList);
			try {
				String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);
				JSONObject jsonResult = new JSONObject(webcontent);

				if(checkError(jsonResult)){
	    			// When checkError reports an API error, getList returns here and sends no
	    			// message.
	    			return;
	    		}
				JSONArray jsonArray = jsonResult.optJSONArray("list");
				JSONObject jsonItem = null;
				// Default image array shared by every item that has no images: each such item
				// points at the same one-element array holding an empty string.
				String[] strArray = { "" };
				NeighborhoodResultObject objItem = null;
				int int_result = jsonArray.length();
				
				for (int i=0; i<int_result; i++){
					jsonItem = jsonArray.optJSONObject(i);
					objItem = new NeighborhoodResultObject();
					
					objItem.sAddress = CommonUtil.getJsonString("address", jsonItem);
					objItem.sContent = CommonUtil.getJsonString("content", jsonItem);
					objItem.sEnd_time = CommonUtil.getJsonString("end_time", jsonItem);
					objItem.sHead = CommonUtil.getJsonString("head", jsonItem);
					objItem.sId = CommonUtil.getJsonString("id", jsonItem);
					objItem.sNickname = CommonUtil.getJsonString("nickname", jsonItem);
					objItem.sPhone = CommonUtil.getJsonString("phone", jsonItem);
					objItem.sReply = CommonUtil.getJsonString("reply", jsonItem);
					objItem.sTime = CommonUtil.getJsonString("time", jsonItem);
					objItem.sTitle = CommonUtil.getJsonString("title", jsonItem);
					objItem.sType_title = CommonUtil.getJsonString("type_title", jsonItem);
					objItem.sView = CommonUtil.getJsonString("view", jsonItem);
				
					
					objItem.sImg = strArray;
					
					// img counts as absent only when it equals the empty string; any other value
					// must be a JSON array. A missing key or a non-array value throws and fails
					// the whole page into the catch block.
					if(!"".equals(jsonItem.get("img")))
		        	{
			        	// 图片
		        		JSONArray arrImg = jsonItem.getJSONArray("img");
		        		int imgCount = arrImg.length();
						objItem.sImg = new String[imgCount];    //新建数组
						for (int j = 0; j < imgCount; j++) {  
							// Each element is stored through toString, so numbers or nested
							// objects become their text form.
							objItem.sImg[j] = arrImg.get(j).toString();
						}
		        	}
					// sConcern copies the request filter rather than a per-item value, so every
					// item in one page shares it.
					objItem.sConcern = mConcern;
					mList.add(objItem);
					
				}
				
				// 总页数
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
		
		
		private String getJsonUrl(){
			
			StringBuffer sb = new StringBuffer();
			
			// 服务器地址
			sb.append("http://www.neighborhood-api.example");
			
			// 获取列表接口
			sb.append("/api.php?h=api_linli/list");
			
			// 分类
			if(Common.objectToInteger(Integer.valueOf(mCatid)).intValue() >= 0){
				sb.append("&catid=");
				sb.append(mCatid);
			}
			
			// 社区
			if(Common.objectToInteger(Integer.valueOf(mCid)).intValue() >= 0){
				sb.append("&cid=");
				sb.append(mCid);
			}
			
			if (mLoginkey != null && !"".equals(mLoginkey)) {
				try {
					String strKey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
					sb.append("&loginkey=");
					sb.append(strKey);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			// 关注的人的bbs，
			if(mConcern >= 0){
				sb.append("&concern=");
				sb.append(mConcern);
			}
			
			// 类别 二手交易时 0 邻居求租 1 邻居出租
			if(mType >= 0){
				sb.append("&type=");
				sb.append(mType);
			}
			
			// 确权
			if(mRight >= 0){
				sb.append("&right=");
				sb.append(mRight);
			}
			
			// 供求信息时三个字段 ，buy=0;sell=1;swise=2
			if(mSupply >= 0){
				sb.append("&supply=");
				sb.append(mSupply);
			}
			
			//时间按照从前到后 0 从后到前 1
			if(mTime_con >= 0){
				sb.append("&time_con=");
				sb.append(mTime_con);
			}
			
			// 每页多少条 
			if(mPageSize > 0){
				sb.append("&pagesize=");
				sb.append(mPageSize);
			}
			
			// 当前页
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
