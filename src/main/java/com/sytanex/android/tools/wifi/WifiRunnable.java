/*
 * Fetches a URL and stores the response in a static field for other code to read.
 */
package com.sytanex.android.tools.wifi;

import com.tcsos.net.HttpUrl;
import com.sytanex.android.ui.util.CommonUtil;

public class WifiRunnable implements Runnable {
    private final static String mTag = "SystemRunnable";

    public static String mContent;
    public static boolean mRunLock = false;

    public String mUrl, mOperation = "";

    @Override
    public void run() {
        getWifi();
    }

    private void getWifi() {
        // mRunLock stays true while the request runs, so readers can tell when mContent is still
        // being refreshed.
        mRunLock = true;
        String url = mUrl;

        CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, url);
        // The request has a 5-second timeout.
        mContent = HttpUrl.Accept(url, url, 5 * 1000, null);
        mRunLock = false;
    }

}
