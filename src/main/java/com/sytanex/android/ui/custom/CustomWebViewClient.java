/*
 * Forwards a web view's page-lifecycle and link callbacks to one IWebViewClient listener given at
 * construction. When a page starts or finishes, the view itself is told first; it must be a
 * CustomWebView. Then the listener is called, then the base WebViewClient. Errors go to the
 * listener and then to the base class. Whether a link is loaded is decided by the listener alone.
 */
package com.sytanex.android.ui.custom;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 适应自定义webView表现,指定webView的回调
 */
public class CustomWebViewClient extends WebViewClient {
	/*********************************************** Members Start *************************************************/
	private IWebViewClient mIWebViewClient;
	/*********************************************** Members End ***************************************************/

	/*********************************************** interface Start ***********************************************/
	public interface IWebViewClient {
		/** 网页加载完成 */
		public void onPageFinished(String url);

		/** 网络错误 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

		/** 网页开始加载 */
		public void onPageStarted(WebView webView, String url, Bitmap favicon);

		/** 网页链接点击 */
		public boolean shouldOverrideUrlLoading(WebView webView, String url);
	}
	/*********************************************** interface End *************************************************/

	/*********************************************** Constructor Start *********************************************/
	public CustomWebViewClient(IWebViewClient iWebViewClient) {
		// The listener must not be null, because every callback below calls it without a check.
		this.mIWebViewClient = iWebViewClient;
	}
	/*********************************************** Constructor End ***********************************************/

	/*********************************************** override Start ************************************************/
	/**
	 * 网页加载完成
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		((CustomWebView) view).notifyPageFinished();
		// This runs after the view's own finish notification, so the listener sees the
		// CustomWebView already updated. The cast above means this client may only be attached to
		// a CustomWebView.
		this.mIWebViewClient.onPageFinished(url);
		super.onPageFinished(view, url);
	}

	/**
	 * 网络错误
	 */
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// The listener sees the error before the base WebViewClient handles it.
		this.mIWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * 网页开始加载
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		((CustomWebView) view).notifyPageStarted();
		// The order matches onPageFinished: first the view, then the listener, then super.
		this.mIWebViewClient.onPageStarted(view, url, favicon);
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * 网页链接点击
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// The base class is not consulted; the listener's return value alone decides. Per the
		// WebViewClient contract, true means the app handles the URL and the WebView does not load
		// it.
		return this.mIWebViewClient.shouldOverrideUrlLoading(webView, url);
	}
	/*********************************************** override End **************************************************/

}
