/*
 * Shows the user's order list page using two stacked web views. The second view shows a bundled
 * loading page first; once it finishes, the first view fetches the remote list using the stored
 * login key and a timestamp. One shared WebViewClient drives the swap through the isLoading and
 * isError flags: onPageFinished starts the remote load after the loading page, then reveals the
 * list. A load error hides both views and shows a tappable error panel. Links emitted by the page
 * are intercepted: an order-detail link opens UserOrdInfoActivity, and an OK result from it
 * restarts the whole load sequence.
 */
package com.sytanex.android.ui.activity.user;

import java.util.Map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

public class UserOrdListActivity extends BaseActivity {
    private static String mTag = "UserOrdListActivity";

    /**
     * Base list URL; getWebContent appends more query parameters with "&", so it must already
     * contain a query part.
     */
    private final static String homeUrl = "http://www.community-portal.example/view/waphtml/user/order/index.html?client=android";

    /**
     * mWebView holds the remote order list; mWebView2 only ever shows the bundled loading page and
     * is hidden once the list is ready.
     */
    private CustomWebViewHtml mWebView = null;
    private CustomWebViewHtml mWebView2 = null;
    // 是否开始加载首页
    private boolean isLoading = true;
    private LinearLayout netError;
    /**
     * Set by a load error and cleared only by refreshWeb; while set, onPageStarted and
     * onPageFinished keep both web views hidden and the error panel shown.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common_web_url_layout);

        fillData();
    }

    // 加载数据
    private void fillData() {

        ininTitle();

        initWeb();
    }

    // 初始化头部
    private void ininTitle() {
        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(onClick);

        TextView mTitle = (TextView) findViewById(R.id.common_top_title);
        mTitle.setText("我的订单");
    }

    // 初始化界面
    private void initWeb() {
        mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
        // Both views share one client, so the callbacks decide what to do from the flags rather
        // than from which view fired.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
        mWebView2.setWebViewClient(mWebViewClient);
        netError = (LinearLayout) findViewById(R.id.net_error);
        netError.setOnClickListener(onClick);
        // Loading the bundled page starts the sequence: its onPageFinished, with isLoading still
        // true, triggers getWebContent.
        mWebView2.loadUrl("file:///android_asset/Public/loading.html");
    }

    // 刷新页面
    private void refreshWeb() {
        // Resetting both flags before reloading the loading page makes the next onPageFinished
        // start a fresh remote load instead of showing the error panel again.
        isError = false;
        isLoading = true;
        mWebView2.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mWebView2.loadUrl("file:///android_asset/Public/loading.html");
    }

    // 初始化界面数据
    private void getWebContent() {
        mWebView.setVisibility(View.GONE);
        // Clearing the cache and appending a current timestamp makes each URL differ, so the list
        // is fetched again rather than taken from a cached copy.
        mWebView.clearCache(true);
        mWebView.loadUrl(homeUrl + "&loginkey="
                + ManageData.mConfigObject.sLoginKey
                + ManageData.mConfigObject.VERSION_CODE + "&rand="
                + CommonUtil.getTimeStamp());
    }

    // 按钮事件
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.common_top_back_btn:
                finish();
                break;
            case R.id.net_error:
                // Tapping the error panel clears the list cache and restarts the
                // loading-page-then-list sequence.
                mWebView.clearCache(true);
                refreshWeb();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both web views are destroyed before the activity's own teardown.
        mWebView.destroy();
        mWebView2.destroy();
        super.onDestroy();
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        // Returns true for every URL, so neither view ever navigates by itself; the page reaches
        // the app only through the links handled here.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "shouldOverrideUrlLoading方法 url --> " + url);

            try {
                // The URL's characters are turned back into ISO-8859-1 bytes and decoded as UTF-8.
                // Any exception here, including one thrown from htmlIsError or showOrdInfo, is
                // only logged.
                String url_new = new String(url.getBytes("ISO-8859-1"), "UTF-8");
                // If htmlIsError accepts the URL the activity closes. Otherwise only URLs
                // containing the order-detail scheme are acted on, and every other URL is ignored.
                if (htmlIsError(url_new))
                    finish();
                else if (url_new.contains("sytanex://orderDetail")) {
                    // Strips the scheme prefix with its trailing "::", leaving the remaining
                    // "::"-separated text for showOrdInfo.
                    showOrdInfo(url_new.replace("sytanex://orderDetail::", ""));
                }
            } catch (Exception e) {
                CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag,
                        "html返回约定方式错误！");
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
            showErrorMess();
        }

        private void showErrorMess() {
            isError = true;
            // Both views stop loading and are hidden; isError keeps them hidden through any later
            // page callbacks until refreshWeb clears it.
            mWebView.stopLoading();
            mWebView2.stopLoading();
            mWebView.setVisibility(View.GONE);
            mWebView2.setVisibility(View.GONE);
            netError.setVisibility(View.VISIBLE);
        }

        private void showOrdInfo(String url) {
            // The text is split with "::" as separator, and the value under "id" is converted to
            // an int and passed as the "id" extra.
            Map<String, String> m = CommonUtil.strToMap(url, "::");
            int ordid = Common.objectToInteger(m.get("id"));

            Intent myIntent = new Intent(mContext, UserOrdInfoActivity.class);
            myIntent.putExtra("id", ordid);
            // The request code is a resource id; onActivityResult matches the same id to reload
            // the list when the detail screen returns RESULT_OK.
            startActivityForResult(myIntent,
                    R.id.requestcode_ordlist_refresh);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "onPageStarted方法 url --> " + url);
            // A page start during the error state keeps the error panel up; any other start hides
            // it.
            if (isError) {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            } else
                netError.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,
                    "onPageFinished方法 url --> " + url);

            // The view that just finished is shown first, then the branches settle the final
            // state. On error both views are hidden. After the loading page, the remote load
            // starts with mWebView hidden. After the list page, the loading view is hidden and the
            // list shown.
            webView.setVisibility(View.VISIBLE);
            if (isError) {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                netError.setVisibility(View.VISIBLE);
            } else if (isLoading) {
                // Cleared before getWebContent so that the list page's own onPageFinished takes
                // the last branch instead of starting another load.
                isLoading = false;
                getWebContent();
            } else {
                mWebView2.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload; a cancelled detail screen leaves the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case R.id.requestcode_ordlist_refresh:
                mWebView.clearCache(true);
                refreshWeb();
                break;
            default:
                break;
            }
        }
    }
}
