/*
 * Publishes a neighborhood post in two stages through multipart form POSTs to the API. sendRecord
 * first posts the text fields and returns the new record id. sendImage then uploads each thumbnail
 * path from the static NeighborhoodListInfoPublishActivity.mThumbList and counts the failures. run
 * chooses the message from these two results. The form fields, mParaMap and msg are instance state
 * reused by each call, so a single instance should not run on two threads at once.
 */
package com.sytanex.android.ui.runnable.neighborhood;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.ui.activity.NeighborhoodListInfoPublishActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NeighborhoodPublishRunnable extends BaseRunnable implements Runnable {
	private static final String mTag = "NeighborhoodPublishRunnable";
	
	/** 用户登陆密钥 */
	public String mLoginKey = null;	// 登陆key 
	public String mTitle = null;	// 标题
	public String mCoord_x = null;	// x坐标
	public String mCoord_y = null; //y坐标
	public String mType = null;		// 发布类型
	public String mContent = null;	// 文本信息
	public String mPhone = null;	// 电话
	public String mRight = null;
	public String mSupply = null;
	public String mEndTime = null;
	public String mAddress = null;	// 地址
	public String mCid = null;
	public String mPrice = null;		// 价格
	
	/**
	 * This map holds the form fields of the current POST and is cleared before each request is
	 * built.
	 */
	private  Map<String, String> mParaMap = new HashMap<String, String>();
	private String UrlStr = "http://www.community-app.example/api.php";
	
	/** 定义一个Message */
	private Message msg = new Message();
	
	
	/** 带参构造函数*/
	public NeighborhoodPublishRunnable(IRefreshUIContainer iRefreshUIContainer) {
		super();
		mIRefreshUIContainer = iRefreshUIContainer;
	}

	@Override
	public void run() {
		msg = new Message();
		int mReturn = sendRecord();
		// 0 from sendRecord means a network or parse failure, and -1 means checkError reported an
		// error. Any other value is the record id used for the image uploads.
		switch (mReturn) {
		case 0:
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
			
		// No message is sent from run in the checkError case, and the parameter map is not
		// cleared.
		case -1:
			return;
			
		default:
			int mSuccess = sendImage(mReturn);
			if (0 == mSuccess) {
				msg.what = 1;
			}
			else {
				// For example, three thumbnails with one failure give the text "1 张图片上传失败！" and
				// the what value IMAGE_UPLOAD_FAIL.
				msg.what = IMAGE_UPLOAD_FAIL;
				msg.obj = mSuccess + " 张图片上传失败！";
			}
			break;
		}
		CommonUtil.mapClear(mParaMap);
		myHandler.sendMessage(msg);
	}
	
	/** 上传文本记录，返回记录id，失败为0，接口报错为-1 */
	private int sendRecord(){
		int mPostResult = 0;
		try {
			CommonUtil.mapClear(mParaMap);
			mParaMap.put("appkey","YOUR_APP_KEY");
			mParaMap.put("secret","YOUR_APP_SECRET");
			mParaMap.put("h","api_linli/add");
			mParaMap.put("cid", mCid);
			mParaMap.put("price", mPrice);
			mParaMap.put("title", mTitle);
			mParaMap.put("content", mContent);
			mParaMap.put("type", mType);
			mParaMap.put("phone", mPhone);
			mParaMap.put("right", mRight);
			mParaMap.put("supply", mSupply);
			mParaMap.put("end_time", mEndTime);
			mParaMap.put("address", mAddress);
			mParaMap.put("loginkey", mLoginKey);
			mParaMap.put("coord_x", mCoord_x);
			mParaMap.put("coord_y", mCoord_y);
			
			FormFile formfile = null;
			// The record is posted with a null FormFile, so this request carries only the text
			// fields.
			String response = HttpUrl.FormPostFile(UrlStr, mParaMap, formfile);
			JSONObject resultJSONObject =  new JSONObject(response);
			if(checkError(resultJSONObject)){
				mPostResult = -1;
			}
			else {				
				JSONObject jsonObj = resultJSONObject.getJSONObject("list");
				if (jsonObj != null) {
					// The record id taken from "list" becomes the return value. If the response
					// cannot be parsed, or "list" or "id" is missing, 0 is kept.
					mPostResult = Common.objectToInteger(jsonObj.getInt("id"));
				}
			}
		} catch (Exception e) {
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "文本记录上传失败!!");
		}
		
		return mPostResult;
	}
	
	/** 依次上传图片，返回上传失败的数量 */
	private int sendImage(int mEmInt){
		int mSuccess = 0;
		// If there is no thumbnail list, or no valid record id, the result is 0 failures and
		// nothing is uploaded.
		if (NeighborhoodListInfoPublishActivity.mThumbList == null || mEmInt < 1) {
			return mSuccess;
		}
		int mCount = NeighborhoodListInfoPublishActivity.mThumbList.size();
		// The count starts at the number of thumbnails and goes down once for each confirmed
		// upload. Paths whose files do not exist are therefore counted as failures.
		mSuccess = mCount;
		File mImgFile = null;
		for (int i=0; i<mCount; i++) {
			mImgFile = new File(NeighborhoodListInfoPublishActivity.mThumbList.get(i));
			if (mImgFile != null && mImgFile.exists()) {
				CommonUtil.mapClear(mParaMap);
				mParaMap.put("h","api_linli/add");
				mParaMap.put("coord_x", mCoord_x);
				mParaMap.put("coord_y", mCoord_y);
				mParaMap.put("loginkey", mLoginKey);
				// serial is 1-based, so the first thumbnail is sent as "1".
				mParaMap.put("serial", Common.objectToString(i +1));
				mParaMap.put("id", Common.objectToString(mEmInt));
				FormFile formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
				try{
					String response = HttpUrl.FormPostFile(UrlStr, mParaMap, formfile);
					JSONObject resultJSONObject =  new JSONObject(response);
					if(checkError(resultJSONObject)){
						continue;
					}
					JSONObject jsonObj = resultJSONObject.getJSONObject("list");
					if (jsonObj == null){
						continue;
					}
					// mEmInt is replaced by the id that this upload returns. Each later image is
					// then posted with the id from the most recent parsed response, which may
					// differ from the record id.
					mEmInt = Common.objectToInteger(jsonObj.getInt("id"));
				}catch (Exception e) {
					CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "图片上传失败!!");
					continue;
				}
				// An upload counts as successful only when its response gave a positive id.
				// Skipped responses and exceptions leave the count unchanged.
				if (mEmInt > 0) { // 上传成功
					mSuccess --;
				}
			}
		}
		
		return mSuccess;
	}

}
