/*
 * Fetches one page of the user's prize entries from the API and hands them to the UI through
 * myHandler. Callers fill the public request fields first. run then builds a GET URL from them in
 * getJsonUrl, downloads and parses the JSON, and maps each entry of list into a
 * UserLotterypondObject. It posts a Message with what=1, the list in obj and page_count in arg1,
 * or with what=0 and a string resource id when anything throws.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserLotterypondObject;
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

public class UserLotterypondRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserLotterypondRunnable";

	// 请求参数
	public String mLoginkey;		// 登录参数（操作加密处理串）
	/**
	 * -1 is the "all" default. getJsonUrl sends state only when it is 0 or more, and setIsUsed
	 * maps every value other than 1 to false.
	 */
	public int mState = -1;				// 是否查询已用 0 未使用 1使用 默认是查询所有
	/**
	 * Both coordinates default to 0.0f and are sent whenever they are 0 or more. An unset position
	 * is therefore sent as 0.0, and a negative coordinate is left out of the URL.
	 */
	public float mCoord_x;			//当前经度 (选填)
	public float mCoord_y;			//当前纬度
	public int mPage = 1;			// 当前页数 (选填)
	public int mPageSize = 10;		// 每页条数 (选填)

	/**
	 * Reused across runs: it is cleared at the start of run and handed by reference as msg.obj, so
	 * the receiver's list is emptied by the next run.
	 */
	private List<UserLotterypondObject> mList = new ArrayList<UserLotterypondObject>();
	
	// 构造函数
	public UserLotterypondRunnable(IRefreshUIContainer irc) {
		this.mIRefreshUIContainer = irc;
	}

	@Override
	public void run() {
		
		// 获取数据的接口地址
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);

		Message msg = new Message();
		CommonUtil.listClear(mList);
		
		try{
			// 获取返回数据
			String webcontent = HttpUrl.Accept(url, url, mRequestTime, null);
			
			// Json数据处理
			JSONObject jsonResult = new JSONObject(webcontent);
			
			// 接口错误处理
			if(checkError(jsonResult)){
				// When checkError reports an API error, run returns here and never reaches
				// myHandler.sendMessage below.
				return;
			}
			
			// 获取列表
			JSONArray jsonArray = jsonResult.optJSONArray("list");
			// 获取列表长度
			int int_result = jsonArray.length();
			JSONObject jsonItem = null;
			UserLotterypondObject objItem = null;
			
			// 列表循环处理
			for(int i=0; i<int_result; i++) {					
				// json数据获取
				jsonItem = jsonArray.optJSONObject(i);
				objItem = new UserLotterypondObject();
				
				objItem.cAddress = CommonUtil.getJsonString("address", jsonItem);		// 地址  
				objItem.cDeal_time = CommonUtil.getJsonString("deal_time", jsonItem);	// 兑换成功时间  
				objItem.cDistance = CommonUtil.getJsonString("distance", jsonItem);		// 距离  
				objItem.cEnd_time = CommonUtil.getJsonString("end_time", jsonItem);		// 过期时间  
				objItem.cId = CommonUtil.getJsonString("id", jsonItem);					// 福寿牌编号  
				objItem.cImg = CommonUtil.getJsonString("img", jsonItem);				// 图片  
				objItem.cNow_time = CommonUtil.getJsonString("now_time", jsonItem);		// 现在时间  
				objItem.cPass = CommonUtil.getJsonString("pass", jsonItem);				// 密码  
				objItem.cPid = CommonUtil.getJsonString("pid", jsonItem);				// 福寿牌id  
				objItem.cPrice = CommonUtil.getJsonString("price", jsonItem);			// 价格  
				objItem.cDiscount = CommonUtil.getJsonString("discount", jsonItem);		// 浮动金额  
				objItem.cThumb = CommonUtil.getJsonString("thumb", jsonItem);			// Thumb  
				objItem.cTitle = CommonUtil.getJsonString("title", jsonItem);			// Title  
				objItem.cType = CommonUtil.getJsonString("type", jsonItem);				// 类型 （1体验券 2抵用券 3 多功能）  
				// Taken from the request filter, not from the item. With mState 1 every item is
				// marked used; with 0 or the -1 default every item is marked unused.
				objItem.isUsed = setIsUsed();				// 是否使用

				mList.add(objItem);
			}
			
			// 总页数
			int int_recordCount = CommonUtil.getJsonInt("page_count", jsonResult);
			
			// arg1 carries page_count, read from the top-level object rather than from an item.
			msg.arg1 = int_recordCount;
			msg.obj = mList;
			
			msg.what = 1;
		}catch(Exception e){
			// Any failure ends here and is reported with the timeout message: network, JSON
			// parsing or a missing list.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}

	/**
	 * Example: mState 1 gives true; mState 0, -1 or 5 give false.
	 */
	private boolean setIsUsed() {
		if(0 == mState){	
			return false;
		} else if(1 == mState) {
			return true;
		} 
		
		return false;
	}
	
	private String getJsonUrl(){
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("http://www.neighborhood-api.example");
		sb.append("/api.php?h=api_user_prize/list");
		
		// 经度 
		if(0.0f <= mCoord_x){
			sb.append("&coord_x=");
			sb.append(mCoord_x);
		}
		
		// 纬度
		if(0.0f <= mCoord_y){
			sb.append("&coord_y=");
			sb.append(mCoord_y);
		}
		
		// The login key is URL-encoded as UTF-8. If encoding fails, the parameter is simply left
		// out.
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String strKey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				sb.append("&loginkey=");
				sb.append(strKey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// 状态
		if(0 <= mState){
			sb.append("&state=");
			sb.append(mState);
		}
		
		// 每页多少条 
		if(0 < mPageSize){
			sb.append("&pagesize=");
			sb.append(mPageSize);
		}
		
		// 当前页数
		if(0 < mPage){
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
