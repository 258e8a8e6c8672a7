/*
 * Requests one page of adverts and posts the parsed result to the UI. Callers set the paging and
 * filter fields, and getJsonUrl adds each one only when it is above 0. run fetches and parses the
 * reply into a LotteryOffLogObject and sends it with the page count in arg1 and what 1. When
 * anything throws, it sends what 0 with the timeout error string id.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOffLogObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告列表
 */
public class LotteryOffLogRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "LotteryOffLogRunnable";
	public int mPage=1;
	public int mPageSize=10;
	/**
	 * The cid, posi and city filters default to -1, so they are omitted from the query until set
	 * to a positive value.
	 */
	public int mCid = -1;
	public int mPosi = -1;
	public int mCity=-1;
	
	public LotteryOffLogRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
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
			// One object is created before the loop. With an empty list it is sent with its
			// initial field values.
			LotteryOffLogObject lObject= new LotteryOffLogObject();
			int lCount=js.length();
			JSONObject lJb;
			for(int i=0;i<lCount;i++){
				lJb = js.optJSONObject(i);
				lObject.cId = CommonUtil.getJsonString("id", lJb);
				lObject.cTitle = CommonUtil.getJsonString("title", lJb);
				lObject.cUrl = CommonUtil.getJsonString("url", lJb);
				lObject.cImg=CommonUtil.getJsonString("img", lJb);
			}
			// arg1 holds page_count from the top level of the reply, not from a list entry.
			msg.arg1=CommonUtil.getJsonInt("page_count", jb);
			msg.what = 1;
			// 把对象传过去
			msg.obj = lObject;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, addr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 给handler发消息通知它
		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer addr = new StringBuffer();
		addr.append("http://www.lottery-api.example");
		addr.append("/api.php?h=api_advert/list");
		if (mCid > 0) {
			addr.append("&cid=");
			addr.append(mCid);
		}
		if (mCity > 0) {
			addr.append("&city=");
			addr.append(mCity);
		}
		if (mPosi > 0) {
			addr.append("&posi=");
			addr.append(mPosi);
		}
		// Page size 10 and page 1 are sent by default. Setting either to 0 or below drops that
		// parameter from the query.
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
