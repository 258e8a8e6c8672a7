/*
 * Loads paged prize-record lists for a business from the service and hands them to the UI. The
 * caller sets mOperation and the query fields before running. "alllist" runs listInfo for a
 * summary list with totals, and "onelist" runs oneWinnerList for the detailed records of one item
 * identified by mId. Both methods build the URL by concatenation and clear and refill the shared
 * mCompanyCollectObject list. Each posts a Message with what 1, arg1 set to the server's
 * page_count and the results in obj, or what 0 with a timeout string resource id.
 */
package com.sytanex.android.ui.runnable.company;

import android.net.Uri;
import android.os.Message;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.CompanyCollectObject;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.BaseRunnable;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyCollectRunnable extends BaseRunnable implements Runnable {
    private static final String mTag = "CompanyCollectRunnable";
    /**
     * Public and reused: both methods clear it at the start and post it by reference, so a
     * receiver still holding it sees the next run's clear and refill.
     */
    public List<CompanyCollectObject> mCompanyCollectObject;
    public String mEndTime = null;
    public String mId = null;
    public String mLoginKey = null;
    /**
     * Any value other than "alllist" or "onelist" makes run do nothing and post no message.
     */
    public String mOperation = "alllist";
    /**
     * listInfo's row numbering treats mPage as starting at 1. Both fields default to 0 and are
     * always sent as page and pagesize.
     */
    public int mPage;
    public int mPageSize;
    public String mStartTime = null;
    public int mType = 0;
    public String mXid = null;

    public CompanyCollectRunnable(IRefreshUIContainer iRefreshUIContainer) {
        this.mIRefreshUIContainer = iRefreshUIContainer;
        this.mCompanyCollectObject = new ArrayList();
    }

    public void run() {
        if (this.mOperation.equals("alllist")) {
            listInfo();
        } else if (this.mOperation.equals("onelist")) {
            oneWinnerList();
        }
    }

    private void listInfo() {
        int i = 0;
        String url = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/total_list" + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
        // Optional filters are added only when non-null. loginkey and the two times go through
        // Uri.encode, while xid is appended as given.
        if (this.mLoginKey != null) {
            url = new StringBuilder(String.valueOf(url)).append("&loginkey=").append(Uri.encode(this.mLoginKey)).toString();
        }
        if (this.mStartTime != null) {
            url = new StringBuilder(String.valueOf(url)).append("&start_time=").append(Uri.encode(this.mStartTime)).toString();
        }
        if (this.mEndTime != null) {
            url = new StringBuilder(String.valueOf(url)).append("&end_time=").append(Uri.encode(this.mEndTime)).toString();
        }
        if (this.mXid != null) {
            url = new StringBuilder(String.valueOf(url)).append("&xid=").append(this.mXid).toString();
        }
        // type, page and pagesize are always appended, even at their default values.
        url = new StringBuilder(String.valueOf(url)).append("&type=").append(this.mType).append("&page=").append(this.mPage).append("&pagesize=").append(this.mPageSize).toString();
        Message msg = new Message();
        CommonUtil.listClear(this.mCompanyCollectObject);
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            JSONObject jsonObject = new JSONObject(HttpUrl.Accept(url, url, this.mRequestTime, null));
            // If checkError reports true, the method returns early and posts nothing itself.
            if (checkError(jsonObject)) {
                return;
            }
            JSONArray listObject = jsonObject.getJSONArray("list");
            // Rows are numbered by their position across pages, not by a server id. With mPage 3
            // and mPageSize 20, nPage is 40 and the first row gets sId "41".
            int nPage = (this.mPage - 1) * this.mPageSize;
            int len = listObject.length();
            for (i = 0; i < len; i++) {
                JSONObject orgItemObject = listObject.optJSONObject(i);
                CompanyCollectObject mCompanyCollectObjectTemp = new CompanyCollectObject();
                mCompanyCollectObjectTemp.sId = String.valueOf((i + 1) + nPage);
                mCompanyCollectObjectTemp.sUserName = CommonUtil.getJsonString("uname", orgItemObject);
                mCompanyCollectObjectTemp.sMoney = CommonUtil.getJsonString("money", orgItemObject);
                mCompanyCollectObjectTemp.sDealTime = CommonUtil.getJsonString("deal_time", orgItemObject);
                this.mCompanyCollectObject.add(mCompanyCollectObjectTemp);
            }
            // obj is a three-element list in this order: the records, then the "num" string, then
            // the "money" string from the top-level reply. The receiver must read it by index.
            List<Object> objects = new ArrayList();
            objects.add(this.mCompanyCollectObject);
            objects.add(CommonUtil.getJsonString("num", jsonObject));
            objects.add(CommonUtil.getJsonString("money", jsonObject));
            // page_count travels in arg1 alongside obj.
            msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObject);
            msg.obj = objects;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            msg.what = 0;
            msg.obj = Integer.valueOf(R.string.Common_Net_RequestTimeoutError);
        }
        this.myHandler.sendMessage(msg);
    }

    /**
     * Fetches the detailed records for the item in mId, keeping the server's own id, uid, name,
     * phone and deal time on each entry. Unlike listInfo, obj is the record list alone.
     */
    public void oneWinnerList() {
        int i = 0;
        String url = "http://www.service.example/api.php?appkey=YOUR_APP_KEY&secret=YOUR_APP_SECRET&h=api_business_prize/deal_list" + ManageData.mConfigObject.VERSION_CODE + ManageData.mConfigObject.CLIENT_NAME;
        if (this.mLoginKey != null) {
            url = new StringBuilder(String.valueOf(url)).append("&loginkey=").append(this.mLoginKey).toString();
        }
        if (this.mId != null) {
            url = new StringBuilder(String.valueOf(url)).append("&id=").append(this.mId).toString();
        }
        // page and pagesize are always sent here, and no type or time filters are added.
        url = new StringBuilder(String.valueOf(url)).append("&page=").append(this.mPage).append("&pagesize=").append(this.mPageSize).toString();
        Message msg = new Message();
        CommonUtil.listClear(this.mCompanyCollectObject);
        try {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            JSONObject jsonObject = new JSONObject(HttpUrl.Accept(url, url, this.mRequestTime, null));
            if (checkError(jsonObject)) {
                return;
            }
            // getJSONArray throws if "list" is missing or not an array, which lands in the catch
            // and is posted as a failure message.
            JSONArray listObject = jsonObject.getJSONArray("list");
            int len = listObject.length();
            for (i = 0; i < len; i++) {
                JSONObject orgItemObject = listObject.optJSONObject(i);
                CompanyCollectObject mCompanyCollectObjectTemp = new CompanyCollectObject();
                mCompanyCollectObjectTemp.sId = CommonUtil.getJsonString("id", orgItemObject);
                mCompanyCollectObjectTemp.sUid = CommonUtil.getJsonString("uid", orgItemObject);
                mCompanyCollectObjectTemp.sUserName = CommonUtil.getJsonString("uname", orgItemObject);
                mCompanyCollectObjectTemp.sPhone = CommonUtil.getJsonString("phone", orgItemObject);
                mCompanyCollectObjectTemp.sDealTime = CommonUtil.getJsonString("deal_time", orgItemObject);
                this.mCompanyCollectObject.add(mCompanyCollectObjectTemp);
            }
            msg.arg1 = CommonUtil.getJsonInt("page_count", jsonObject);
            msg.obj = this.mCompanyCollectObject;
            msg.what = 1;
        } catch (Exception e) {
            CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
            msg.what = 0;
            msg.obj = Integer.valueOf(R.string.Common_Net_RequestTimeoutError);
        }
        this.myHandler.sendMessage(msg);
    }
}
