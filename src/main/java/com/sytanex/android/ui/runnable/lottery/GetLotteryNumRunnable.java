package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

//获取用户抽奖机会信息
public class GetLotteryNumRunnable extends BaseRunnable implements Runnable{
	private String Rock_num;		//摇一摇次数
	private int Get_num;			//当天可摇次数
	private static final String mTag = "GetLotteryNumRunnable";
	public String mLoginkey;
	
	public GetLotteryNumRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String str = getJsonUrl();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
			String content = HttpUrl.Accept(str, str,mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj)) {
				return;
			}
				JSONObject itemJson = obj.optJSONObject("list");
				Rock_num = CommonUtil.getJsonString("rock_num", itemJson);
				Get_num = CommonUtil.getJsonInt("get_num", itemJson);
				msg.arg1 = Get_num;
				msg.obj = Rock_num;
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
		sb.append("/api.php?h=api_user/get_change");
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
