/*
 * Fetches a page of nearby business prize listings from the lottery API and hands it to the UI
 * through a Message. Callers set the public query fields and then run the object. run builds the
 * URL from every field that is set, downloads and parses the JSON, fills mList with one
 * LotteryBusinessObject per list entry, and posts the result to myHandler. A what of 1 carries the
 * list and the page count; a what of 0 carries a string resource id for the error text.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryBusinessRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "LotteryBusinessRunnable";
	public String mCoord_x = null;
	public String mCoord_y = null;
	public int mPage=1;
	public int mPageSize=10;
	public String mCity=null;
	public int mNew=0;
	public String mKey=null;
	public String mKeyId=null;
	public String mAreaId=null;
	public String mLoginKey=null;
	public String mIsVisit=null;
	/**
	 * Reused across runs: it is passed to CommonUtil.listClear at the start of each run, and the
	 * same instance is sent as msg.obj, so a handler still holding an earlier result shares it
	 * with the next fetch.
	 */
	List<LotteryBusinessObject> mList = new ArrayList<LotteryBusinessObject>();
	public String mType;
	public LotteryBusinessRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		CommonUtil.listClear(mList);
		String addr;

		// The VERSION_CODE and CLIENT_NAME config values are appended as they are, straight after
		// the h parameter, with no separator added here.
		addr = "http://www.lottery-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&h=api_business_prize/near_prize"	+
				ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME ;
		// Coordinates are sent as a pair when either one is set. If only one is set, string
		// concatenation writes the other as the text null.
		if(!CommonUtil.isNull(mCoord_x) || !CommonUtil.isNull(mCoord_y)){
			addr+="&coord_x="+mCoord_x+"&coord_y="+mCoord_y;
		}
		if(!CommonUtil.isNull(mCity)){
			// The one-argument URLEncoder.encode uses the platform default charset.
			addr+="&city="+URLEncoder.encode(mCity);
		}
		if(!CommonUtil.isNull(mKey)){
			addr+="&kws="+URLEncoder.encode(mKey);
		}
		if(!CommonUtil.isNull(mKeyId)){
			addr+="&kwsid="+URLEncoder.encode(mKeyId);
		}
		
		if(!CommonUtil.isNull(mAreaId)){
			addr+="&areaid="+URLEncoder.encode(mAreaId);
		}
		
		if(!CommonUtil.isNull(mType)){
			addr+="&type="+mType;
		}
		
		if(!CommonUtil.isNull(mLoginKey)){
			addr+="&loginkey="+URLEncoder.encode(mLoginKey);
		}
		if(!CommonUtil.isNull(mIsVisit)){
			addr+="&is_visit="+mIsVisit;
		}
		// mNew starts at 0, so new=0 is sent unless a caller sets a negative value to leave it
		// out.
		if(mNew>=0){
			addr+="&new="+mNew;
		}
		addr+="&page="+mPage+"&pagesize="+mPageSize;
		// =====5. 构造请求处理=====//
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, addr);
		Message msg = new Message();
		String data;
		try {
			// Any failure from here on is caught below and reported as the timeout error,
			// including a missing list array, because calling length on the null that optJSONArray
			// returns throws.
			data = HttpUrl.Accept(addr, addr, mRequestTime, null);
			JSONObject jb = new JSONObject(data);
			if(checkError(jb)){
				return;
			}
			JSONArray js = jb.optJSONArray("list");
			int lCount=js.length();
			JSONObject lJb;
			LotteryBusinessObject lObject;
			for(int i=0;i<lCount;i++){
				lJb = js.optJSONObject(i);
				lObject= new LotteryBusinessObject();
				lObject.cId = CommonUtil.getJsonString("id", lJb);
				lObject.cImg=CommonUtil.getJsonString("img", lJb);
				lObject.cNum=CommonUtil.getJsonString("num", lJb);
				lObject.cPrice=CommonUtil.getJsonString("price", lJb);
				lObject.cDiscount=CommonUtil.getJsonString("discount", lJb);
				lObject.cAddress=CommonUtil.getJsonString("address", lJb);
				lObject.cDis=CommonUtil.getJsonString("dis", lJb);
				lObject.cTitle=CommonUtil.getJsonString("title", lJb);
				lObject.cType=CommonUtil.getJsonString("type", lJb);
				lObject.cJoin_num=CommonUtil.getJsonString("join_num", lJb);
				mList.add(lObject);
			}
			
			// arg1 carries the page_count value from the top-level response object, beside the
			// list.
			msg.arg1=CommonUtil.getJsonInt("page_count", jb);
			msg.what = 1;
			// 把对象传过去
			msg.obj = mList;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, addr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 给handler发消息通知它
		myHandler.sendMessage(msg);
	}	
}
