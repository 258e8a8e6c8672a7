package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessKwsObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取客服列表
public class LotteryBusinessKwsRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "LotteryBusinessKwsRunnable";
	public String mCityid;
	public int mPageSize;
	public int mPage;
	
	private List<LotteryBusinessKwsObject> mList;

	public LotteryBusinessKwsRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mList = new ArrayList<LotteryBusinessKwsObject>();
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String str = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
		Message msg = new Message();
		CommonUtil.listClear(mList);
		try {
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;
			JSONArray itemArray = obj.optJSONArray("list");
			int size = itemArray.length();
			for (int i = 0; i < size; i++) {
				JSONObject itemJson = itemArray.optJSONObject(i);
				LotteryBusinessKwsObject item = new LotteryBusinessKwsObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sName = CommonUtil.getJsonString("name", itemJson);
				item.sOwner = CommonUtil.getJsonString("owner", itemJson);
				mList.add(item);
			}
			
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);

	}

	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.app-server.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=");
		sb.append("api_business_prize/keyword_list");
		if(!CommonUtil.isNull(mCityid)){
			sb.append("&cityid=");
			sb.append(mCityid);
		}
		if(mPageSize > 0){
			sb.append("&pagesize=");
			sb.append(mPageSize);
		}
		if(mPage > 0){
			sb.append("&page=");
			sb.append(mPage);
		}
		
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}

}
