/*
 * Resolves the located city to the server's main city record. After a 1.5 second pause it reads
 * the map info from ManageData and sends the city name to the server with the device model, SDK
 * and Android release. It then posts a CityObject holding city_name and id through myHandler with
 * what 1. A missing city or any exception posts what 0 with the network error string resource id.
 */
package com.sytanex.android.ui.runnable;

import android.os.Build;
import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CityObject;
import com.sytanex.android.data.object.MapObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 定位刷新异步处理类
 * 
 * 
 */
public class RefreshLocationRunnable extends BaseRunnable implements Runnable {
	// Log的Tag
	private static final String mTag = "RefreshLocationRunnable";
	/**
	 * Milliseconds that run waits before reading ManageData.getMapInfo().
	 */
	private int mSleepTime = 1500;// 请求等待时长
	// 管理数据
	private ManageData mManageData = null;
	// 手机型号
	private String mModel = Build.MODEL;
	// sdk版本
	private String mModelSdk = Build.VERSION.SDK;
	// 安卓版本
	private String mAndroidVersion = Build.VERSION.RELEASE;

	/**
	 * 初始化RefreshLocationRunnable
	 * 
	 * @param manageData
	 *            数据管理存储对象
	 * @param iRI
	 *            公用处理传递回来的参数
	 */
	public RefreshLocationRunnable(ManageData manageData,
			IRefreshUIContainer iRI) {
		mManageData = manageData;
		mIRefreshUIContainer = iRI;
	}

	@Override
	public void run() {
		Message msg = new Message();
		try {
			Thread.sleep(mSleepTime);
			// 获取定位回来的信息
			MapObject map = ManageData.getMapInfo();
			// 地址
			String city = map.sCity;
			// Without a city there is nothing to query, so the failure message is sent at once and
			// no request is made.
			if (map.sCity == null) {
				// 地址为null，请求失败
				msg.what = 0;
				msg.obj = R.string.Common_Net_RequestTimeoutError;
				myHandler.sendMessage((msg));
				return;
			}
			// 链接地址生成方法
			String json_str = "http://www.community-api.example"
					+ "/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_city/get_main&city_pos=%s&model_type=%s&model_sdk=%s&model_version=%s";
			// Each value fills one %s in order and is URL-encoded first, so a city name with
			// spaces or non-ASCII characters stays a single parameter.
			json_str = String.format(json_str, URLEncoder.encode(city),
					URLEncoder.encode(mModel), URLEncoder.encode(mModelSdk),
					URLEncoder.encode(mAndroidVersion));
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, json_str);
			// 利用HttpUrl获取json字符串
			String result = HttpUrl.Accept(json_str, json_str, mRequestTime,
					null);
			// 创建jsonobject
			JSONObject jobj = new JSONObject(result);
			// 判断json串是否出错
			if (checkError(jobj))
				return;
			// 获取json串的list对象
			JSONObject listobj = jobj.getJSONObject("list");
			// sCode takes the server's id field.
			CityObject item = new CityObject();
			item.sName = CommonUtil.getJsonString("city_name", listobj);
			item.sCode = CommonUtil.getJsonString("id", listobj);
			msg.obj = item;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "请求失败");
			// 请求失败
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}

}
