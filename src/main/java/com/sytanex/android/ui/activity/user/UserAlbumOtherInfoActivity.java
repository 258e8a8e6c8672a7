/*
 * Shows another user's album page in a web view: it reads the "uid" intent extra, builds the page
 * URL from it and loads it with the config's version code, client name and a timestamp "rand"
 * parameter appended. Each link tapped in the page is reloaded in the same view with the same
 * suffix, and load progress is copied to a progress bar.
 */
package com.sytanex.android.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomWebView;
import com.sytanex.android.ui.util.CommonUtil;

public class UserAlbumOtherInfoActivity extends BaseActivity {

	private String mUrl;
	private String mUid;
	
	private Button mUserAlbumOtherInfoBack;
	private CustomWebView mCustomWebView;
	private ProgressBar mProgressBar;
	private WebViewClient mWebViewClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		// The layout must be set before builderUI, which looks up its views with findViewById.
		setContentView(R.layout.activity_user_ablum_other_info);
		builderUI();
	}

	private void initVar() {
		
	}

	private void builderUI() {
		// 初始化
		mUid = getIntent().getStringExtra("uid").toString();
		mUrl = "http://www.community.example/client/c_user&uid=" + mUid;
		mUserAlbumOtherInfoBack =(android.widget.Button) findViewById(R.id.user_ablum_other_info_back);
		mUserAlbumOtherInfoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 初始化
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		// A max of 100 matches the 0 to 100 progress range that WebChromeClient reports.
		mProgressBar.setMax(100);
		mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
		mCustomWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				((CustomWebView) view).setProgress(newProgress);
				mProgressBar.setProgress(mCustomWebView.getProgress());
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The suffix is added to whatever URL the page asked for, so a link that already
				// carries it gets a second copy.
				view.loadUrl(url
						+ ManageData.mConfigObject.VERSION_CODE 
						+ ManageData.mConfigObject.CLIENT_NAME
						+ "&rand="
						+ CommonUtil.getTimeStamp());
				// Returning true tells the WebView the app handled this navigation, so only the
				// suffixed URL is loaded.
				return true;
			}
		};
		mCustomWebView.setWebViewClient(mWebViewClient);
		// The timestamp makes each request URL differ from earlier loads of the same page.
		mCustomWebView.loadUrl(mUrl
				+ ManageData.mConfigObject.VERSION_CODE 
				+ ManageData.mConfigObject.CLIENT_NAME
				+ "&rand="
				+ CommonUtil.getTimeStamp());
	}

}
