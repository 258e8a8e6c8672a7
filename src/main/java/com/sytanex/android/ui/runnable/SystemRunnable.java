/*
 * Asks the service whether a newer app version exists and reports the answer through myHandler.
 * run acts only when mOperation equals "version", ignoring case. getVersion formats mCurrorVersion
 * into the query and then posts one of three results: 0 on a null response or a parse failure,
 * RESULT_VERSION_NEWS when "list" is the literal false, or 1 with a filled VersionObject.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.object.VersionObject;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import org.json.JSONObject;

public class SystemRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "SystemRunnable";
    /**
     * This value replaces the %s in the version-check URL; it is "100" unless the caller sets it.
     */
    public String mCurrorVersion = "100";
    public String mOperation = "";

    public SystemRunnable(IRefreshUIContainer iRefreshUIContainer) {
        this.mIRefreshUIContainer = iRefreshUIContainer;
    }

    public void run() {
        // Any other operation, including null, returns without posting a message.
        if (this.mOperation != null && this.mOperation.toLowerCase().equals("version")) {
            getVersion();
        }
    }

    private void getVersion() {
        boolean must = true;
        String url = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_version/check&type=0&version=%s";
        Message msg = new Message();
        VersionObject mVersionObject = new VersionObject();
        url = String.format(url, this.mCurrorVersion);
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
        String JSONString = HttpUrl.Accept(url, url, this.mRequestTime, null);
        // A null response posts what 0 with obj left unset.
        if (JSONString == null) {
            msg.what = 0;
            this.myHandler.sendMessage(msg);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(JSONString);
            // A "list" value whose string form is "false" is treated as meaning no update is
            // available.
            if (jsonObject == null || jsonObject.get("list").toString().equals("false")) {
                msg.what = RESULT_VERSION_NEWS;
                this.myHandler.sendMessage(msg);
                return;
            }
            JSONObject listObject = jsonObject.getJSONObject("list");
            mVersionObject.sId = CommonUtil.getJsonString("id", listObject);
            mVersionObject.sDescript = CommonUtil.getJsonString("descript", listObject);
            mVersionObject.sName = CommonUtil.getJsonString("name", listObject);
            mVersionObject.sUrl = CommonUtil.getJsonString("url", listObject);
            if (CommonUtil.getJsonInt("must", listObject) != 0) {
                must = false;
            }
            mVersionObject.sMust = must;
            // Relative download paths are resolved against the service host
            if (!(mVersionObject.sUrl == null || mVersionObject.sUrl.toLowerCase().indexOf("http://") != -1 || mVersionObject.sUrl.toLowerCase().indexOf("https://") != -1)) {
                mVersionObject.sUrl = "http://www.service.example" + CommonUtil.getJsonString("url", listObject);
            }
            msg.obj = mVersionObject;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
        }
        this.myHandler.sendMessage(msg);
    }
}
