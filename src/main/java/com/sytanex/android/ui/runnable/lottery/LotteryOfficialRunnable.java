/*
 * Loads a page of official lottery draws and posts them to the UI. getJsonUrl builds the list
 * request with paging parameters. run clears mList, fetches and parses each entry into a
 * LotteryOfficialObject, and sends the list and page count to myHandler with what 1. On any
 * exception it sends what 0 with the timeout error string id.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方夺宝列表
 */
public class LotteryOfficialRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "LotteryOfficialRunnable";

	public int mPage=1;
	/**
	 * The default page size is 1, so pagesize=1 is requested unless a caller changes it.
	 */
	public int mPageSize=1;
	/**
	 * The same list instance is cleared at the start of each run and sent as msg.obj, so the
	 * handler receives this field rather than a copy.
	 */
	List<LotteryOfficialObject> mList = new ArrayList<LotteryOfficialObject>();
	
	public LotteryOfficialRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		CommonUtil.listClear(mList);
		String addr;

		// =====4. 构造json请求地址=====//
		addr = getJsonUrl();
		// =====5. 构造请求处理=====//
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, addr);
		Message msg = new Message();
		String data;
		try {
			data = HttpUrl.Accept(addr, addr, mRequestTime, null);
			JSONObject jb = new JSONObject(data);
			if(checkError(jb)){
				return;
			}
			JSONArray js = jb.optJSONArray("list");
			
			int lCount=js.length();
			JSONObject lJb;
			LotteryOfficialObject lObject;
			for(int i=0;i<lCount;i++){
				lJb = js.optJSONObject(i);
				lObject= new LotteryOfficialObject();
				lObject.cId = CommonUtil.getJsonString("id", lJb);
				lObject.cTitle=CommonUtil.getJsonString("title", lJb);
				lObject.cPrice=CommonUtil.getJsonString("price", lJb);
				lObject.cStart_time=CommonUtil.getJsonString("start_time", lJb);
				lObject.cEnd_time=CommonUtil.getJsonString("end_time", lJb);
				lObject.cNum=CommonUtil.getJsonString("num", lJb);
				lObject.cImg=CommonUtil.getJsonString("img", lJb);
				// Unlike the other fields, thumb is read with getJSONArray, which throws when the
				// key is missing or is not an array. That turns the whole page into the error
				// message. The array is kept as its JSON text, for example ["a.jpg","b.jpg"].
				lObject.cThumb=lJb.getJSONArray("thumb").toString();
				lObject.cRightno=CommonUtil.getJsonString("rightno", lJb);
				lObject.cIntro=CommonUtil.getJsonString("intro", lJb);
				lObject.cNow=CommonUtil.getJsonString("now", lJb);
				mList.add(lObject);
			}
			
			// arg1 holds page_count from the top level of the reply. what 1 marks success for the
			// handler.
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

	/**
	 * Each paging parameter is added only when it is above 0, and the config suffix values are
	 * appended last.
	 */
	private String getJsonUrl() {
		StringBuffer addr = new StringBuffer();
		addr.append("http://www.lottery-api.example");
		addr.append("/api.php?h=api_lottery/list");
		if (mPageSize > 0) {
			addr.append("&pagesize=");
			addr.append(mPageSize);
		}
		if (mPage > 0) {
			addr.append("&page=");
			addr.append(mPage);
		}
		addr.append(ManageData.mConfigObject.VERSION_CODE);
		addr.append(ManageData.mConfigObject.CLIENT_NAME);
		return addr.toString();
	}
}
