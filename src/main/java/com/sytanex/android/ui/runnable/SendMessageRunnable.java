/*
 * Sends an invite request for the logged-in user and passes back the invite value from the reply.
 * The caller sets mLoginkey, mInvite and mName, then runs it off the UI thread. run requests the
 * URL from getJsonUrl and posts a Message to myHandler. On success, what is 1 and obj is the
 * "invite" string read from the "list" object; on any exception, what is 0 and obj is a timeout
 * string resource id.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SendMessageRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "SendMessageRunnable";
    /**
     * These default to an empty string rather than null; each optional field is added only when
     * CommonUtil.isNull does not report it.
     */
    public String mInvite = "";
    public String mLoginkey;
    public String mName = "";

    public SendMessageRunnable(IRefreshUIContainer mIRefreshUIContainer) {
        this.mIRefreshUIContainer = mIRefreshUIContainer;
    }

    public void run() {
        String url = getJsonUrl();
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
        Message msg = new Message();
        try {
            JSONObject jsonObject = new JSONObject(HttpUrl.Accept(url, url, this.mRequestTime, null));
            // If checkError reports true, the method returns early without posting a message here.
            if (checkError(jsonObject)) {
                return;
            }
            // optJSONObject yields null when "list" is absent or not an object, and that null is
            // what gets passed to getJsonString.
            JSONObject child = jsonObject.optJSONObject("list");
            msg.obj = CommonUtil.getJsonString("invite", child);
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            msg.obj = Integer.valueOf(R.string.Common_Net_RequestTimeoutError);
        }
        this.myHandler.sendMessage(msg);
    }

    private String getJsonUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://www.service.example");
        buffer.append("/api.php?h=api_user/invite");
        // Each optional value is URL-encoded as UTF-8. If encoding throws, that one parameter is
        // dropped and the rest of the URL is still built.
        if (!CommonUtil.isNull(this.mLoginkey)) {
            try {
                String mloginkey = URLEncoder.encode(this.mLoginkey.toString(), "UTF-8");
                buffer.append("&");
                buffer.append("loginkey");
                buffer.append("=");
                buffer.append(mloginkey);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        if (!CommonUtil.isNull(this.mInvite)) {
            try {
                String minvite = URLEncoder.encode(this.mInvite.toString(), "UTF-8");
                buffer.append("&");
                buffer.append("invite");
                buffer.append("=");
                buffer.append(minvite);
            } catch (UnsupportedEncodingException e12) {
                e12.printStackTrace();
            }
        }
        if (!CommonUtil.isNull(this.mName)) {
            try {
                String mname = URLEncoder.encode(this.mName.toString(), "UTF-8");
                buffer.append("&");
                buffer.append("name");
                buffer.append("=");
                buffer.append(mname);
            } catch (UnsupportedEncodingException e13) {
                e13.printStackTrace();
            }
        }
        // The config values are appended as they are, with no separator added here.
        buffer.append(ManageData.mConfigObject.VERSION_CODE);
        buffer.append(ManageData.mConfigObject.CLIENT_NAME);
        return buffer.toString();
    }
}
