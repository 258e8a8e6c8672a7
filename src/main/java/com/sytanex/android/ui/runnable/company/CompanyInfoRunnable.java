/*
 * Fetches or updates a merchant's profile on a background thread and reports the outcome through
 * the inherited myHandler as a Message whose what is 1 on success or 0 on failure. The caller sets
 * mLoginKey, mOperation and, for edits, the field values and the optional mImgFile before running
 * it, and run() dispatches on mOperation. Reading fills the single CompanyInfoObject created in
 * the constructor and sends it as msg.obj. Editing sends only the non-empty fields, as a multipart
 * POST when an image is attached or as a GET query string otherwise. Any exception in a request
 * maps to what 0 with the timeout-error string resource id.
 */
package com.sytanex.android.ui.runnable.company;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyInfoObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CompanyInfoRunnable extends BaseRunnable implements Runnable
{
	/**
	 * 用户的登陆凭证
	 */
	public String mLoginKey;
	
	/**
	 * Reused across runs: each dataInfo call overwrites its fields and passes this same instance
	 * as msg.obj, so a receiver that keeps the reference sees the values of later runs.
	 */
	private CompanyInfoObject mCompanyInfoObject;
	/**
	 * 操作类型
	 */
	public String mOperation;
	/**
	 * 商家名称
	 */
	public String mName = null;
	/**
	 * 商家电话
	 */
	public String mPhone = null;
	/**
	 * 商家X坐标
	 */
	public String mLocationX = null;
	/**
	 * 商家Y坐标
	 */
	public String mLocationY = null;
	/**
	 * 商家简介
	 */
	public String mDescript = null;
	/**
	 * 图片文件
	 */
	public File mImgFile = null;
	/**
	 * Optional edit values, like the documented ones above: each is sent only when non-null and
	 * not empty, in both edit paths.
	 */
	public String mPid = null;
	public String mSite = null;
	public String mAddress = null;
	public String mTrueName = null;
	public String mDistance = null;
	public String mPrice = null;
	
	private static final String mTag = "CompanyInfoRunnable";
	
	/**
	 * Stores the UI callback on the inherited field and creates the object that dataInfo fills.
	 */
	public CompanyInfoRunnable(IRefreshUIContainer IRefreshUIContainer)
	{
		mIRefreshUIContainer = IRefreshUIContainer;
		mCompanyInfoObject = new CompanyInfoObject();
	}
	
	@Override
	public void run()
	{
		// mOperation must be set before run; a null value throws NullPointerException here, and a
		// value other than "info" or "edit" sends no message at all.
		if (mOperation.equals("info"))
		{
			dataInfo();
		} else if (mOperation.equals("edit"))
		{
			// When mImgFile is null the edit goes through dataEditInfo as a query string;
			// otherwise dataEdit uploads the file with the fields.
			if (mImgFile == null || mImgFile.equals(""))
			{
				dataEditInfo();
			} else
			{
				dataEdit();
			}
		}
	}
	
	// 获取商家信息
	private void dataInfo()
	{
		String requestUrl = "http://www.api-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_cmp/info&loginkey=%s";
		// 1： 代表访问成功 ；0：代表访问失败
		Message msg = new Message();
		try
		{
			// The login key fills the single %s, and the version code and client name are then
			// appended straight after it.
			requestUrl = String.format(requestUrl, mLoginKey);
			// 拼接请求第二站(版本代码 + 客户端名称)
			requestUrl += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, requestUrl);
			String resultData = "";
			resultData = HttpUrl.Accept(requestUrl, requestUrl, mRequestTime, null);
			JSONObject resultObject = new JSONObject(resultData);
			// If checkError flags the response, the method returns before myHandler.sendMessage,
			// so no what 1 or what 0 message is posted from here.
			if (checkError(resultObject))
			{
				return;
			}
			// getJSONObject throws when "list" is absent or not an object, which lands in the
			// catch and yields what 0.
			JSONObject listobj = resultObject.getJSONObject("list");
			mCompanyInfoObject.sUid = CommonUtil.getJsonString("uid", listobj);
			mCompanyInfoObject.sCid = CommonUtil.getJsonString("cid", listobj);
			mCompanyInfoObject.sTitle = CommonUtil.getJsonString("title", listobj);
			mCompanyInfoObject.sIntro = CommonUtil.getJsonString("intro", listobj);
			mCompanyInfoObject.sPid = CommonUtil.getJsonString("pid", listobj);
			mCompanyInfoObject.sService = CommonUtil.getJsonString("service", listobj);
			mCompanyInfoObject.sOpenTime = CommonUtil.getJsonString("opentime", listobj);
			mCompanyInfoObject.sPhone = CommonUtil.getJsonString("phone", listobj);
			mCompanyInfoObject.sSite = CommonUtil.getJsonString("site", listobj);
			mCompanyInfoObject.sLogo = CommonUtil.getJsonString("logo", listobj);
			mCompanyInfoObject.sAddress = CommonUtil.getJsonString("address", listobj);
			mCompanyInfoObject.sCoordx = CommonUtil.getJsonString("coord_x", listobj);
			mCompanyInfoObject.sCoordy = CommonUtil.getJsonString("coord_y", listobj);
			mCompanyInfoObject.sServiceDistance = CommonUtil.getJsonString("service_distance", listobj);
			mCompanyInfoObject.sServicePrice = CommonUtil.getJsonString("service_price", listobj);
			mCompanyInfoObject.sTrueName = CommonUtil.getJsonString("truename", listobj);
			mCompanyInfoObject.sTime = CommonUtil.getJsonString("time", listobj);
			mCompanyInfoObject.sEndTime = CommonUtil.getJsonString("end_time", listobj);
			mCompanyInfoObject.sEndDay = CommonUtil.getJsonString("lastdays", listobj);
			mCompanyInfoObject.sCredit = CommonUtil.getJsonString("credit", listobj);
			mCompanyInfoObject.sPop_score = CommonUtil.getJsonString("pop_score", listobj);
			mCompanyInfoObject.sCollect_num = CommonUtil.getJsonString("collect_num", listobj);
			// return and city are read as ints; every other field is read as a string.
			mCompanyInfoObject.sReturn = CommonUtil.getJsonInt("return", listobj);
			mCompanyInfoObject.sCity = CommonUtil.getJsonInt("city", listobj);
			msg.obj = mCompanyInfoObject;
			msg.what = 1;
		} catch (Exception e)
		{
			// Every failure, a JSON parse error included, is reported as the request-timeout
			// string, with the URL logged at warning level.
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, requestUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	// 编辑商家信息（带图片）
	private void dataEdit()
	{
		// 请求地址
		String url = "http://www.api-service.example/api.php";
		// 1： 代表访问成功 ；0：代表访问失败
		Message msg = new Message();
		try
		{
			// Only the API identifiers, the h route and the login key are always put into the map;
			// each field entry below is added only when non-empty.
			Map<String, String> params = new HashMap<String, String>();
			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_APP_SECRET");
			params.put("h", "api_inform/edit");
			// 用户的登陆凭证
			params.put("loginkey", mLoginKey);
			// 商家名称
			if (mName != null && !mName.equals(""))
			{
				params.put("title", mName);
			}
			// 行政地区
			if (mPid != null && !mPid.equals(""))
			{
				params.put("pid", mPid);
			}
			// 电话
			if (mPhone != null && !mPhone.equals(""))
			{
				params.put("phone", mPhone);
			}
			// 网址
			if (mSite != null && !mSite.equals(""))
			{
				params.put("site", mSite);
			}
			// 详细地址
			if (mAddress != null && !mAddress.equals(""))
			{
				params.put("address", mAddress);
			}
			// 商家店主真实姓名
			if (mTrueName != null && !mTrueName.equals(""))
			{
				params.put("truename", mTrueName);
			}
			// 提供服务区域的最大距离
			if (mDistance != null && !mDistance.equals(""))
			{
				params.put("service_distance", mDistance);
			}
			// 服务价格
			if (mPrice != null && !mPrice.equals(""))
			{
				params.put("service_price", mPrice);
			}
			// 介绍
			if (mDescript != null && !mDescript.equals(""))
			{
				params.put("intro", mDescript);
			}
			// 商家地图的X坐标;商家地图的Y坐标
			if (mLocationX != null && mLocationY != null && !mLocationX.equals("") && !mLocationY.equals(""))
			{
				params.put("coord_x", mLocationX);
				params.put("coord_y", mLocationY);
			}
			// 上传图片
			FormFile mFormFile = null;
			// The plain parameter img carries the file name; the file itself is wrapped in a
			// FormFile built with "img" and an octet-stream content type.
			if (mImgFile != null && !mImgFile.equals(""))
			{
				// 上传的图片参数
				params.put("img", mImgFile.getName());
				// 创建POST上传文件实例
				mFormFile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String resultData = "";
			// The map values are passed to HttpUrl.FormPostFile without any local URL encoding,
			// unlike the GET path in dataEditInfo.
			resultData = HttpUrl.FormPostFile(url, params, mFormFile);
			JSONObject resultObject = new JSONObject(resultData);
			if (checkError(resultObject))
			{
				return;
			}
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}
	
	// 编辑商家信息（不带图片）
	private void dataEditInfo()
	{
		// Unlike dataInfo, the version code and client name are appended before the field
		// parameters, which then follow one by one as &name=value pairs.
		String requestUrl = "http://www.api-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_inform/edit"
				+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		// 1： 代表访问成功 ；0：代表访问失败
		Message msg = new Message();
		try
		{
			// 用户的登陆凭证
			if (mLoginKey != null && !mLoginKey.equals(""))
			{
				requestUrl += "&loginkey=" + mLoginKey;
			}
			// 商家名称
			if (mName != null && !mName.equals(""))
			{
				// Free-text fields go through the single-argument URLEncoder.encode, which uses
				// the platform default charset; pid, distance, price and coordinates are appended
				// as they are.
				requestUrl += "&title=" + URLEncoder.encode(mName);
			}
			// 行政地区
			if (mPid != null && !mPid.equals(""))
			{
				requestUrl += "&pid=" + mPid;
			}
			// 电话
			if (mPhone != null && !mPhone.equals(""))
			{
				requestUrl += "&phone=" + URLEncoder.encode(mPhone);
			}
			// 网址
			if (mSite != null && !mSite.equals(""))
			{
				requestUrl += "&site=" + URLEncoder.encode(mSite);
			}
			// 详细地址
			if (mAddress != null && !mAddress.equals(""))
			{
				requestUrl += "&address=" + URLEncoder.encode(mAddress);
			}
			// 商家店主真实姓名
			if (mTrueName != null && !mTrueName.equals(""))
			{
				requestUrl += "&truename=" + URLEncoder.encode(mTrueName);
			}
			// 提供服务区域的最大距离
			if (mDistance != null && !mDistance.equals(""))
			{
				requestUrl += "&service_distance=" + mDistance;
			}
			// 服务价格
			if (mPrice != null && !mPrice.equals(""))
			{
				requestUrl += "&service_price=" + mPrice;
			}
			// 介绍
			if (mDescript != null && !mDescript.equals(""))
			{
				requestUrl += "&intro=" + URLEncoder.encode(mDescript);
			}
			// 商家地图的X坐标;商家地图的Y坐标 
			if (mLocationX != null && mLocationY != null && !mLocationX.equals("") && !mLocationY.equals(""))
			{
				requestUrl += "&coord_x=" + mLocationX;
				requestUrl += "&coord_y=" + mLocationY;
			}
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, requestUrl);
			String resultData = "";
			// All fields travel in the URL, so this request has no form body.
			resultData = HttpUrl.Accept(requestUrl, requestUrl, mRequestTime, null);
			JSONObject resultObject = new JSONObject(resultData);
			if (checkError(resultObject))
			{
				return;
			}
			msg.what = 1;
		} catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, requestUrl);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		myHandler.sendMessage(msg);
	}	
	
}
