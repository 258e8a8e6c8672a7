/*
 * Fetches one convenience-service information record by id on a background thread and passes it to
 * the UI through myHandler. run builds the request URL with getJsonUrl and performs the HTTP call.
 * It then copies the fields of the JSON "list" object into one reused ConvenientListObject. It
 * posts a Message with what 1 and that object, or with what 0 and a timeout string resource when
 * any step throws. Callers set mLoginkey and mId before the runnable runs, because they are read
 * only while the URL is built.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ConvenientInfoShowRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "ConvenientInfoShowRunnable";

	/**
	 * Created once in the constructor and refilled on every run, so each success message carries
	 * this same instance.
	 */
	private ConvenientListObject mConvenientListObjects;// 获取信息实体
	public String mLoginkey;
	//信息页面id
	public String mId;
	public ConvenientInfoShowRunnable(IRefreshUIContainer irefreshUI) {

		mIRefreshUIContainer = irefreshUI;
		mConvenientListObjects = new ConvenientListObject();
	}

	@Override
	public void run() {

		String url = getJsonUrl();
		Message msg = new Message();
		// The URL is masked before logging so the login token does not appear in the log.
		CommonUtil.systemOutLog(LogType.sys, mTag, maskLoginKey(url));

		try {
			String jsonstr = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject jsonobj = new JSONObject(jsonstr);
			// When checkError reports an error, the method returns here and posts no message
			// itself.
			if (checkError(jsonobj)) {
				return;
			}

			JSONObject jobj = jsonobj.getJSONObject("list");
			mConvenientListObjects.sTitle = CommonUtil.getJsonString("title",
					jobj);
			mConvenientListObjects.sPhone = CommonUtil.getJsonString("phone",
					jobj);
			mConvenientListObjects.sImg = CommonUtil.getJsonString("logo", jobj);
			mConvenientListObjects.sAddress = CommonUtil.getJsonString(
					"address", jobj);
			mConvenientListObjects.sLinkMan = CommonUtil.getJsonString(
					"linkman", jobj);
			mConvenientListObjects.sOpenTime = CommonUtil.getJsonString(
					"opentime", jobj);
			mConvenientListObjects.sService = CommonUtil.getJsonString(
					"service", jobj);
			mConvenientListObjects.sCid = CommonUtil.getJsonString("cid", jobj);
			mConvenientListObjects.sInfo = CommonUtil.getJsonString("intro",
					jobj);
			mConvenientListObjects.sCatTitle = CommonUtil.getJsonString(
					"c_title", jobj);
			mConvenientListObjects.sServiceDistance = CommonUtil.getJsonString(
					"service_distance", jobj);
			mConvenientListObjects.sServicePrice = CommonUtil.getJsonString(
					"service_price", jobj);
			// The server's coord_x is stored as longitude and coord_y as latitude.
			mConvenientListObjects.sLongitude = CommonUtil.getJsonString(
					"coord_x", jobj);
			mConvenientListObjects.sLatitude = CommonUtil.getJsonString(
					"coord_y", jobj);
			mConvenientListObjects.sAccount = CommonUtil.getJsonString(
					"account", jobj);
			mConvenientListObjects.sIs_collect = CommonUtil.getJsonBoolean(
					"is_collect", jobj);
			msg.obj = mConvenientListObjects;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(LogType.w, mTag, maskLoginKey(url));
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	// 日志中隐藏登录令牌
	private static String maskLoginKey(String url) {
		// Replaces the value after each "loginkey=" up to the next & with ***. For example,
		// "...&loginkey=ab%2B1&id=5" is logged as "...&loginkey=***&id=5".
		return url.replaceAll("loginkey=[^&]*", "loginkey=***");
	}

	private String getJsonUrl() {

		StringBuffer sb = new StringBuffer();
		sb.append("http://www.community-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=");
		sb.append("api_inform/info&id=");
		if (!CommonUtil.isNull(mLoginkey)) {
			// 先编码成UTF-8
			try {
				// Encoding keeps characters such as + or & in the token from splitting the query.
				// Java always supports UTF-8, so the catch branch only logs and leaves the
				// parameter out.
				String lkey = URLEncoder.encode(mLoginkey.toString(),
						"UTF-8");
				sb.append("&loginkey=" + lkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		if (!CommonUtil.isNull(mId)) {
			sb.append("&id=" + mId);
		}
		// The config values are appended verbatim after every other parameter.
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}
}
