/*
 * Shows the about page inside a CustomWebView. The base address gets the version code, the client
 * name and a "rand" timestamp. A WebViewClient keeps later web links in the same view, adding the
 * version code and a fresh timestamp to each.
 */
package com.sytanex.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.custom.CustomWebView;
import com.sytanex.android.ui.util.CommonUtil;

/**
 * 关于我们
 * 
 */
public class MoreAboutusActivity extends BaseActivity {

    private CustomWebView mCustomWebView;
    private String mUrl;
    private WebViewClient mWebViewClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_aboutus);
        builderUI();

    }

    private void builderUI() {

        Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
        mTopTitle.setText(getString(R.string.Preferences_Other_AboutUs));

        // Base page and "?"; the version code, client name and a timestamp follow when it is loaded.
        mUrl = "http://www.community-portal.example/wap/index?";

        mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
        // Both callbacks are empty, so load progress and page titles are ignored and the top bar
        // keeps the about-us title.
        mCustomWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
        // Every web link is reloaded inside this WebView with the version code and a "rand" timestamp
        // appended. Returning true stops the default handling, so no external browser opens.
        mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links that are not http or https return false and are left to the WebView's
                // default handling.
                if (!URLUtil.isNetworkUrl(url)) {
                    return false;
                }
                // Adds "?" only when the link has no query yet. For example, ".../page" becomes
                // ".../page?" followed by the version code, while ".../page?a=1" gets the version
                // code appended directly.
                String sep = url.indexOf('?') < 0 ? "?" : "";
                view.loadUrl(url + sep + ManageData.mConfigObject.VERSION_CODE + "&rand=" + CommonUtil.getTimeStamp());
                return true;
            }
        };

        mCustomWebView.setWebViewClient(mWebViewClient);
        // The version code and client name are joined directly after the "?" of the base address,
        // with the timestamp last.
        mCustomWebView.loadUrl(mUrl + ManageData.mConfigObject.VERSION_CODE
                + ManageData.mConfigObject.CLIENT_NAME + "&rand=" + CommonUtil.getTimeStamp());

    }

}
