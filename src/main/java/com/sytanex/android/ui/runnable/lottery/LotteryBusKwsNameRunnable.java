package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

// 获取客服名称
public class LotteryBusKwsNameRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "LotteryBusKwsNameRunnable";
	
	public String mId;
	public String mAreaId;
	public LotteryBusKwsNameRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mId = null;
		mAreaId = null;
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String str = "http://www.app-server.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h="
				+ "api_business_prize/bind_info"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;
		if(!CommonUtil.isNull(mId)) str += "&kwsid=" + URLEncoder.encode(mId);
		if(!CommonUtil.isNull(mAreaId)) str += "&areaid=" + URLEncoder.encode(mAreaId);
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
		Message msg = new Message();
		try {
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;
			JSONObject jsonObj = obj.optJSONObject("list");
			msg.what = 1;
			msg.obj = CommonUtil.getJsonString("linkman", jsonObj);
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);

	}
}
