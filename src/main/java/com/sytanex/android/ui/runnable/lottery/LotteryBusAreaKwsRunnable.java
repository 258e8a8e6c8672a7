package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusAreaKwsObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// 获取服务区域列表
public class LotteryBusAreaKwsRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "LotteryBusAreaKwsRunnable";
	public String sCityid;

	private ArrayList<LotteryBusAreaKwsObject> mList;

	public LotteryBusAreaKwsRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mList = new ArrayList<LotteryBusAreaKwsObject>();
		sCityid = "";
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
				LotteryBusAreaKwsObject item = new LotteryBusAreaKwsObject();
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sName = CommonUtil.getJsonString("area_name", itemJson);
				if ("1".equals(CommonUtil.getJsonString("isdef", itemJson))) {
					item.sIsdef = true;
				}
				mList.add(item);
			}
			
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
		sb.append("api_city/area");
		if(!CommonUtil.isNull(sCityid)){
			sb.append("&cityid=");
			sb.append(sCityid);
		}
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);

		return sb.toString();
	}
}
