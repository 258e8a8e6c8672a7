/*
 * Shows the store order page in a web view for a product id received as a String extra, and sends
 * the login key, city and community from the shared config. A bundled loading page appears first
 * in the second web view. When it finishes, the first view requests the real page, and the flags
 * isLoading and isError decide what each onPageFinished call does. Command links from the page are
 * intercepted to show or hide the progress dialog, show messages and close the screen. A load
 * error replaces both views with a retry panel; tapping it clears the cache and restarts from the
 * loading page.
 */
package com.sytanex.android.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;

/**
 * Title: StoreOrderActivity.java
* @Package com.sytanex.android.ui.activity
* @Description: 商城商品下单
 */
public class StoreOrderActivity extends BaseActivity{
	private static String mTag = "StoreOrderActivity";
	private static final String homeUrl = "https://www.shop-portal.example/view/waphtml/shop/order_v2.html?client=android";

	private CustomWebViewHtml mWebView;
	private CustomWebViewHtml mWebView2;
	private LinearLayout netError;
	private CustomProgressDialog mCustomProgressDialog;

	private boolean isLoading = true;
	private boolean isError = false;
	/**
	 * This is null when no id extra is sent, and string concatenation then writes "null" into the
	 * request URL.
	 */
	private String id;

	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVar();
		setContentView(R.layout.activity_storeorder);
		fillData();
	}

	private void initVar() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);
		id = this.getIntent().getStringExtra("id");
	}

	@SuppressWarnings("deprecation")
	private void fillData() {
		initTitle();
		initWeb();
	}

	private void initTitle() {
		Button bckbtn = (Button) findViewById(R.id.back_btn);
		bckbtn.setOnClickListener(onClick);
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWeb() {
		mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
		mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
		netError = (LinearLayout) findViewById(R.id.net_error);
		netError.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.clearCache(true);
				refreshWeb();
			}
		});
		// Network images stay blocked until onPageStarted lifts the block for a load that has no
		// error.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView2.setWebViewClient(mWebViewClient);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	/**
	 * Resets both flags and reloads the bundled page, so a retry repeats the launch sequence.
	 */
	private void refreshWeb(){
		isError = false;
		isLoading = true;
		mWebView2.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void getWebContent(){
		mWebView.setVisibility(View.GONE);
		mWebView.loadUrl(homeUrl + "&id="+ id +"&loginkey="+ManageData.mConfigObject.sLoginKey+"&city=" + ManageData.mConfigObject.sCityId + "&community_id="+ ManageData.mConfigObject.sCommunityId +  ManageData.mConfigObject.VERSION_CODE+"&rand="+CommonUtil.getTimeStamp());
	}

	/** 日志中隐藏登录凭证 **/
	private static String maskLoginKey(String url) {
		// Masks everything from "loginkey=" up to the next '&', so "&loginkey=abc&city=1" becomes
		// "&loginkey=***&city=1". A null URL is returned as null rather than throwing.
		return url == null ? null : url.replaceAll("loginkey=[^&]*", "loginkey=***");
	}

	OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			}
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "shouldOverrideUrlLoading方法 url --> " + maskLoginKey(url));
			try {
				// Same recoding as the detail screen: the characters are taken as ISO-8859-1 bytes
				// and decoded as UTF-8.
				url = new String(url.getBytes("ISO-8859-1"), "UTF-8");
				if(htmlIsError(url)){
					finish();
				} else if(url.contains("sytanex://shopOrder")){
					String str2 = url.replace("sytanex://shopOrder::", "");
					getInfo(str2);
				}
			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "html返回约定方式错误！");
			}
			// Always returns true, so the web view never follows a clicked URL itself.
			return true;
		}

		private void getInfo(String str) {
			HashMap<String,String> infoMap = CommonUtil.strToMap(str, "::");
			// Links without a submit key are ignored. With one, its number selects the action and
			// "str" supplies the message text.
			if(infoMap.containsKey("submit")){
				int type = Common.objectToInteger(infoMap.get("submit"));
				String info  = infoMap.get("str");
				switch (type) {
				// 5 only hides the progress dialog.
				case 5:
					mCustomProgressDialog.hide();
					break;
				// 6 shows the message and closes the screen.
				case 6:
					mApplicationUtil.ToastShow(mContext, info);
					finish();
					mCustomProgressDialog.hide();
					break;
				// 7 shows the progress dialog, passing 30000L.
				case 7:
					mCustomProgressDialog.show(30000L);
					break;
				// Any other number only shows the message.
				default:
					mApplicationUtil.ToastShow(mContext, info);
					break;
				}
			}
			infoMap.clear();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageStarted方法 url --> " + maskLoginKey(url));
			/** 是否出现错误 **/
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else {
				netError.setVisibility(View.GONE);
				mWebView.getSettings().setBlockNetworkImage(false);
				view.requestFocus();
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageFinished方法 url --> " + maskLoginKey(url));
			webView.setVisibility(View.VISIBLE);
			webView.requestFocus();
			/** 是否出现错误 **/
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else {
				// There is a single preload step here: when the loading page finishes in the
				// second view, isLoading is cleared and the real page is requested in the first
				// view.
				if(isLoading){
					/**第二次加载**/
					isLoading = false;
					getWebContent();
				}else {
					// The real page has finished, so it replaces the loading view and takes focus.
					mWebView2.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		private void showErrorMess() {
			// isError stays set until refreshWeb, and both views stay hidden behind the retry
			// panel.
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
		// The dialog and both web views are released before super.onDestroy.
		mCustomProgressDialog.dismiss();
		mWebView.destroy();
		mWebView2.destroy();
		super.onDestroy();
	}
}
