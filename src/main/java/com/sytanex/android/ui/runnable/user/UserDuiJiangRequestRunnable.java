/*
 * Sends one request with handler api_user_prize/complain to api.php, carrying the login key, ids,
 * title, content and coordinates from the public fields, and reports the result to myHandler. The
 * caller fills the fields before run(). run() picks a multipart POST when mImgFile is set and a
 * GET with the values in the query otherwise. Both paths send what=1 on success and what=0 with a
 * string resource id on any exception. They send nothing from here when checkError flags the
 * response.
 */
package com.sytanex.android.ui.runnable.user;

import android.os.Message;
import android.util.Log;

import com.tcsos.net.FormFile;
import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserDuiJiangRequestRunnable extends BaseRunnable implements Runnable {

	private static final String mTag = "UserDuiJiangRequestRunnable";

	public String mLoginKey = null;

	public String mCoord_x = null;

	public String mCoord_y = null;

	public String mId = null;

	private String mAddress;

	public String mRid;

	public String mTitle;

	public String mDiscript;

	public File mImgFile;

	/**
	 * The container goes into the inherited field that BaseRunnable uses when handling the
	 * message.
	 */
	public UserDuiJiangRequestRunnable(IRefreshUIContainer mIRefreshUIContainer) {
		this.mIRefreshUIContainer = mIRefreshUIContainer;
	}

	@Override
	public void run() {


		if (mImgFile == null) {
			noPostImage();
		} else {
			postImage();
		}
	}

	/**
	 * Builds a multipart form with the same parameters as noPostImage, plus the file. loginkey is
	 * put even when null.
	 */
	private void postImage() {

		String url = "http://api.host.example/api.php";
		Message msg = new Message();
		try {
			Map<String, String> params = new HashMap<String, String>();

			params.put("appkey", "YOUR_APP_KEY");
			params.put("secret", "YOUR_APP_SECRET");
			params.put("h", "api_user_prize/complain");
			params.put("loginkey", mLoginKey);
			// Optional values are put only when non-null, so absent ones are left out of the form.
			if (mId != null)
				params.put("id", mId);
			if (mRid != null)
				params.put("rid", mRid);
			if (mTitle != null)
				params.put("title", mTitle);
			if (mDiscript != null)
				params.put("content", mDiscript);
			if(mCoord_x!=null){
				params.put("coord_x", mCoord_x);
			}
			if(mCoord_y!=null){
				params.put("coord_y", mCoord_y);
			}
			if(mAddress!=null){
				params.put("address", mAddress);
			}
			FormFile formfile = null;
			// The "fileName" field holds the file's name, and the file itself goes in a part named
			// "img".
			if (mImgFile != null) {
				params.put("fileName", mImgFile.getName());
				formfile = new FormFile(mImgFile.getName(), mImgFile, "img", "application/octet-stream");
			}

			CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);

			String content = HttpUrl.FormPostFile(url, params, formfile);

			// A reply that is not a JSON object throws here and is reported through the catch
			// below.
			JSONObject str = new JSONObject(content);
			// When checkError returns true the method returns before sendMessage, so no what=0/1
			// message is sent from this path.
			if (checkError(str))
				return;

			msg.what = 1;
		} catch (Exception e) {

			CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);

			msg.what = 0;

			// On failure obj is an Integer string resource id, not text.
			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

	/**
	 * Puts every value in the query string. URLEncoder.encode without a charset uses the platform
	 * default encoding.
	 */
	private void noPostImage() {
		// Version code and client name are appended as they are, right after the handler value and
		// before any per-request parameter.
		String url = "http://api.host.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_user_prize/complain"
				+ ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
		Message msg = new Message();
		try {
			// Unlike postImage, loginkey is left out entirely when null.
			if (mLoginKey != null) {
				url += "&loginkey=" + URLEncoder.encode(mLoginKey);
			}
			if (mId != null) {
				url += "&id=" + URLEncoder.encode(mId);
			}
			if (mRid != null) {
				url += "&rid=" + URLEncoder.encode(mRid);
			}
			if (mTitle != null) {
				url += "&title=" + URLEncoder.encode(mTitle);
			}
			if (mDiscript != null) {
				url += "&content=" + URLEncoder.encode(mDiscript);
			}
			if (mCoord_x != null) {
				url += "&coord_x=" + URLEncoder.encode(mCoord_x);
			}
			if (mCoord_y != null) {
				url += "&coord_y=" + URLEncoder.encode(mCoord_y);
			}
			if(mAddress!=null){
				url += "&address=" + URLEncoder.encode(mAddress);
			}
			String content = HttpUrl.Accept(url, url, mRequestTime, null);

			JSONObject str = new JSONObject(content);
			if (checkError(str))
				return;

			msg.what = 1;
		} catch (Exception e) {

			// This path logs a fixed text instead of the URL.
			Log.w(mTag, "info request timeout!!");

			msg.what = 0;

			msg.obj = R.string.Common_Net_RequestTimeoutError;
		}

		myHandler.sendMessage(msg);
	}

}
