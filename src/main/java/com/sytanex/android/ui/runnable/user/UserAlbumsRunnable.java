/*
 * Loads a user's albums grouped by day. The response's total and lasttime go into the shared item,
 * and its "list" is read as an array of arrays: each inner array becomes a List of
 * UserAlbumsListObject inside item.cList. arg1 carries whether there is a next page, decoded by
 * getNext. Any parse or network exception sends what 0; a true result from checkError sends
 * nothing.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserAlbumsListObject;
import com.sytanex.android.data.object.UserAlbumsObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用户相册
 */
public class UserAlbumsRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserAlbumsRunnable";
	
	/**
	 * 接口参数
	 */
	
	public int mUid;
	
	/**
	 * Acts as a cursor: it is sent as lasttime only when positive, and item.cLasttime holds the
	 * value returned by the server.
	 */
	public long mLasttime = 0;
	
	/**
	 * Sent as days unless it is 0 or less.
	 */
	public int mDays = 10;
	
	/**
	 * 请求数据
	 */
	
	public UserAlbumsObject item;
	
	public UserAlbumsRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
		// item is created once and refilled by every run, so the handler gets the same object each
		// time.
		item = new UserAlbumsObject();
	}
	
	@Override
	public void run()
	{		
		String urlRequest = this.getJsonUrl();
		Message msg = new Message();
        try 
        {
        	CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, urlRequest);
        	
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			if (this.checkError(jObject)) return;
						
			ArrayList<List<UserAlbumsListObject>> all = new ArrayList<>();
			
			item.cTotal = CommonUtil.getJsonInt("total", jObject);
			// A lasttime value that is not numeric throws NumberFormatException, which ends in the
			// catch branch with what 0.
			item.cLasttime = Long.valueOf(CommonUtil.getJsonString("lasttime", jObject));
			
			JSONArray listary = jObject.getJSONArray("list");
			int count = listary.length();
			
			for (int i = 0; i < count; i++)
			{
				// 2维
				JSONArray json = listary.optJSONArray(i);
				List<UserAlbumsListObject> lit = new ArrayList<>();
				
				int j = json.length();
				for (int k = 0; k < j; k++)
				{
					// 3维
					UserAlbumsListObject ulo = new UserAlbumsListObject();
					// getJSONObject throws on a non-object entry, which also fails the whole run.
					JSONObject jo = json.getJSONObject(k);
					
					ulo.cAid = CommonUtil.getJsonString("aid", jo);
					ulo.cAlbum_name = CommonUtil.getJsonString("album_name", jo);
					ulo.cCount = CommonUtil.getJsonString("count", jo);
					ulo.cName = CommonUtil.getJsonString("name", jo);
					ulo.cSrc = CommonUtil.getJsonString("src", jo);
					ulo.cTime = CommonUtil.getJsonString("time", jo);
					
					lit.add(ulo);
				}
				all.add(lit);
			}
			// Replaces the previous cList only after every day has parsed.
			item.cList = all;
			
			//是否还有下一页
			msg.arg1 = getNext(CommonUtil.getJsonString("nextone", jObject).trim());
			msg.obj = item;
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
	 * The text is trimmed by the caller, then matched case-sensitively: "false" gives 0, "true"
	 * gives 1, and anything else, such as "True" or an empty string, gives -1.
	 */
	private int getNext(String next)
	{
		if ("false".equals(next))
		{
			return 0;
			
		}else if ("true".equals(next))
		{
			return 1;
		}
		
		return -1;
	}
	
	/**
	 * 获取链接地址
	 */
	private String getJsonUrl()
	{
		StringBuffer url = new StringBuffer();
		url.append("http://www.app-server.example");
		url.append("/api.php?h=api_album/album_list_day");
		
		// A uid of 0 or more is sent. The field defaults to 0, so 0 is sent unless the caller sets
		// a negative value.
		if (mUid >= 0)
		{
			url.append("&uid="); url.append(mUid);
		}
		
		if (mDays > 0)
		{
			url.append("&days="); url.append(mDays);
		}
		
		if (0 < mLasttime)
		{
			url.append("&lasttime="); url.append(mLasttime);
		}
		
		url.append(ManageData.mConfigObject.VERSION_CODE);
		url.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return url.toString();
	}
}
