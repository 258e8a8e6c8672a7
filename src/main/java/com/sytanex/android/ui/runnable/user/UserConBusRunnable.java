/*
 * Makes one of two requests depending on runnableMode, which must be set before run because
 * getJsonUrl reads it as well. Mode 1 loads a page of businesses into UserConBusObject items and
 * sends the list with page_count in arg1. Mode 2 calls the clear endpoint and, on success, sends
 * only what 1. Any other mode value makes run do nothing and send no message.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserConBusObject;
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

public class UserConBusRunnable extends BaseRunnable implements Runnable
{
	// 商家列表
	
	private final static String mTag = "UserConBusRunnable";
	
	/**
	 * 接口参数
	 */
	
	public String mLoginkey;
	
	/**
	 * Sent as type in both modes unless it is 0 or less.
	 */
	public int mType = 1;
	
	public int mPage = 1;
	
	public int mPageSize = 10;
	
	/**
	 * 请求数据
	 */
	
	private List<UserConBusObject> mList;
	
	/**
	 * 1 selects the paged list and 2 selects the clear call; getJsonUrl also uses this value to
	 * choose the path and the parameters.
	 */
	public int runnableMode = 1;
	
	public UserConBusRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
		//请求数据
		mList = new ArrayList<UserConBusObject>();
	}
	
	@Override
	public void run()
	{	
		switch (runnableMode)
		{
			case 1: mode1(); break;
			case 2: mode2(); break;
			default: break;
		}
	}
	
	/**
	 * On success msg.obj stays null, so the handler can tell the outcome only from what. A true
	 * result from checkError sends nothing.
	 */
	private void mode2()
	{
		String urlRequest = this.getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, urlRequest);
		JSONArray itemArray;
		Message msg = new Message();
		CommonUtil.listClear(mList);
		try
		{
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			if (this.checkError(jObject)) return;
			
			itemArray = jObject.optJSONArray("list");
			
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, urlRequest);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		this.myHandler.sendMessage(msg);
	}
	
	/**
	 * The same flow as UserAlbumsPhotoRunnable: it clears the shared list, parses each item, and
	 * sends the list with page_count, or sends what 0 on any exception.
	 */
	private void mode1()
	{
		String urlRequest = this.getJsonUrl();
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, urlRequest);
		JSONArray itemArray;
		Message msg = new Message();
		CommonUtil.listClear(mList);
        try 
        {
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			if (this.checkError(jObject)) return;
						
			//商家列表
			itemArray = jObject.optJSONArray("list");
			// optJSONArray returns null when "list" is missing or is not an array, so length()
			// throws and the catch branch reports failure.
			int size = itemArray.length();
			for (int i = 0; i < size; i++)
			{
				JSONObject itemJson = itemArray.optJSONObject(i);
				UserConBusObject item = new UserConBusObject();
				//解析json数据
				item.sAddress = CommonUtil.getJsonString("address", itemJson);
				item.sPhone = CommonUtil.getJsonString("phone", itemJson);
				item.sTitle = CommonUtil.getJsonString("title", itemJson);
				item.sLogo = CommonUtil.getJsonString("logo", itemJson);
				item.sUid = CommonUtil.getJsonString("uid", itemJson);
				mList.add(item);
			}
			
			//获取分页总数
			msg.arg1 = CommonUtil.getJsonInt("page_count", jObject);
            // The same mList instance is sent on every success.
            msg.obj = mList;
			msg.what = 1;
		}
		catch (Exception e)
		{
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, urlRequest);
			msg.what = 0;
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		this.myHandler.sendMessage(msg);
	}
	
	/**
	 * 获取链接地址
	 */
	private String getJsonUrl()
	{
		// loginkey is URL-encoded as UTF-8. If encoding throws, the parameter is left out and the
		// request is still built.
		StringBuffer url = new StringBuffer();
		
		url.append("http://www.app-server.example");
		String h = "/api.php?h=api_inform/col_view_list";
		
		if (runnableMode == 2)
		{
			h = "/api.php?h=api_inform/clear";
		}
		
		url.append(h);
		
		if (mLoginkey != null && !"".equals(mLoginkey))
		{
			try
			{
				String key = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				url.append("&loginkey="); url.append(key);
			}
			catch (UnsupportedEncodingException e)
			{e.printStackTrace();}
		}
		
		if (mType > 0)
		{
			url.append("&type="); url.append(mType);
		}
		
		// Mode 2 stops here, so pagesize, page and the version and client suffix are not sent.
		// With the defaults, mode 1 builds "...col_view_list&loginkey=…&type=1&pagesize=10&page=1"
		// followed by the suffix.
		if (runnableMode == 2) return url.toString();
		
		if (mPageSize > 0)
		{
			url.append("&pagesize="); url.append(mPageSize);
		}
		
		if (mPage > 0)
		{
			url.append("&page="); url.append(mPage);
		}
		
		url.append(ManageData.mConfigObject.VERSION_CODE);
		url.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return url.toString();
	}
}
