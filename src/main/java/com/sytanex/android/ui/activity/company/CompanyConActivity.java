/*
 * Shows a remote web page using two stacked web views that share one WebViewClient. mWebView2
 * first loads a local loading page. When that page finishes with isLoading still true,
 * getWebContent loads the remote page, carrying the login key and a timestamp, into the hidden
 * mWebView, and when that page finishes the two views swap. A load error sets isError and shows
 * the netError panel; tapping the panel calls refreshWeb, which resets both flags and starts the
 * chain again from the loading page.
 */
package com.sytanex.android.ui.activity.company;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

public class CompanyConActivity extends BaseActivity {
	private static String mTag = "CompanyConActivity";
	private static final String homeUrl = "https://www.portal.example/view/waphtml/business/focus/index.html?client=android";
	/**
	 * True until the loading page finishes; onPageFinished uses it to tell the loading page apart
	 * from the remote page.
	 */
	private boolean isLoading = true;
	/**
	 * Set by showErrorMess; while it is true, page events keep the error panel shown.
	 */
	private boolean isError = false;
	private CustomWebViewHtml mWebView;
	private LinearLayout netError;
	private String loginkey;
	private CustomWebViewHtml mWebView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_url_layout);
		fillData();
	}

	private void fillData() {
		loginkey = ManageData.mConfigObject.sLoginKey;
		initTitle();
		initWeb();
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText("关注我的人");
	}

	private void initWeb() {
		mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
		// 解决html跳转问题
		mWebView.setWebViewClient(mWebViewClient);
		mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
		mWebView2.setWebViewClient(mWebViewClient);

		// 网络错误提示
		netError = (LinearLayout) findViewById(R.id.net_error);
		netError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 强制更新缓存
				mWebView.clearCache(true);
				// The cache is cleared first so the retried remote page is fetched again rather
				// than taken from the cache.
				refreshWeb();
			}
		});
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void refreshWeb() {
		isError = false;
		isLoading = true;
		netError.setVisibility(View.GONE);
		mWebView2.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void getWebContent() {
		mWebView.setVisibility(View.GONE);
		// The rand timestamp makes each request URL different.
		mWebView.loadUrl(homeUrl + "&loginkey=" + loginkey
				+ ManageData.mConfigObject.VERSION_CODE + "&rand="
				+ CommonUtil.getTimeStamp());
	}

	// 日志中隐藏登录密钥
	private String maskLoginKey(String url) {
		// Replaces each occurrence of the login key with *** before logging; an empty key leaves
		// the url unchanged.
		if (url == null || CommonUtil.isNull(loginkey)) {
			return url;
		}
		return url.replace(loginkey, "***");
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.common_top_back_btn: // 返回按钮
				finish();
				break;
			}
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the view from following the link. The url is only re-decoded
			// from ISO-8859-1 bytes as UTF-8 and then logged.
			try {
				String html_data = new String(url.getBytes("ISO-8859-1"),"UTF-8");
				if (!htmlIsError(html_data)) {
					CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "shouldOverrideUrlLoading方法 url --> " + maskLoginKey(html_data));
				}
			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "html返回约定方式错误！");
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageStarted方法 url --> " + maskLoginKey(url));
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageFinished方法 url --> " + maskLoginKey(url));
			// The view that finished is shown first, and the branches below then set the final
			// visibility.
			webView.setVisibility(View.VISIBLE);
			// 出现错误
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else {
				if (isLoading) {
					isLoading = false;
					// The loading page is done, so the remote page starts loading in the hidden
					// mWebView.
					getWebContent();
				} else {
					mWebView2.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		private void showErrorMess() {
			// Stops both loads and hides both views behind the error panel until refreshWeb runs.
			isError = true;
			mWebView.stopLoading();
			mWebView2.stopLoading();
			mWebView.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			netError.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		// Both web views are destroyed before the activity itself.
		mWebView.destroy();
		mWebView2.destroy();
		super.onDestroy();
	}

}
