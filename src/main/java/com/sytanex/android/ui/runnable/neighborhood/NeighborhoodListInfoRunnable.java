/*
 * Loads the detail record of one neighborhood post by id and passes it to the UI as a
 * NeighborhoodListInfoResultObject. run fetches the URL from getJsonUrl and maps the fields of the
 * "list" object onto the result. This includes two boolean flags and an image array. It then sends
 * what 1 with the result, or what 0 with the timeout string resource id when any step throws.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodListInfoResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeighborhoodListInfoRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NeighborhoodListInfoRunnable";

	/** 用户登陆密钥 */
	public String mLoginkey;

	/** 邻里详细页面ID */
	public String mId = "-1";		


	/** 带参构造函数*/
	public NeighborhoodListInfoRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String url = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
		Message msg = new Message();

		// This is the fallback image array: a single empty string, used when the server sends
		// "img" as an empty string.
		String []arrTemp = {""};

		/**
		 * 处理接收到的数据
		 * NeighborhoodListInfoResultObject是用来存储邻里的一个结构体
		 */
		try {
			String resultConnect = HttpUrl.Accept(url, url, mRequestTime, null);

			JSONObject resultJSONObject =  new JSONObject(resultConnect);
			if(checkError(resultJSONObject)){
				return;
			}
			// optJSONObject returns null when "list" is missing. The jsonObj.get("img") call below
			// then throws, so a missing "list" ends in the failure message.
			JSONObject jsonObj = resultJSONObject.optJSONObject("list");

			NeighborhoodListInfoResultObject mobj = new NeighborhoodListInfoResultObject();


			mobj.sTitle = CommonUtil.getJsonString("title", jsonObj);
			mobj.sUid = CommonUtil.getJsonString("uid", jsonObj);
			mobj.sContent = CommonUtil.getJsonString("content", jsonObj);
			mobj.sNickname = CommonUtil.getJsonString("nickname", jsonObj);

			mobj.sReply = CommonUtil.getJsonString("reply", jsonObj);
			mobj.sTime = CommonUtil.getJsonString("time", jsonObj);
			mobj.sView = CommonUtil.getJsonString("view", jsonObj);
			mobj.sPhone = CommonUtil.getJsonString("phone", jsonObj);
			mobj.sAddress = CommonUtil.getJsonString("address", jsonObj);
			mobj.sPraise = CommonUtil.getJsonString("praise", jsonObj);
			mobj.sPrice = CommonUtil.getJsonString("price", jsonObj);

			// is_concern and is_praise are read as booleans. All the other fields are copied as
			// strings.
			mobj.sIs_concern = CommonUtil.getJsonBoolean("is_concern", jsonObj);
			mobj.sIs_praise = CommonUtil.getJsonBoolean("is_praise", jsonObj);

			mobj.sHead = CommonUtil.getJsonString("head", jsonObj);
			mobj.sImg = arrTemp;
			// img为空字符串时表示没有图片，否则为图片数组
			if(!"".equals(jsonObj.get("img"))){
				JSONArray jArray = jsonObj.getJSONArray("img");
				int d = jArray.length();
				mobj.sImg = new String [d];
				for(int j=0;j< d; j ++){
					mobj.sImg[j] = jArray.get(j).toString();
				}
			}


			/** Message内的参数设置 */
			msg.obj = mobj;
			msg.what = 1;

		} catch (Exception e) {
			// All failures are reported with the same timeout string, including parse errors and a
			// missing "img".
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/** JSON接口URL参数拼接 */
	private String getJsonUrl(){
		StringBuffer jsonUrl = new StringBuffer();
		jsonUrl.append("http://www.community-app.example");
		jsonUrl.append("/api.php?h=api_linli/info");

		if ((mLoginkey != null) && (!"".equals(mLoginkey))) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),"UTF-8");

				jsonUrl.append("&loginkey=");
				jsonUrl.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The default mId "-1" leaves out the id parameter. Any value that converts to 0 or higher
		// is appended as the original text.
		if (Common.objectToInteger(mId) >= 0) {
			jsonUrl.append("&id=");
			jsonUrl.append(mId);
		}

		jsonUrl.append(ManageData.mConfigObject.VERSION_CODE);
		jsonUrl.append(ManageData.mConfigObject.CLIENT_NAME);
		return jsonUrl.toString();
	}
}
