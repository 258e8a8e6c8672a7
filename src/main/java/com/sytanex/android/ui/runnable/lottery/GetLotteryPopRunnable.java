package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.PopConfigResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class GetLotteryPopRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "GetPopRunnable";
	public String mLoginkey;
	private PopConfigResultObject mPopConfigResultObject;

	public GetLotteryPopRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String str = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
		Message msg = new Message();
		mPopConfigResultObject = null;
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			JSONObject itemJson = obj.optJSONObject("list");
			PopConfigResultObject item = new PopConfigResultObject();
			item.sRock_num = CommonUtil.getJsonString("rock_num", itemJson);
			item.sScore_to_lottery = CommonUtil.getJsonString(
					"score_to_lottery", itemJson);
			mPopConfigResultObject = item;
			msg.obj = mPopConfigResultObject;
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
		sb.append("http://www.app-server.example");
		sb.append("/api.php?h=api/config");
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),
						"UTF-8");
				sb.append("&loginkey=").append(loginkey);
				sb.append(ManageData.mConfigObject.VERSION_CODE);
				sb.append(ManageData.mConfigObject.CLIENT_NAME);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

}
