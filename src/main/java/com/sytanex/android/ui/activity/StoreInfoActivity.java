/*
 * Shows a store product's detail page in a web view and acts on command links that the page sends.
 * Two stacked web views hide the loading time. The second view shows a bundled loading page, then
 * the first view loads that same page, and only after it finishes does the first view fetch the
 * real page built from the product id and the config's city and community. The shared flags
 * isLoading and isError steer each onPageFinished call through that chain. A load error swaps both
 * views for a tap-to-retry panel that restarts the chain.
 */
package com.sytanex.android.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;

/**
 * Title: StoreInfoActivity.java
* @Package com.sytanex.android.ui.activity
* @Description: 商城商品详情
 */
public class StoreInfoActivity extends BaseActivity{
	private static String mTag = "StoreInfoActivity";
	private static final String homeUrl = "https://www.shop-portal.example/view/waphtml/shop/shop_info_v2.html?client=android";

	private CustomWebViewHtml mWebView;
	private CustomWebViewHtml mWebView2;
	private LinearLayout netError;
	private CustomProgressDialog mCustomProgressDialog;

	/**
	 * True until the real page has been requested; while it is set, onPageFinished moves the
	 * preload chain forward instead of revealing the page.
	 */
	private boolean isLoading = true;
	/**
	 * Set by a load error and cleared only by refreshWeb; while it is set, the page callbacks keep
	 * both web views hidden behind the error panel.
	 */
	private boolean isError = false;
	/**
	 * This is -1 when the intent carries no id extra, and recommendProduct can replace it to load
	 * another product.
	 */
	private int id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_common_web_url_layout);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		id = this.getIntent().getIntExtra("id",-1);
	}

	@SuppressWarnings("deprecation")
	private void fillData() {
		initTitle();
		initWeb();
	}

	private void initTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);
		TextView mTitle = (TextView) findViewById(R.id.common_top_title);
		mTitle.setText("商品详情");
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWeb() {
		mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);

		mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
		mWebView2.setWebViewClient(mWebViewClient);

		netError = (LinearLayout) findViewById(R.id.net_error);
		netError.setOnClickListener(onClick);

		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	/**
	 * Restarts the whole chain from the bundled loading page in the second view, so a retry goes
	 * through the same steps as the first launch.
	 */
	private void refreshWeb(){
		isError = false;
		isLoading = true;
		mWebView2.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void getWebContent(){
		mCustomProgressDialog.show(10000L);
		// The view stays hidden until onPageFinished makes the view that finished visible.
		mWebView.setVisibility(View.GONE);
		mWebView.loadUrl(homeUrl + "&id="+ id +"&city=" + ManageData.mConfigObject.sCityId + "&community_id="+ ManageData.mConfigObject.sCommunityId +  ManageData.mConfigObject.VERSION_CODE+"&rand="+CommonUtil.getTimeStamp());
	}

	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.net_error:
				// The cache is cleared, including disk files, before the retry reloads the pages.
				mWebView.clearCache(true);
				refreshWeb();
				break;
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "shouldOverrideUrlLoading方法 url --> " + url);
			try {
				// Reinterprets each character as an ISO-8859-1 byte and decodes those bytes as
				// UTF-8, so command text that arrived byte per character becomes readable; a
				// character outside ISO-8859-1 becomes '?' first.
				url = new String(url.getBytes("ISO-8859-1"), "UTF-8");
				if(htmlIsError(url)){
					finish();
				} else if(url.contains("sytanex://shopPhone")){
					final String str = url.replace("sytanex://shopPhone::", "");
					call(str);
				}else if(url.contains("sytanex://shopOrder")){
					String str2 = url.replace("sytanex://shopOrder::", "");
					orderProduct(str2);
				}else if(url.contains("sytanex://shopShow")){
					String str2 = url.replace("sytanex://shopShow::", "");
					recommendProduct(str2);
				}
			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "html返回约定方式错误！");
			}
			// Returning true stops the web view from navigating to any clicked URL, including URLs
			// that match no command.
			return true;
		}

		private void recommendProduct(String str){
			HashMap<String,String> hm = CommonUtil.strToMap(str, "::");
			// The current id is passed as the second argument. isLoading is already false by the
			// time the page can send this link, so the new product shows directly when it
			// finishes.
			id = Common.objectToInteger(hm.get("id"),id);
			getWebContent();
		}

		private void orderProduct(String str){
			HashMap<String,String> hm = CommonUtil.strToMap(str, "::");
			String id = hm.get("id");
			Intent intent = new Intent(mContext, StoreOrderActivity.class);
			// The id is passed as a String, which is how the order screen reads it with
			// getStringExtra.
			intent.putExtra("id", id);
			startActivity(intent);
			hm.clear();
		}

		private void call(String str) {
			HashMap<String,String> hm = CommonUtil.strToMap(str, "::");
			String phone = hm.get("phone");
			// A phone value of "-1" means there is no number, so a toast is shown instead of
			// opening the dialer.
			if("-1".equals(phone)){
				mApplicationUtil.ToastShow(mContext, "暂无电话信息！");
			}else {
				CommonUtil.startPhoneDial(mContext, phone);
				hm.clear();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageStarted方法 url --> " + url);
			/** 是否出现错误 **/
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
				mCustomProgressDialog.hide();
			} else {
				netError.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageFinished方法 url --> " + url);
			// Reveals whichever view finished; the branches below then hide the view that is not
			// wanted.
			view.setVisibility(View.VISIBLE);
			/** 是否出现错误 **/
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
				mCustomProgressDialog.hide();
			} else {
				if(isLoading){
					/** 加载状态 **/
					if (mWebView2 == view) {
						mWebView2.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
						CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "预加载任务url --> " + url);
						mWebView.loadUrl("file:///android_asset/Public/loading.html");
					} else {
						/**第二次加载**/
						isLoading = false;
						getWebContent();
					}
				}else {
					/** 加载完成 **/
					mWebView2.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mCustomProgressDialog.hide();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		// Both loads are stopped so that neither keeps running behind the error panel.
		private void showErrorMess() {
			isError = true;
			mWebView.stopLoading();
			mWebView2.stopLoading();
			mWebView.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			netError.setVisibility(View.VISIBLE);
			mCustomProgressDialog.hide();
		}
	};

	@Override
	protected void onDestroy() {
		// The dialog and both web views are released before super.onDestroy.
		mCustomProgressDialog.dismiss();
		mWebView.destroy();
		mWebView2.destroy();
		super.onDestroy();
	}
}
