/*
 * Downloads the lottery distance-price table and hands it to the UI through the inherited
 * myHandler. Each run clears the list created in the constructor and parses every entry of the
 * response's list array into a CompanyLotteryDistancePriceObject. It then sends that same list
 * instance as msg.obj with what 1. Failures of any kind send what 0 with the timeout-error string
 * id; run never reads mOperation.
 */
package com.sytanex.android.ui.runnable.company;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyLotteryDistancePriceObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyLotteryDistancePriceRunnable extends BaseRunnable implements Runnable
{
	/**
	 * 操作类型
	 */
	public String mOperation;
	/**
	 * 距离价格信息
	 */
	private List<CompanyLotteryDistancePriceObject> mCompanyLotteryDistancePriceObject;
	
	private static final String mTag = "CompanyLotteryDistancePriceRunnable";
	
	public CompanyLotteryDistancePriceRunnable(IRefreshUIContainer IRefreshUIContainer)
	{
		mIRefreshUIContainer = IRefreshUIContainer;
		mCompanyLotteryDistancePriceObject = new ArrayList<CompanyLotteryDistancePriceObject>();
	}
	
	@Override
	public void run()
	{
		String requestUrl = "http://www.api-service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/distance_price_list";
		// 拼接请求第二站(版本代码 + 客户端名称)
		requestUrl += ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		// 1： 代表访问成功 ；0：代表访问失败
		Message msg = new Message();
		// Clearing happens before the request, so a failed or flagged run leaves the list empty. A
		// receiver holding an earlier msg.obj sees it emptied too, because it is the same object.
		CommonUtil.listClear(mCompanyLotteryDistancePriceObject);
		try
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, requestUrl);
			String resultData = "";
			resultData = HttpUrl.Accept(requestUrl, requestUrl, mRequestTime, null);
			JSONObject resultObject = new JSONObject(resultData);
			if (checkError(resultObject))
			{
				return;
			}
			JSONArray listary = resultObject.getJSONArray("list");
			int listCount = listary.length();
			// Entries are appended in array order, so a three-entry list array yields three items
			// at indexes 0 to 2.
			for (int i = 0; i < listCount; i++)
			{
				// 列表的子项
				JSONObject jsonObject = listary.optJSONObject(i);
				// 实例化并解析每一项
				CompanyLotteryDistancePriceObject categoryObject = new CompanyLotteryDistancePriceObject();
				categoryObject.sDistance = CommonUtil.getJsonString("distance", jsonObject);
				categoryObject.sMin = CommonUtil.getJsonString("min", jsonObject);
				categoryObject.sMax = CommonUtil.getJsonString("max", jsonObject);
				categoryObject.sDiff = CommonUtil.getJsonString("diff", jsonObject);
				// 添加至列表中
				mCompanyLotteryDistancePriceObject.add(categoryObject);
			}
			// The shared list is sent as msg.obj even when the array is empty, with what still 1.
			msg.obj = mCompanyLotteryDistancePriceObject;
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
