/*
 * Runs one merchant lottery-prize operation on a worker thread. The caller fills the public
 * fields, mOperation among them, and run() maps the operation name through actionMap to list,
 * edit, single-info or delete. Each operation builds a query-string URL, calls HttpUrl.Accept,
 * parses the JSON reply and posts a Message to myHandler: what 1 on success, or 0 with a string
 * resource id when an exception occurs. Editing first sends the text fields, takes the id the
 * server returns, then posts each path in the shared mThumbList as its own multipart upload. When
 * checkError flags a reply, the method returns early and sends no message of its own.
 */
package com.sytanex.android.ui.runnable.company;

import android.os.Message;
import android.util.Log;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyLotteryObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.company.CompanyLotteryUpdateActivity;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 商家抽奖奖品操作
 *
 */
public class CompanyLotteryRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "CompanyLotteryRunnable";
	/**
	 * Maps each operation name to its case number in run(). It is filled once by the static block.
	 */
	private static Map<String,Integer> actionMap = new HashMap<String, Integer>();
	/**
	 * Paths of the images uploaded after an edit. The list is static, so all instances share it,
	 * and it is cleared only when every image uploads.
	 */
	public static ArrayList<String> mThumbList = new ArrayList<String>();

	
	public String mLoginKey = null; //用户登陆Key
	public String mType = null;     //奖品类型
	public String mOperation = null; //操作命令
	public String mCommunityId = null; //社区ID
	/**
	 * mPage and mPageSize are appended to every list request.
	 */
	public int mPage;
	public int mPageSize;
	public String mKey = null;      //关键字
	public String mCity = null;     //城市
	public String mCoord_x = null; //坐标
	public String mCoord_y = null; //坐标
	public String mId = null; //奖品ID
	public String mTitle = null; //标题
	public String mPrice = null; //原价
	public String mDiscount = null; //折扣
	public String mNum = null; //数量
	public String mDistance = null; //距离限制
	public String mEndTime = null; //结束时间
	public String mAddress = null; //地址
	public String mInfo = null; //详情
	public String mSend = null;
	public String mCmd;
	/**
	 * When true, the first path in mThumbList is uploaded as the cover image.
	 */
	public boolean isUpLoadLogo = false;
	/**
	 * Sent as odds only when CommonUtil.strIsNull reports it is not blank.
	 */
	public String mChance;

	/**
	 * Reused by every list call: it is cleared before each request and handed to the UI as
	 * msg.obj, so the UI holds this same list object.
	 */
	List<CompanyLotteryObject> mLsit = new ArrayList<CompanyLotteryObject>();
	/**
	 * Used only by editInfo; the other methods build their own local Message.
	 */
	private Message msg = new Message();
	/**
	 * Form fields for one image upload. They are rebuilt for each image and cleared after every
	 * run.
	 */
	private Map<String, String> mParaMap = new HashMap<String, String>();
	


	static{
		actionMap.put("list", 0);
		actionMap.put("edit", 1);
		actionMap.put("oneinfo", 2);
		actionMap.put("delete", 3);
	}
	
	public CompanyLotteryRunnable(IRefreshUIContainer container) {
		mIRefreshUIContainer = container;
	}
	
	@Override
	public void run() {
		// Cases 0 to 3 match the four keys put in the static block.
		switch (actionMap.get(mOperation)) {
		case 0:
			listInfo();
			break;
		case 1:
			editInfo();
			break;
		case 2:
			oneInfo();
			break;
		case 3:
			delete();
			break;
		}  
		// Emptied here so the next run on this instance starts without the previous upload's
		// fields.
		CommonUtil.mapClear(mParaMap);
	}
	

	/***
	 * 删除奖品
	 *
	 */
	private void  delete() {
		
		String UrlStr = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/del&id=" + mId + "&loginkey=" + mLoginKey + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, UrlStr);

		Message msg = new Message();
		
		try {
			String postStr = UrlStr;
			String respStr;

			// The same string is passed as both the URL and the posted body.
			respStr = HttpUrl.Accept(UrlStr, postStr, mRequestTime, null);

			JSONObject resp_jo = new JSONObject(respStr);
			// When checkError flags the reply, the method returns before any message is sent.
			if (checkError(resp_jo)) {
				return;
			}
			
			// A successful delete carries no payload, only what 1.
			msg.what = 1;
		} catch (Exception e) {
			//异常
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, UrlStr);
			// Any failure, whether network or JSON parsing, is reported with the same timeout
			// string.
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}
	
 
	/**  
	* 奖品详情 
	*/
	private void  oneInfo() {
		String UrlStr = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/info&id=" + mId + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		
		Message msg = new Message();
		
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, UrlStr);
		
		try {
			String postStr = UrlStr;
			String respStr;

			respStr = HttpUrl.Accept(UrlStr, postStr, mRequestTime, null);

			JSONObject resp_jo = new JSONObject(respStr);
			if (checkError(resp_jo)) {
				return;
			}
			
			// The single prize sits under "list" as an object, while listInfo reads "list" as an
			// array.
			JSONObject listObject = resp_jo.getJSONObject("list");
			
			CompanyLotteryObject item = new CompanyLotteryObject();
			item.sId = CommonUtil.getJsonString("id", listObject); //ID
			item.sTitle = CommonUtil.getJsonString("title", listObject); //标题
			item.sType = CommonUtil.getJsonString("type", listObject); //类型
			item.sPrice = CommonUtil.getJsonString("price", listObject); //原价
			item.sDiscount = CommonUtil.getJsonString("discount", listObject); //折扣
			item.sNum = CommonUtil.getJsonString("num", listObject); //数量
			item.sWinNum = CommonUtil.getJsonString("win_num", listObject); //中奖数量
			item.sUseNum = CommonUtil.getJsonString("use_num", listObject); //使用数量
			item.sJoinNum = CommonUtil.getJsonString("join_num", listObject); //参加数量
			item.sDistance = CommonUtil.getJsonString("distance", listObject); //距离限制
			item.sDays = CommonUtil.getJsonString("days", listObject); //剩余时间
			item.sEndTime= CommonUtil.getJsonString("end_time", listObject); //结束时间
			item.sAddress= CommonUtil.getJsonString("address", listObject); //地址
			item.sEndTimes= CommonUtil.getJsonString("end_times", listObject);
			item.sNowTimes= CommonUtil.getJsonString("now_times", listObject);
			item.sCover= CommonUtil.getJsonString("cover", listObject);
			
			// getJSONArray throws when "img" or "thumb" is absent, so the whole call falls into
			// the catch and reports an error.
			JSONArray listAry = listObject.getJSONArray("img");
			item.sImg = CommonUtil.jsonToArray(listAry);
			
			JSONArray thumbAry = listObject.getJSONArray("thumb");
			item.sThumb = CommonUtil.jsonToArray(thumbAry);
			
			item.sInfo = CommonUtil.getJsonString("info", listObject); //详情
			item.sSend = CommonUtil.getJsonString("send", listObject);
			item.sState = CommonUtil.getJsonString("state", listObject); //状态
			item.sCity = CommonUtil.getJsonString("city", listObject); //城市
			item.sOdds = CommonUtil.getJsonString("odds", listObject); //概率
			
			msg.obj = item;
			msg.what = 1;
        
		} catch (Exception e) {
			//异常
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}

	/**  
	 * 获取列表信息
	*/
	private void  listInfo() {
		String UrlStr = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/list" + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		
		// Both coordinates are appended together whenever at least one of them is set.
		if (mCoord_x != null || mCoord_y != null) {
			UrlStr =UrlStr + "&coord_x=" + mCoord_x + "&coord_y=" +mCoord_y;
		} 
		
		if(mLoginKey != null) {
			UrlStr = UrlStr + "&loginkey=" + mLoginKey;
		}
		
		if (mCity !=null ) {
			// City and keyword go through URLEncoder, while cid and cmd below are appended as they
			// stand.
			UrlStr += "&city=" +  URLEncoder.encode(mCity);
		}
		
		if (mKey != null ) {
			UrlStr += "&kws=" +  URLEncoder.encode(mKey);
		} 
		
		if (mCommunityId != null) {
			UrlStr += "&cid=" +  mCommunityId;
		}
		
		if (mCmd != null) {
			UrlStr += "&cmd=" +  mCmd;
		}
		
		// Always sent. For example, mPage 2 and mPageSize 10 add "&page=2&pagesize=10".
		UrlStr += "&page=" + mPage + "&pagesize=" + mPageSize;
		
		Message msg = new Message();
		// Emptied first so items from an earlier page are not appended to.
		CommonUtil.listClear(mLsit);
		
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, UrlStr);
		
		try {
			String postStr = UrlStr;
			String respStr;

			respStr = HttpUrl.Accept(UrlStr, postStr, mRequestTime, null);

			JSONObject resp_jo = new JSONObject(respStr);
			if (checkError(resp_jo)) {
				return;
			}
			
			JSONArray listary = resp_jo.getJSONArray("list");
			
			int c = listary.length();
			
			for (int i = 0; i < c; i ++ ) {
				JSONObject item_jo = listary.optJSONObject(i);
	
				// Each array element becomes one prize object holding fewer fields than oneInfo
				// fills.
				CompanyLotteryObject item = new CompanyLotteryObject();
				item.sId = CommonUtil.getJsonString("id", item_jo); //ID
				item.sTitle = CommonUtil.getJsonString("title", item_jo); //标题
				item.sType = CommonUtil.getJsonString("type", item_jo); //类型
				item.sPrice = CommonUtil.getJsonString("price", item_jo); //原价
				item.sDiscount = CommonUtil.getJsonString("discount", item_jo); //折扣
				item.sNum = CommonUtil.getJsonString("num", item_jo); //数量
					
				item.sDays = CommonUtil.getJsonString("days", item_jo); //剩余时间
				item.sEndTime= CommonUtil.getJsonString("end_time", item_jo); //结束时间
				
				item.sCover= CommonUtil.getJsonString("cover", item_jo);
				
				JSONArray listAry = item_jo.getJSONArray("img");
				item.sImg = CommonUtil.jsonToArray(listAry);
				
				JSONArray thumbAry = item_jo.getJSONArray("thumb");
				item.sThumb = CommonUtil.jsonToArray(thumbAry);
				
				item.sNowTimes= CommonUtil.getJsonString("now_times", item_jo);
				item.sEndTimes= CommonUtil.getJsonString("end_times", item_jo);
				
				item.sWinNum = CommonUtil.getJsonString("win_num", item_jo); //中奖数量
				item.sUseNum = CommonUtil.getJsonString("use_num", item_jo); //使用数量
				// Each item records the mCmd filter that the request was made with.
				item.sCmd = mCmd;
				mLsit.add(item);
			}
			
			// arg1 carries the server's page_count, which the caller can use for paging.
			msg.arg1 = CommonUtil.getJsonInt("page_count", resp_jo);
			msg.obj = mLsit;
			msg.what = 1;
			
		} catch (Exception e) {
			//异常
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
	}
	
	
	/**
	 * sendRecord returns 0 on an exception, -1 when checkError already handled the reply, and
	 * otherwise the prize id, which is then used for the image uploads.
	 */
	private void editInfo(){
		int result = sendRecord();
	
		switch (result) {
		case 0:
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, "文本信息上传失败!!");
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
			break;
		case -1:
			//遇错误即直接退出
			return;
		default:
			// s is the number of images that failed to upload.
			int s = uploadImg(result);
			
			switch (s) {
			case 0:
				// The paths are cleared only after every image succeeds, so they stay in place
				// after any failure.
				CommonUtil.listClear(mThumbList);
				msg.what = 1;
				myHandler.sendMessage(msg);
				return;
			default:
				msg.what = IMAGE_UPLOAD_FAIL;
				// arg1 hands the prize id back to the caller together with the failure count.
				msg.arg1 = result;
				msg.obj = s + " 张图片上传失败！";
				myHandler.sendMessage(msg);
				return;
			}
			
		}
		// Reached only from case 0, the failed text upload.
		myHandler.sendMessage(msg);
	}

	/***
	 * 图片上传
	 * @param nNo 生成的奖品Id
	 * @return int 上传失败的图片数
	 */
	private int uploadImg(int nNo) {
		String UrlStr = "http://www.prize-api.example/api.php";
		int nRet = 0;
		
		// Without a positive id, nothing is uploaded and 0 is returned.
		if (nNo >= 1) {
			int nCount = mThumbList.size();
			// nRet starts at the image count and drops by one for each success. Skipped or failed
			// files therefore stay counted: with 3 paths, one missing and two uploaded, it returns
			// 1.
			nRet = nCount;
			for (int i = 0; i < nCount; i ++) {
				File mImgFile = new File(mThumbList.get(i));
				
				if (mImgFile == null || mImgFile.exists() == false) {
					continue;
				}
				
				CommonUtil.mapClear(mParaMap);

				mParaMap.put("appkey", "YOUR_APP_KEY");
			    mParaMap.put("secret", "YOUR_APP_SECRET");
			    mParaMap.put("h", "api_business_prize/add");

			    // In logo mode, index 0 is the cover and index i > 0 gets serial i + IMG_COUNT.
			    // Otherwise every image gets serial i + 1 + IMG_COUNT. If IMG_COUNT were 2, i = 1
			    // would give serial 3 in logo mode and 4 otherwise.
			    if (isUpLoadLogo) {
			    	if (i == 0) {
						mParaMap.put("cover", "1");
					} else {	
						mParaMap.put("cover", "0");
						mParaMap.put("serial", Common.objectToString(i + CompanyLotteryUpdateActivity.IMG_COUNT));
					}
				} else {
					mParaMap.put("serial", Common.objectToString(i + 1 + CompanyLotteryUpdateActivity.IMG_COUNT));
					mParaMap.put("cover", "0");
				}
			    // nNo is replaced by each successful reply's "list" value, so later images are
			    // sent with that value as their id.
			    mParaMap.put("id", Common.objectToString(nNo));
			    mParaMap.put("loginkey", mLoginKey);
			    
			    
				FormFile image = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
				
				try {
					String result = HttpUrl.FormPostFile(UrlStr, mParaMap, image);
					//返回结果:JSON
					JSONObject respObject = new JSONObject(result);
					if (checkError(respObject)) {
						
						continue;
					}
					
					nNo = Common.objectToInteger(respObject.get("list"));
				} catch (Exception e) {
					Log.w(mTag, "图片上传失败!!");
					continue;
				}
				
				// An upload counts as a success only when the reply's "list" value is positive.
				if (nNo > 0) {
					nRet --;
				}
			}
			
		}
		
		return nRet;
	}
	
	private int  sendRecord() {
		// Every field, mId included, is appended only when set, so unset fields are left out of
		// the request.
		String UrlStr = "http://www.prize-api.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/add" + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		String respStr;
		int nNo = 0;
		
		try {
			if(mLoginKey != null) {
				UrlStr = UrlStr + "&loginkey=" + mLoginKey;
			}

			if(mId != null) {
				UrlStr = UrlStr + "&id=" + mId;
			}
			
			if (mTitle != null) {
				UrlStr += "&title=" +  URLEncoder.encode(mTitle);
			}
			
			if (mType != null) {
				UrlStr += "&type=" +  mType;
			}
			
			if (mPrice != null) {
				UrlStr += "&price=" +  mPrice;
			}
			
			if (mDiscount != null) {
				UrlStr += "&discount=" +  mDiscount;
			}
			
			if (mNum != null) {
				UrlStr += "&num=" +  mNum;
			}
			
			if (mDistance != null) {
				UrlStr += "&distance=" +  mDistance;
			}
			
			if (mEndTime != null) {
				UrlStr += "&end_time=" +  URLEncoder.encode(mEndTime);
			}
			
			if (mAddress != null) {
				UrlStr += "&address=" +  URLEncoder.encode(mAddress);
			}
			
			if (mInfo != null) {
				UrlStr += "&info=" +  URLEncoder.encode(mInfo);
			}
			
			if (mSend != null) {
				// The same mSend value is sent under both the send and recommend names.
				UrlStr += "&send=" +  mSend + "&recommend=" + mSend;
			}
			
			// Unlike listInfo, an empty city is skipped here as well as a null one.
			if (mCity != null && !mCity.equals("")) {
				UrlStr += "&city=" +  URLEncoder.encode(mCity);
			}
			
			if (!CommonUtil.strIsNull(mChance)) {
				UrlStr += "&odds=" +  URLEncoder.encode(mChance);
			}

			respStr = HttpUrl.Accept(UrlStr, UrlStr, mRequestTime, null);
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, UrlStr);
			JSONObject resp_jo = new JSONObject(respStr);
			// -1 tells editInfo that the error has already been handled and that it should send
			// nothing.
			if (checkError(resp_jo)) {
				return -1;
			}
			// The server returns the prize id under "list". If any exception occurs, nNo stays 0
			// and editInfo reports a failure.
			nNo = resp_jo.getInt("list");
			
		} catch (Exception e) {
			//异常
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, UrlStr);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		return nNo;
	}

	
}
