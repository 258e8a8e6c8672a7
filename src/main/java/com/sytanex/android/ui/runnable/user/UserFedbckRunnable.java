/*
 * Sends user feedback with handler api_feedback/add: type, content, coordinates, xid and contact
 * fields, plus an optional image. The caller sets the public fields, then run() picks a multipart
 * POST when mImgFile is non-null and a query-string GET otherwise. Both paths send what=1 on
 * success and what=0 with a string resource id on any exception. Neither sends a message when
 * checkError flags the reply.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserFedbckRunnable extends BaseRunnable implements Runnable{
	
	private final static String mTag = "UserFedbckRunnable";
	
	public String mContent = null;
	
	public String mLinkman = null;
	
	public String mLinkphone = null;
	
	public String mLocationX = null;
	
	public String mLocationY = null;
	
	public String mXid = null;
	
	public File mImgFile = null;
	
	/**
	 * Sent as "type" on both paths; if the caller does not change it, the value is 1.
	 */
	public int mType = 1;

	public UserFedbckRunnable(IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;	
	}
	
	@Override
	public void run() {
		
		// A non-null file selects the multipart upload path.
		if(mImgFile != null && !mImgFile.equals("")){
			uploadTextWithImg();
		}else{
			uploadText();
		}
		
	}
	
	private void uploadTextWithImg(){

		String url = "http://api.host.example/api.php";
		Message msg = new Message();
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_APP_SECRET");
			params.put("h", "api_feedback/add");
			
			// type is always sent, turned to text by string concatenation.
			params.put("type", mType+"");
			// Values that CommonUtil.isNull rejects are left out of the form.
			if(!CommonUtil.isNull(mContent)){
				params.put("content", mContent);
			}
			// Coordinates go only as a pair; if either one is missing, neither is sent.
			if(!CommonUtil.isNull(mLocationX)&&!CommonUtil.isNull(mLocationY)){
				params.put("coord_x", mLocationX);
				params.put("coord_y", mLocationY);
			}
			if(!CommonUtil.isNull(mXid)){
				params.put("xid", mXid);
			}
			if(!CommonUtil.isNull(mLinkman)){
				params.put("linkman", mLinkman);
			}
			if(!CommonUtil.isNull(mLinkphone)){
				params.put("linkphone", mLinkphone);
			}

			FormFile formfile = null;
			if (mImgFile != null && !mImgFile.equals("")) {
				// The "img" field holds the file name, and the file part is also named "img".
				params.put("img", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}

			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);

			String content = HttpUrl.FormPostFile(url, params, formfile);

			JSONObject str = new JSONObject(content);
			// Returning here skips sendMessage.
			if (checkError(str))
				return;

			msg.what = 1;
		} catch (Exception e) {

			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);

			msg.what = 0;

			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}
	
/**
 * Same fields as uploadTextWithImg, but carried in the query string of a GET.
 */
private void uploadText(){
		
		String url = "http://api.host.example/api.php?h=api_feedback/add";
		Message msg = new Message();
		
		// type is added before the try, so every URL carries it.
		url+="&type="+mType;
		try {
			
			if(!CommonUtil.isNull(mContent)){
				// content, linkman and linkphone are URL-encoded with the platform default
				// charset. Coordinates and xid are appended raw.
				url+="&content="+URLEncoder.encode(mContent);
			}
			if(!CommonUtil.isNull(mLocationX)&&!CommonUtil.isNull(mLocationY)){
				url+="&coord_x="+mLocationX;
				url+="&coord_y="+mLocationY;
			}
			if(!CommonUtil.isNull(mLinkman)){
				url+="&linkman="+URLEncoder.encode(mLinkman);
			}
			if(!CommonUtil.isNull(mLinkphone)){
				url+="&linkphone="+URLEncoder.encode(mLinkphone);
			}
			if(!CommonUtil.isNull(mXid)){
				url+="&xid="+mXid;
			}
			
			
			// The whole URL is logged here, including the feedback text.
			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
			String content = HttpUrl.Accept(url, url, mRequestTime, null);
			
			JSONObject str = new JSONObject(content);
			// A reply flagged by checkError returns before sendMessage.
			if(checkError(str))
				return;
			msg.what = 1;
		} catch (Exception e) {
			
			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
			
			msg.what = 0;
			
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}
		
		myHandler.sendMessage(msg);
		
	}

}
