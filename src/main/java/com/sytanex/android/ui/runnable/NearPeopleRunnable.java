/*
 * Queries users near a location. getJsonUrl turns the public filter fields into a query string,
 * and run fetches it with HttpUrl.Accept, maps every element of the list array to a
 * NearPeopleObject and posts the page through myHandler. A success message has what 1, obj set to
 * the shared mList and arg1 set to page_count. Any exception yields what 0 with the network error
 * string resource id. The login key is masked before the URL is written to either the request log
 * or the failure log.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NearPeopleObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周围人异步处理类
 */
public class NearPeopleRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NearPeopleRunnable";
	private ArrayList<NearPeopleObject> mList;

	/** 经度 */
	public String mCoord_x;
	/** 纬度 */
	public String mCoord_y;
	/** 当前页数 */
	public int mPage;
	/** 每页显示数量 */
	public int mPageSize;
	/** 登录成功后会得到值 */
	public String mLoginkey;
	/** 性别，默认-1 */
	public int mSex = -1;
	/** 地址 */
	public String mGps_addr;
	/** 城市 */
	public String mCity;
	
	public String mCityId;

	public NearPeopleRunnable(IRefreshUIContainer iRI) {
		mList = new ArrayList<NearPeopleObject>();
		mIRefreshUIContainer = iRI;
	}

	@Override
	public void run() {
		// 获取URL地址
		String json_str = getJsonUrl();
		// 日志中隐藏loginkey
		String log_str = json_str.replaceAll("loginkey=[^&]*", "loginkey=***");
		Message msg = new Message();
		// mList is reused, so the object passed in earlier messages is the one emptied and
		// refilled here.
		CommonUtil.listClear(mList);
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, log_str);
			// 利用HttpUrl获取json字符串
			String result = HttpUrl.Accept(json_str, json_str, mRequestTime,
					null);
			// 创建jsonobject
			JSONObject jobj = new JSONObject(result);
			// 判断json串是否出错
			if (checkError(jobj))
				return;
			// 获取json串的list数组
			JSONArray ary = jobj.getJSONArray("list");
			// list长度
			int num = ary.length();
			JSONObject obj;
			// 遍历list
			for (int i = 0; i < num; i++) {
				obj = ary.optJSONObject(i);

				NearPeopleObject item = new NearPeopleObject();
				item.cAge = CommonUtil.getJsonString("age", obj);
				item.cCname = CommonUtil.getJsonString("cname", obj);
				item.cCoord_x = CommonUtil.getJsonString("coord_x", obj);
				item.cCoord_y = CommonUtil.getJsonString("coord_y", obj);
				item.cDis = CommonUtil.getJsonString("dis", obj);
				item.cDistance = CommonUtil.getJsonString("distance", obj);
				item.cHead = CommonUtil.getJsonString("head", obj);
				item.cIdentity = CommonUtil.getJsonString("identity", obj);
				item.cLogin_time = CommonUtil.getJsonString("login_time", obj);
				item.cNickname = CommonUtil.getJsonString("nickname", obj);
				item.cSex = CommonUtil.getJsonString("sex", obj);
				item.cUid = CommonUtil.getJsonString("uid", obj);

				mList.add(item);
			}
			// page_count lets the receiver decide whether to request a further page.
			msg.arg1 = CommonUtil.getJsonInt("page_count", jobj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, log_str);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage((msg));
	}

	/**
	 * 链接地址生成方法
	 * 
	 * @return 链接地址
	 */
	private String getJsonUrl() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://www.community-api.example");
		buffer.append("/api.php?h=api_user/near_list");

		// Each optional field is skipped when CommonUtil.isNull reports it empty. Text values such
		// as loginkey, address and city are UTF-8 encoded, while coordinates and city id are
		// appended as given.
		if (!CommonUtil.isNull(mLoginkey)) {
			try {
				String value = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				buffer.append("&loginkey=");
				buffer.append(value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (!CommonUtil.isNull(mGps_addr)) {
			try {
				String value = URLEncoder.encode(mGps_addr.toString(), "UTF-8");
				buffer.append("&gps_addr=");
				buffer.append(value);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Paging is sent only for values above zero. For example, mPage 0 with mPageSize 20 sends
		// pagesize=20 but no page.
		if (mPageSize > 0) {
			buffer.append("&pagesize=");
			buffer.append(mPageSize);
		}

		if (mPage > 0) {
			buffer.append("&page=");
			buffer.append(mPage);
		}
		
		buffer.append("&sex=");
		buffer.append(mSex);
		
		if (!CommonUtil.isNull(mCoord_x)) {
			buffer.append("&coord_x=");
			buffer.append(mCoord_x);
		}
		
		if (!CommonUtil.isNull(mCoord_y)) {
			buffer.append("&coord_y=");
			buffer.append(mCoord_y);
		}
		
		if (!CommonUtil.isNull(mCity)) {
			try {
				String gps_city = URLEncoder.encode(mCity.toString(), "UTF-8");
				buffer.append("&city=");
				buffer.append(gps_city);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if (!CommonUtil.isNull(mCityId)) {
			// This endpoint takes the parameter name cityid, not city_id.
			buffer.append("&cityid=");
			buffer.append(mCityId);
		}
		
		// Version and client fragments are appended last and unencoded.
		buffer.append(ManageData.mConfigObject.VERSION_CODE);
		buffer.append(ManageData.mConfigObject.CLIENT_NAME);
		return buffer.toString();
	}
}
