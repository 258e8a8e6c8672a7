/*
 * Submits a lottery request on a background thread and reports the outcome to the UI through
 * myHandler. The caller sets the public fields before running it. run then builds the query with
 * getJsonUrl and performs the HTTP call. It posts a Message with what 1 and mLotteryNumObjects as
 * obj, or what 0 with a string resource id when the request or parsing throws.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.LotteryOfficialNumObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SendLotteryNumRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "SendLotteryNumRunnable";
    /**
     * Reused across runs: it is cleared at the start of each run and passed by reference as the
     * success payload.
     */
    private List<LotteryOfficialNumObject> mLotteryNumObjects;
    public String mLoginkey;
    /**
     * mLid and mNumber use -1 as a sentinel, and only values above zero are added to the query, so
     * -1 or 0 leaves that parameter out.
     */
    public int mLid = -1;
    public String mMobile;
    public int mNumber = -1;

    public SendLotteryNumRunnable(IRefreshUIContainer mIRefreshUIContainer) {
        this.mIRefreshUIContainer = mIRefreshUIContainer;
        this.mLotteryNumObjects = new ArrayList();
    }

    public void run() {
        String url = getJsonUrl();
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
        Message msg = new Message();
        CommonUtil.listClear(this.mLotteryNumObjects);
        try {
            JSONObject jsonObject = new JSONObject(HttpUrl.Accept(url, url, this.mRequestTime, null));
            // When checkError reports true, the method returns here and posts no message of its
            // own.
            if (checkError(jsonObject)) {
                return;
            }
            jsonObject.optJSONObject("list");
            msg.obj = this.mLotteryNumObjects;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.w, mTag, url);
            msg.what = 0;
            // Any exception, including a malformed response body, is reported as the
            // request-timeout string resource.
            msg.obj = Integer.valueOf(R.string.Common_Net_RequestTimeoutError);
        }
        this.myHandler.sendMessage(msg);
    }

    private String getJsonUrl() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://www.service.example");
        buffer.append("/api.php?h=api_lottery/rock_submit");
        // A null or empty login key is skipped; otherwise it is URL-encoded as UTF-8 before it is
        // appended.
        if (!(this.mLoginkey == null || "".equals(this.mLoginkey))) {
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
        if (this.mLid > 0) {
            buffer.append("&");
            buffer.append("lid");
            buffer.append("=");
            buffer.append(this.mLid);
        }
        if (!(this.mMobile == null || "".equals(this.mMobile))) {
            buffer.append("&");
            buffer.append("mobile");
            buffer.append("=");
            buffer.append(this.mMobile);
        }
        if (this.mNumber > 0) {
            buffer.append("&");
            buffer.append("number");
            buffer.append("=");
            buffer.append(this.mNumber);
        }
        // Both config values are appended as they are, with no separator added here.
        buffer.append(ManageData.mConfigObject.VERSION_CODE);
        buffer.append(ManageData.mConfigObject.CLIENT_NAME);
        return buffer.toString();
    }
}
