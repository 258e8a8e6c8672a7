/*
 * Sends a GET with handler api_user/exchange and the login key, score and num from the public
 * fields. It reads rock_num and score from the "list" object of the reply. On success it posts
 * what=1 with rock_num in arg1 and score in obj. Any exception gives what=0 with a string resource
 * id, and a reply that checkError flags sends no message from here.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

public class UserExchangeRunnable extends BaseRunnable implements Runnable{
	
	private static final String mTag = "UserExchangeRunnable";

	public String mLoginKey;

	public String mNum;

	public String mScore;

	public UserExchangeRunnable(IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;
	}
	
	@Override
	public void run() {

		String url = "http://api.host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user/exchange"
				+ ManageData.mConfigObject.VERSION_CODE
				+ ManageData.mConfigObject.CLIENT_NAME;

		// Each value is appended raw; null fields are left out of the query.
		if (mLoginKey != null) {
			url += "&loginkey=" + mLoginKey;
		}

		if (mScore != null) {
			url += "&score=" + mScore;
		}
		if (mNum != null) {
			url += "&num=" + mNum;
		}
		Message msg = new Message();
		try {
			// only the path is logged; the query holds the secret and login key
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url.split("\\?")[0]);

			String content = HttpUrl.Accept(url, url, mRequestTime, null);

			JSONObject str = new JSONObject(content);
			if (checkError(str))
				return;


			// getJSONObject throws when "list" is missing or not an object, and that lands in the
			// catch as the timeout message.
			JSONObject itemJson = str.getJSONObject("list");
			// arg1 carries rock_num as an int, while obj carries score as a String.
			msg.arg1 = CommonUtil.getJsonInt("rock_num", itemJson);
			msg.obj = CommonUtil.getJsonString("score", itemJson);
			msg.what = 1;
		} catch (Exception e) {

			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url.split("\\?")[0]);

			msg.what = 0;

			msg.obj = R.string.Common_Net_RequestTimeoutError;

		}

		myHandler.sendMessage(msg);
		
	}

}
