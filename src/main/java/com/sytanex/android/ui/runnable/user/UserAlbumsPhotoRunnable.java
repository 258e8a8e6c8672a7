/*
 * Fetches one page of photos for an album. run builds the query with getJsonUrl, parses each
 * element of the response's "list" array into a UserAlbumsPhotoObject, and sends the list to
 * myHandler with what 1 and page_count in arg1. On any exception it sends what 0 with the timeout
 * string resource id. When checkError reports true, no message is sent at all.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.UserAlbumsPhotoObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用户指定相册的图片
 */
public class UserAlbumsPhotoRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserAlbumsPhotoRunnable";
	
	/**
	 * 接口参数
	 */
	
	public int mAid;
	
	public String mLoginkey;
	
	/**
	 * -1 is the "not set" value; getJsonUrl only adds page and pagesize when they are positive.
	 */
	public int mPage = -1;
	
	public int mPagesize = -1;
	
	/**
	 * 请求数据
	 */
	
	private List<UserAlbumsPhotoObject> mUserAlbumsPhotoObject;
	
	/**
	 * The list is created once and cleared at the start of every run, so each success message
	 * carries the same list instance.
	 */
	public UserAlbumsPhotoRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
		//请求数据
		mUserAlbumsPhotoObject = new ArrayList<UserAlbumsPhotoObject>();
	}
	
	@Override
	public void run()
	{		
		String urlRequest = this.getJsonUrl();
		Message msg = new Message();
		// The list is cleared before the request, so after a failed request it stays empty rather
		// than keeping the previous page.
		CommonUtil.listClear(mUserAlbumsPhotoObject);
        try 
        {
        	CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, urlRequest);
        	
			String content = HttpUrl.Accept(urlRequest, urlRequest, mRequestTime, null);
			JSONObject jObject = new JSONObject(content);
			// Returns without sending a message.
			if (this.checkError(jObject)) return;
			
			JSONArray listary = jObject.getJSONArray("list");
			int count = listary.length();
			
			for (int i = 0; i < count; i++)
			{
				// optJSONObject yields null for an element that is not an object.
				JSONObject json = listary.optJSONObject(i);
				//单列表数据
				UserAlbumsPhotoObject item = new UserAlbumsPhotoObject();
				//解析json数据
				item.cName = CommonUtil.getJsonString("name", json);
				item.cAlbum_name = CommonUtil.getJsonString("album_name", json);
				item.cSrc = CommonUtil.getJsonString("src", json);
				item.cView = CommonUtil.getJsonString("view", json);
				item.cDescript = CommonUtil.getJsonString("descript", json);
				item.cTime = CommonUtil.getJsonString("time", json);
				
				mUserAlbumsPhotoObject.add(item);
			}
			
			//获取分页总数
			msg.arg1 = CommonUtil.getJsonInt("page_count", jObject);           
            // obj is the shared field list, not a copy.
            msg.obj = mUserAlbumsPhotoObject;
			msg.what = 1;
		}
		catch (Exception e)
		{
			// Only the request URL is logged, not the exception.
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
		// aid is added whenever it is 0 or more, so the default 0 is sent. loginkey is added
		// unencoded when it is non-empty. For example, aid 3, page 2 and pagesize -1 give
		// "...h=api_album/list&aid=3&page=2".
		StringBuffer url = new StringBuffer();
		url.append("http://www.app-server.example");
		url.append("/api.php?h=api_album/list");
		
		if (mAid >= 0)
		{
			url.append("&aid="); url.append(mAid);
		}
		
		if (mLoginkey != null && !"".equals(mLoginkey))
		{
			url.append("&loginkey="); url.append(mLoginkey);
		}
		
		if (mPagesize > 0)
		{
			url.append("&pagesize="); url.append(mPagesize);
		}
		
		if (mPage > 0)
		{
			url.append("&page="); url.append(mPage);
		}
		
		// The two config values are appended directly, with no separator added here.
		url.append(ManageData.mConfigObject.VERSION_CODE);
		url.append(ManageData.mConfigObject.CLIENT_NAME);
		
		return url.toString();
	}
}
