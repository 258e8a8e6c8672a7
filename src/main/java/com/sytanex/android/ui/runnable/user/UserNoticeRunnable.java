/*
 * Fetches one page of unread neighborhood messages on a worker thread and hands the result to the
 * UI through a Message. The caller sets mLoginkey, mType, mPage and mPageSize before run.
 * getJsonUrl turns those fields into a query string, and run parses the JSON "list" array into
 * message objects. It then posts what=1 with arg1 as the page count and obj as the list, or what=0
 * with a string resource id on any exception. When checkError reports an error, run returns
 * without sending a message.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserNeighborhoodMessageListObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;
import com.sytanex.android.ui.util.CommonUtil.LogType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserNoticeRunnable extends BaseRunnable implements Runnable
{
	private static final String mTag = "UserNoticeRunnable";
	//---------------------------------参数-----------------
	public String mLoginkey; // 用户登录信息
	/**
	 * A negative value means no type filter: getJsonUrl adds &type only when mType >= 0, and the
	 * value is copied into every parsed item's cType.
	 */
	public int mType = -1;// 信息类型
	/**
	 * Sent only when positive; zero or less leaves the page parameter out, and mPageSize follows
	 * the same rule.
	 */
	public int mPage = 1;
	public int mPageSize = 10;
	
	/**
	 * Passed to CommonUtil.listClear at the start of each run and then handed out as msg.obj, so
	 * the receiver and any later run share one list instance.
	 */
	private List<UserNeighborhoodMessageListObject> mList = new ArrayList<UserNeighborhoodMessageListObject>();
	
	public UserNoticeRunnable(IRefreshUIContainer container)
	{
		mIRefreshUIContainer = container;
	}
	@Override
	public void run()
	{ 
		String Url = getJsonUrl();
		CommonUtil.systemOutLog(LogType.sys,mTag, Url);
		Message msg = new Message();
		CommonUtil.listClear(mList);
		try
		{
			//连接服务器获取响应数据
			String mResponseData = HttpUrl.Accept(Url, Url, mRequestTime, null);
			//将获取的json数据封装到一个对象中
			JSONObject jsonObj = new JSONObject(mResponseData);
			if(checkError(jsonObj))
			{
				//检查是否发生错误
				return;
			}
			JSONArray itemArray = jsonObj.optJSONArray("list");
			// If the response has no "list" array, optJSONArray yields null and length() throws,
			// so the catch reports the request as failed.
			int itemlen = itemArray.length();
			//遍历数据到一个实体中
			for(int i = 0; i < itemlen; i ++ )
			{
				JSONObject itemJson = itemArray.optJSONObject(i);
				UserNeighborhoodMessageListObject item = new UserNeighborhoodMessageListObject();
				item.cNickname = CommonUtil.getJsonString("nickname", itemJson);
				item.cUid = CommonUtil.getJsonString("uid", itemJson);
				item.cHead = CommonUtil.getJsonString("head", itemJson);
				item.cId = CommonUtil.getJsonString("id", itemJson);
				item.cContent = CommonUtil.getJsonString("content", itemJson);
				item.cStart_time = CommonUtil.getJsonString("start_time", itemJson);
				item.cCount = CommonUtil.getJsonString("count", itemJson);
				item.cType = mType;
				mList.add(item);
			}

			// On success arg1 carries the server's page_count and obj carries the list filled
			// above.
			msg.arg1 = CommonUtil.getJsonInt("page_count",jsonObj);
			msg.obj = mList;
			msg.what = 1;
		}
		catch (Exception e)
		{
			//log
			CommonUtil.systemOutLog(LogType.w, mTag, Url);
			//封装数据
			msg.what = 0;
			// On failure obj holds an int resource id rather than a list, so receivers must check
			// what before casting obj.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		// 发送消息
		myHandler.sendMessage(msg);
	}
	private String getJsonUrl()
	{
		StringBuffer url = new StringBuffer();
		url.append("http://www.neighborhood-service.example");
		
		//按照一定的规则，将请求服务的url和参数拼凑起来
		url.append("/api.php?h=api_message/unread_list");
		
		// loginkey
		if (null != mLoginkey && !"".equals(mLoginkey))
		{
			try
			{
				// Encoding keeps characters such as & or = in the key from splitting the query; if
				// UTF-8 were unsupported, the loginkey parameter would be left out.
				String loginkey = URLEncoder.encode(mLoginkey.toString(), "UTF-8");
				url.append("&loginkey=");
				url.append(loginkey);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		// With mType=2, mPageSize=10 and mPage=1, the three appends produce
		// &type=2&pagesize=10&page=1.
		url.append(mType >= 0 ? ("&type=" + mType):"");
		
		url.append(mPageSize > 0?("&pagesize=" + mPageSize):"");
		
		url.append(mPage > 0?("&page=" + mPage):"");
		
		// The config values are appended with no separator, so any & has to be part of the values
		// themselves.
		url.append(ManageData.mConfigObject.VERSION_CODE);
		url.append(ManageData.mConfigObject.CLIENT_NAME);
		return url.toString();
	}
}
