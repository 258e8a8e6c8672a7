/*
 * Fetches one of two option lists from the service and turns each entry into a StoreFilterObject
 * holding display text and a hidden value. requestUrlType, set by the caller before running,
 * chooses both the endpoint in getJsonUrl and the field mapping in run. Type 0 reads
 * "show"/"hidden" from the price list, and type 1 reads "title"/"id" from the category list. The
 * result goes to myHandler as what 1 with mList, or what 0 with a timeout string resource id on
 * failure.
 */
package com.sytanex.android.ui.runnable;

import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.StoreFilterObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreFilterRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "StoreFilterRunnable";
    /**
     * Reused across runs: run clears it at the start and sends it by reference, so a receiver
     * still holding it sees the next run's clear.
     */
    private List<StoreFilterObject> mList;
    /**
     * 0 selects the price endpoint with show/hidden fields, and 1 selects the category endpoint
     * with title/id fields. The constructor sets it to 0.
     */
    public int requestUrlType;

    public StoreFilterRunnable(IRefreshUIContainer mIRefreshUIContainer) {
        this.requestUrlType = 0;
        this.mList = new ArrayList();
        this.mIRefreshUIContainer = mIRefreshUIContainer;
    }

    public void run() {
        // One loop index serves both branches, because only one branch runs per call.
        int i = 0;
        String url = getJsonUrl();
        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
        Message msg = new Message();
        CommonUtil.listClear(this.mList);
        try {
            JSONObject jsonObject = new JSONObject(HttpUrl.Accept(url, url, this.mRequestTime, null));
            if (checkError(jsonObject)) {
                return;
            }
            int listCount;
            JSONObject temp;
            StoreFilterObject mStoreFilterObject;
            switch (this.requestUrlType) {
                case 0:
                    // optJSONArray returns null when "list" is missing, so length() throws and the
                    // catch reports failure. In case 1, getJSONArray throws directly, with the
                    // same result.
                    JSONArray filterArray = jsonObject.optJSONArray("list");
                    listCount = filterArray.length();
                    while (i < listCount) {
                        temp = filterArray.optJSONObject(i);
                        mStoreFilterObject = new StoreFilterObject();
                        mStoreFilterObject.sShow = CommonUtil.getJsonString("show", temp);
                        mStoreFilterObject.sHidden = CommonUtil.getJsonString("hidden", temp);
                        this.mList.add(mStoreFilterObject);
                        i++;
                    }
                    break;
                case 1:
                    JSONArray array = jsonObject.getJSONArray("list");
                    for (listCount = array.length(); i < listCount; i++) {
                        temp = array.optJSONObject(i);
                        mStoreFilterObject = new StoreFilterObject();
                        mStoreFilterObject.sShow = CommonUtil.getJsonString("title", temp);
                        mStoreFilterObject.sHidden = CommonUtil.getJsonString("id", temp);
                        this.mList.add(mStoreFilterObject);
                    }
                    break;
            }
            // Any other requestUrlType skips both cases and posts success with an empty list.
            msg.obj = this.mList;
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
        // Any other type adds no path, leaving only the host followed by the config values.
        switch (this.requestUrlType) {
            case 0:
                buffer.append("/api.php?h=api/price");
                break;
            case 1:
                buffer.append("/api.php?h=api_product/cat_list");
                break;
        }
        buffer.append(ManageData.mConfigObject.VERSION_CODE);
        buffer.append(ManageData.mConfigObject.CLIENT_NAME);
        return buffer.toString();
    }
}
