package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.data.object.LotteryBusinessInfoObject;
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

// 摇奖商家信息获取
public class LotteryBusinessInfoRunnable extends BaseRunnable implements
		Runnable {
	private static final String mTag = "LotteryBusinessInfoRunnable";
	public String mLoginkey;
	public int mCmpinfo;
	public int mId;
	public String mCoord_x;
	public String mCoord_y;
	
	private LotteryBusinessInfoObject mLotteryBusinessInfoObject;
	public LotteryBusinessInfoRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		String str = getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, str);
		Message msg = new Message();
		mLotteryBusinessInfoObject = null;
		try {
			String content = HttpUrl.Accept(str, str, mRequestTime, null);
			JSONObject obj = new JSONObject(content);
			if (checkError(obj))
				return;

			JSONObject itemJson = obj.optJSONObject("list");
			LotteryBusinessInfoObject item = new LotteryBusinessInfoObject();
			item.cAddress = CommonUtil.getJsonString("address", itemJson);
			item.cDays = CommonUtil.getJsonString("days", itemJson);
			item.cDistance = CommonUtil.getJsonString("distance", itemJson);
			item.cDis = CommonUtil.getJsonString("dis", itemJson);
			item.cEnd_time = CommonUtil.getJsonString("end_time", itemJson);
			item.cEnd_times = CommonUtil.getJsonString("end_times",itemJson);
			item.cId = CommonUtil.getJsonString("id", itemJson);
			item.cImg = CommonUtil.jsonToArray(itemJson.getJSONArray("img"));
			item.cInfo = CommonUtil.getJsonString("info", itemJson);
			item.cJoin_num = CommonUtil.getJsonString("join_num", itemJson);
			item.cNow_times = CommonUtil.getJsonString("now_times", itemJson);
			item.cNum = CommonUtil.getJsonString("num", itemJson);
			item.cPrice = CommonUtil.getJsonString("price", itemJson);
			item.cDiscount = CommonUtil.getJsonString("discount", itemJson);
			item.cSend = CommonUtil.getJsonString("send", itemJson);
			item.cState = CommonUtil.getJsonString("state", itemJson);
			item.cTitle = CommonUtil.getJsonString("title", itemJson);
			item.cType = CommonUtil.getJsonString("type", itemJson);
			item.cUse_num = CommonUtil.getJsonString("use_num", itemJson);
			item.cWin_num = CommonUtil.getJsonString("win_num", itemJson);
			
			JSONArray itemarray = itemJson.getJSONArray("thumb");
			int d = itemarray.length();
			item.cThumb = new String[d];
			for (int i = 0; i < d; i++) {
				item.cThumb[i] = itemarray.getString(i);
			}
			
			JSONObject cmpinfoJson = itemJson.getJSONObject("cmpinfo");
			CompanyInfoObject item2 = new CompanyInfoObject();
			item2.sAddress = CommonUtil.getJsonString("address", cmpinfoJson);
			item2.sCoordx = CommonUtil.getJsonString("coord_x", cmpinfoJson);
			item2.sCoordy = CommonUtil.getJsonString("coord_y", cmpinfoJson);
			item2.sPhone = CommonUtil.getJsonString("phone", cmpinfoJson);
			item2.sTitle = CommonUtil.getJsonString("title", cmpinfoJson);
			item2.sCid = CommonUtil.getJsonString("cid", itemJson);
			
			List<Object> arrayObject = new ArrayList<Object>();
			arrayObject.add(item);
			arrayObject.add(item2);
			
			msg.obj = arrayObject;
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
		sb.append("/api.php?h=api_business_prize/info");

		if (!CommonUtil.isNull(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(),
						"UTF-8");
				sb.append("&loginkey=").append(loginkey);

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(mCmpinfo > 0) sb.append("&cmpinfo=").append(mCmpinfo);
		
		if(mId > 0) sb.append("&id=").append(mId);
		
		if(mCoord_x != null && !"".equals(mCoord_x)&& !"null".equals(mCoord_x)) {
			sb.append("&coord_x=").append(mCoord_x);
		}
		if(mCoord_y != null && !"".equals(mCoord_y)&& !"null".equals(mCoord_y)) {
			sb.append("&coord_y=").append(mCoord_y);
		}
		sb.append(ManageData.mConfigObject.VERSION_CODE);
		sb.append(ManageData.mConfigObject.CLIENT_NAME);
		return sb.toString();
	}

}
