/*
 * Performs a business prize draw for the user and posts the result to the UI. getJsonUrl builds
 * the rock request from the login key, coordinates, mobile and business id. run sends it and reads
 * rock_num as an int and target as a boolean from the list object into a LotteryBusinessNumObject,
 * which is posted with what 1. Any exception posts what 0 with the timeout error string id.
 */
package com.sytanex.android.ui.runnable.lottery;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryBusinessNumObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 商家摇奖
 */
public class ShakeBusinessRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "ShakeBusinessRunnable";
	/**
	 * -1 means no business is chosen; bid is sent only when it is above 0.
	 */
	public int mBid = -1;
	public String mLoginkey;
	public String mCoord_x;
	public String mCoord_y;
	public String mMobile;
	private LotteryBusinessNumObject mLotteryBusinessNumObject;
	public ShakeBusinessRunnable(IRefreshUIContainer iRefreshUIContainer) {
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	public void run() {
		String addr;

		// =====4. 构造json请求地址=====//
		addr = getJsonUrl();
		// =====5. 构造请求处理=====//
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, addr);
		Message msg = new Message();
		String data;
		// The field is reset before the request so that a failed run does not leave the previous
		// draw result in it.
		mLotteryBusinessNumObject=null;
		try {
			data = HttpUrl.Accept(addr, addr, mRequestTime, null);
			JSONObject jb = new JSONObject(data);
			if(checkError(jb)){
				return;
			}
			JSONObject js = jb.optJSONObject("list");

			LotteryBusinessNumObject lObject= new LotteryBusinessNumObject();
			lObject.cRock_num = CommonUtil.getJsonInt("rock_num", js);
			lObject.cTarget=CommonUtil.getJsonBoolean("target", js);
			// The field and msg.obj refer to the same object.
			mLotteryBusinessNumObject=lObject;
			msg.obj = mLotteryBusinessNumObject;
			msg.what = 1;
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, addr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 给handler发消息通知它
		myHandler.sendMessage(msg);
	}

	private String getJsonUrl() {
		StringBuffer addr = new StringBuffer();
		addr.append("http://www.lottery-api.example");
		addr.append("/api.php?h=api_business_prize/rock");
		if (mLoginkey != null && !"".equals(mLoginkey)) {
			try {
				String loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				addr.append("&loginkey=");
				addr.append(loginkey);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 
		// The coordinates are sent as a pair if either is non-null, and a missing one is appended
		// as the text null. An empty string counts as set here, since only null is checked.
		if (mCoord_x != null || mCoord_y != null) {
			addr.append("&coord_x=");
			addr.append(mCoord_x);
			addr.append("&coord_y=");
			addr.append(mCoord_y);
		}
		
		// The mobile value is appended as given, without URL encoding, while the login key above
		// is UTF-8 encoded.
		if (mMobile != null && !"".equals(mMobile)) {
			addr.append("&mobile=");
			addr.append(mMobile);
		}

		if (mBid >0){
			addr.append("&bid=");
			addr.append(mBid);
		}

		addr.append(ManageData.mConfigObject.VERSION_CODE);
		addr.append(ManageData.mConfigObject.CLIENT_NAME);

		return addr.toString();
	}

}
