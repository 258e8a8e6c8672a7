/*
 * Publishes photos to an album in two stages: a text-only form post creates a record, then each
 * image path in UserAlbumsPhotoPublishActivity.mThumbList is posted against that record's id. run
 * calls sendRecord first, and its return value decides whether to stop silently, report failure,
 * or go on to sendImage, whose count of failed images picks the message sent to myHandler. Both
 * stages share mParaMap, which is cleared and refilled before every post and set to null once run
 * finishes.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.tcsos.util.Common;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.activity.user.UserAlbumsPhotoPublishActivity;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
 * 发布相册图片
 */
public class UserAlbumsPhotoPublishRunnable extends BaseRunnable implements Runnable
{
	private final static String mTag = "UserAlbumsPhotoPublishRunnable";
	
	public String mLoginKey = null;
	
	public String mAid = null;
	
	public String mName = null;
	
	public String mDescript = null;
	
	private String UrlStr = "http://www.app-server.example/api.php";
	
	private Map<String, String> mParaMap = new HashMap<String, String>();
	
	/**
	 * A single Message per instance, filled by run and handed to myHandler at the end.
	 */
	private Message msg = new Message();
	
	public UserAlbumsPhotoPublishRunnable(IRefreshUIContainer container)
	{
		this.mIRefreshUIContainer = container;
	}
	
	@Override
	public void run()
	{	
		//提交文本
		int resultCode = this.sendRecord();
		// sendRecord returns -1 when checkError reported true, 0 on failure, and otherwise the new
		// record id.
		switch (resultCode) 
		{
			case -1:
				// Returns before the thumbnail list is cleared and before any message is sent, so
				// the handler receives nothing in this case.
				return;
				
			case 0:
				//文本提交失败
				CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "文本信息上传失败!!");
				msg.what = 0;
				msg.obj = R.string.Common_Net_RequestTimeoutError;
				break;
				
			default:
				//文本提交成功
				//提交图片
				int multiFail = this.sendImage(resultCode);
				// For example, 5 thumbnails with 3 confirmed uploads gives multiFail 2, so what is
				// IMAGE_UPLOAD_FAIL and obj is "2 张图片上传失败！".
				switch (multiFail) 
				{
					case 0: //全部上传成功
						msg.what = 1;
						break;
					
					default:
						msg.what = IMAGE_UPLOAD_FAIL;
						msg.obj = multiFail + " 张图片上传失败！";
						break;
				}
				break;
		}
		
		//清空缩略图地址列表
		CommonUtil.listClear(UserAlbumsPhotoPublishActivity.mThumbList);
		CommonUtil.mapClear(mParaMap);
		mParaMap = null;
		this.myHandler.sendMessage(msg);
	}
	
	/**
	 * 请求上传文本信息接口，并获取上传记录返回的id
	 * @return -1：无须处理；0：提交失败或无法获取id值；其它：id值
	 */
	private int sendRecord()
	{
		// Starts at 0 so that an exception at any step, including a null id from the response, is
		// reported as failure.
		int result = 0;
        try 
        {
        	CommonUtil.mapClear(mParaMap);
        	mParaMap.put("appkey", "YOUR_APP_KEY");
        	mParaMap.put("secret", "YOUR_APP_SECRET");
        	mParaMap.put("h", "api_album/add_pic");
        	mParaMap.put("name", mName);
        	mParaMap.put("descript", mDescript);
        	mParaMap.put("loginkey", mLoginKey);
        	
			// A null FormFile makes this a text-only form post.
			FormFile file = null;
			
			String content = HttpUrl.FormPostFile(UrlStr, mParaMap, file);
			JSONObject jObject = new JSONObject(content);
			// -1 is kept separate from 0 so that run skips its own failure message.
			if (this.checkError(jObject)) return -1;
			
			//获取记录id
			result = CommonUtil.getJsonInt("list", jObject);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        return result;
	}
	
	/**
	 * 上传图片
	 * @param id 记录号
	 * @return 上传失败的图片张数，若全部上传成功则返回0
	 */
	private int sendImage(int id)
	{
		int result = 0;
		//检查图片是否已添加并检查记录id合法性
		if (UserAlbumsPhotoPublishActivity.mThumbList == null || id < 1) return result;
	    
		File imgFile = null;
		int thumbCount = UserAlbumsPhotoPublishActivity.mThumbList.size();
		// Starts at the full count and drops by one for each image the server confirms. For
		// example, 4 paths with one missing file and one reply without a positive id returns 2.
		result = thumbCount;
		//逐张上传图片
		for (int i = 0; i < thumbCount; i++)
		{
			imgFile = new File(UserAlbumsPhotoPublishActivity.mThumbList.get(i));
			//文件不存在则不提交
			if (imgFile == null || !imgFile.exists()) continue;
			CommonUtil.mapClear(mParaMap);
			mParaMap.put("appkey", "YOUR_APP_KEY");
			mParaMap.put("secret", "YOUR_APP_SECRET");
			mParaMap.put("h", "api_album/add_pic");
			// serial is the 1-based position in the list, so a skipped missing file leaves a gap
			// in the numbering.
			mParaMap.put("serial", Common.objectToString(i+1));
		    mParaMap.put("aid", Common.objectToString(id));
		    mParaMap.put("loginkey", mLoginKey);
	        //添加文件
			FormFile formFile = new FormFile(imgFile.getName(), imgFile, "img", "application/octet-stream");		    
			int pid = 0;
			
			try 
			{
				String content = HttpUrl.FormPostFile(UrlStr, mParaMap, formFile);
				JSONObject jObject = new JSONObject(content);
				// continue skips the decrement below, so this image counts as failed.
				if (this.checkError(jObject)) continue;
				
				pid = Common.objectToInteger(jObject.get("list"));
			}
			catch (Exception e) 
			{
				CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, "图片上传失败!!");
			}
			
	        // Only a positive pid counts as success; a parse failure leaves pid at 0.
	        if (pid > 0) result--;
		}
		return result;
	}
}
