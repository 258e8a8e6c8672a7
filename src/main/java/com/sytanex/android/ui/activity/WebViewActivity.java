/*
 * Shows the page named by the "url" extra in a CustomWebView with a progress bar, and falls back
 * to a default address when CommonUtil.isNull rejects the extra. The chrome client mirrors load
 * progress into the bar, the view client keeps each followed link in the same view, and leaving
 * with back reports RESULT_OK.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.sytanex.android.ui.custom.CustomWebView;
import com.sytanex.android.ui.util.CommonUtil;

public class WebViewActivity extends BaseActivity {

	private String mUrl = "";

	private CustomWebView mCustomWebView;
	private WebViewClient mWebViewClient;

	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_more_regist);
		fillData();
	}

	private void initVar() {
		mUrl = getIntent().getStringExtra("url");
		mUrl = !CommonUtil.isNull(mUrl) ? mUrl : "http://www.neighborhood.example";
	}

	private void fillData() {
		initContent();
	}

	private void initContent() {
		mProgressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		// WebView reports progress from 0 to 100, so this max maps it directly.
		mProgressBar.setMax(100);

		mCustomWebView = (CustomWebView) findViewById(R.id.web_browser);
		mCustomWebView.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				((CustomWebView) view).setProgress(newProgress);
				mProgressBar.setProgress(mCustomWebView.getProgress());
				return;
			}

			// Page titles are ignored.
			public void onReceivedTitle(WebView view, String titleStr) {
				return;
			}
		});

		// keep navigation inside this web view
		mWebViewClient = new WebViewClient() {
			// Loading the url here and returning true keeps the link inside this view instead of
			// handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
		mCustomWebView.setWebViewClient(mWebViewClient);
		mCustomWebView.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed() {
		// The caller receives RESULT_OK with an empty intent whenever back is pressed.
		setResult(RESULT_OK, new Intent());
		finish();
		super.onBackPressed();
	}
}
