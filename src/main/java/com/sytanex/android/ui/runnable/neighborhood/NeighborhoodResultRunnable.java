/*
 * Runs a filtered, paged search of neighborhood posts and delivers the results through myHandler.
 * run clears mList and builds the query with getJsonUrl from whichever filter fields are set. It
 * then downloads the JSON and maps each "list" entry, including its image array, to a
 * NeighborhoodResultObject. On success it sends what 1 with mList in obj and "page_count" in arg1;
 * any exception sends what 0 with a string resource id. The public fields must be set before the
 * runnable runs, because getJsonUrl reads them only at that point.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.NeighborhoodResultObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NeighborhoodResultRunnable extends BaseRunnable implements
		Runnable {
	private final static String mTag = "NeighborhoodResultRunnable";
	/**
	 * The int filters use -1 to mean "not set": getJsonUrl sends a filter only when it is zero or
	 * more.
	 */
	public int mCatid = -1;
	public int mCid = -1;
	public int mConcern = -1;
	public int mType = -1;
	public int mRight = -1;
	public int mSupply = -1;
	public int mTime_con = -1;
	public int mPage = 1;
	public int mPageSize = 10;
	public String mCity;
	/**
	 * mKws starts empty, so no kws parameter is sent until a keyword is set.
	 */
	public String mKws = "";
	public String mLoginkey;
	public String mTime;

	/**
	 * Reused across runs: cleared at the start of run and passed as msg.obj, so a kept reference
	 * changes on the next run.
	 */
	List<NeighborhoodResultObject> mList = new ArrayList<NeighborhoodResultObject>();

	public NeighborhoodResultRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		CommonUtil.listClear(mList);
		String url = getJsonUrl();
		Message msg = new Message();
		try {
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			// When checkError reports an error, run returns here and this method sends no message.
			if (checkError(obj)) {
				return;
			}
			JSONArray listary = obj.getJSONArray("list");
			NeighborhoodResultObject item = null;
			JSONObject itemJson = null;
			// Every item whose "img" is the empty string shares this one-element array holding "".
			String[] temp = { "" };
			for (int i = 0, c = listary.length(); i < c; i++) {
				// A non-object entry gives null here; the first access on it throws, and the catch
				// reports the whole request as failed.
				itemJson = listary.optJSONObject(i);
				item = new NeighborhoodResultObject();
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sId = CommonUtil.getJsonString("id", itemJson);
				item.sContent = CommonUtil.getJsonString("content", itemJson);
				item.sPhone = CommonUtil.getJsonString("phone", itemJson);
				item.sEnd_time = CommonUtil.getJsonString("end_time", itemJson);
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sReply = CommonUtil.getJsonString("reply", itemJson);
				item.sView = CommonUtil.getJsonString("view", itemJson);
				item.sTime = CommonUtil.getJsonString("time", itemJson);
				item.sPraise = CommonUtil.getJsonString("praise", itemJson);
				item.sType_title = CommonUtil.getJsonString("type_title",
						itemJson);
				item.sHead = CommonUtil.getJsonString("head", itemJson);
				item.sPrice = CommonUtil.getJsonString("price", itemJson);
				item.sNickname = CommonUtil.getJsonString("nickname", itemJson);
				item.sImg = temp;
				// The empty string marks "no images"; any other value must be a JSON array, and a
				// missing "img" key makes get throw, failing the whole run.
				if (!"".equals(itemJson.get("img"))) {
					JSONArray imgArray = itemJson.getJSONArray("img");
					item.sImg = new String[imgArray.length()];
					for (int j = 0, d = imgArray.length(); j < d; j++) {
						// Each image entry is stored through toString, so non-string values become
						// their JSON text.
						item.sImg[j] = imgArray.get(j).toString();
					}
				}
				mList.add(item);
			}
			msg.arg1 = CommonUtil.getJsonInt("page_count", obj);
			msg.obj = mList;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://www.neighborhood-api.example");
		sb.append("/api.php?appkey=YOUR_APP_KEY&secret=YOUR_SECRET&");
		sb.append("h=" + "api_linli/list");
		// Example: with mCid 3 and every other int filter at -1, this block and the five after it
		// add only "&cid=3".
		if (mCid >= 0) {
			sb.append("&cid=");
			sb.append(mCid);
		}
		if (mCatid >= 0) {
			sb.append("&catid=");
			sb.append(mCatid);
		}
		if (mConcern >= 0) {
			sb.append("&concern=");
			sb.append(mConcern);
		}
		if (mType >= 0) {
			sb.append("&type=");
			sb.append(mType);
		}
		if (mRight >= 0) {
			sb.append("&right=");
			sb.append(mRight);
		}
		if (mSupply >= 0) {
			sb.append("&supply=");
			sb.append(mSupply);
		}
		if (mTime_con >= 0) {
			sb.append("&time_con=");
			sb.append(mTime_con);
		}
		// Text parameters are URL-encoded as UTF-8 and sent only when non-null and non-empty; Java
		// always supports UTF-8, so each catch only logs and drops that parameter.
		if (mCity != null && !"".equals(mCity)) {
			try {
				String city = URLEncoder.encode(mCity.toString(), "UTF-8");
				sb.append("&city=");
				sb.append(city);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),
						"UTF-8");
				sb.append("&loginkey=");
				sb.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mTime != null && !"".equals(mTime)) {
			try {
				String time = URLEncoder.encode(mTime.toString(), "UTF-8");
				sb.append("&time=");
				sb.append(time);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mKws != null && !"".equals(mKws)) {
			try {
				String kws = URLEncoder.encode(mKws.toString(), "UTF-8");
				sb.append("&kws=");
				sb.append(kws);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Page size and page are sent only when positive; the defaults add "&pagesize=10&page=1".
		if (mPageSize > 0) {
			sb.append("&pagesize=");
			sb.append(mPageSize);
		}
		if (mPage > 0) {
			sb.append("&page=");
			sb.append(mPage);
		}
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}
}
