/*
 * Loads the current user's submitted lottery numbers for one draw and posts them to the UI.
 * getJsonUrl builds the record request from mLoginkey and mLid. run fetches and parses the reply
 * into LotteryOfficialNumObject entries holding number and time, then sends them to myHandler with
 * what 1, or with what 0 and an error string id on any exception.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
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

/**
 * 我的夺宝号码
 */
public class LotteryNumRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "LotteryNumRunnable";
	/**
	 * -1 marks the draw id as unset. getJsonUrl sends lid only when it is above 0, so 0 is also
	 * left out.
	 */
	public int mLid = -1;
	private List<LotteryOfficialNumObject> mLotteryNumObjects;
	public String mLoginkey;
	
	public LotteryNumRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
		mLotteryNumObjects = new ArrayList<LotteryOfficialNumObject>();
	}

	public void run() {
		String addr;

		// =====4. 构造json请求地址=====//
		addr = getJsonUrl();
		// =====5. 构造请求处理=====//
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, addr);
		Message msg = new Message();
		String data;
		// The list is the same instance that is sent as msg.obj, so it is emptied before each
		// fetch rather than replaced.
		CommonUtil.listClear(mLotteryNumObjects);
		try {
			data = HttpUrl.Accept(addr, addr, mRequestTime, null);
			JSONObject jb = new JSONObject(data);
			if(checkError(jb)){
				return;
			}

			JSONArray js = jb.optJSONArray("list");
			int lCount=js.length();
			JSONObject lJb;
			LotteryOfficialNumObject lObject;
			for(int i=0;i<lCount;i++){
				lJb = js.optJSONObject(i);
				lObject= new LotteryOfficialNumObject();
				lObject.cNumber = CommonUtil.getJsonString("number", lJb);
				lObject.cTime=CommonUtil.getJsonString("time", lJb);
				mLotteryNumObjects.add(lObject);
			}
			msg.obj = mLotteryNumObjects;
			msg.what = 1;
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
		addr.append("/api.php?h=api_lottery/record");
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				// The Java platform always supports UTF-8, so the catch below only satisfies the
				// checked exception; if it did fire, the loginkey parameter would simply be
				// omitted.
				String loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				addr.append("&loginkey=");
				addr.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mLid > 0) {
			addr.append("&lid=");
			addr.append(mLid);
		}
		// The config suffix values go last, after all query parameters, and are appended verbatim.
		addr.append(ManageData.mConfigObject.VERSION_CODE);
		addr.append(ManageData.mConfigObject.CLIENT_NAME);
		return addr.toString();
	}

}
