package com.sytanex.android.ui.activity.user;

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
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.HashMap;

public class UserOrdInfoActivity extends BaseActivity {

	/** 当前view的标识 */
	private static String mTag = "UserOrdListActivity";
	
	/**
	 * 自定义进度条
	 */
	private CustomProgressDialog mCustomProgressDialog;

	private LinearLayout netError;
	private CustomWebViewHtml mWebView;
	private CustomWebViewHtml mWebView2;
	

	/** 订单id */
	private int id = -1;

	/** 判断页面是否第一次打开 */
	private boolean isLoading = true;
	/**
	 * 判断页面是否加载失败
	 */
	private boolean isError = false;
	
	private static final String homeUrl = "http://www.shop-portal.example/view/waphtml/user/order/info.html?client=android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_web_url_layout);
		fillData();
	}

	private void fillData() {
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		Intent intent = getIntent();
		// Defaults to -1 when the caller passes no id; the value goes into the page URL as it is.
		id = intent.getIntExtra("id", -1);
		ininTitle();
		initWeb();
	}

	private void ininTitle() {
		Button mBackBtn = (Button) findViewById(R.id.common_top_back_btn);
		mBackBtn.setOnClickListener(onClick);

		TextView mTopTitle = (TextView) findViewById(R.id.common_top_title);
		mTopTitle.setText("订单详细");
	}

	private void initWeb() {
		mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView2 = (CustomWebViewHtml) findViewById(R.id.webview2);
		mWebView2.setWebViewClient(mWebViewClient);
		netError = (LinearLayout) findViewById(R.id.net_error);
		netError.setOnClickListener(onClick);

		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			case R.id.net_error:
				// Clearing the cache makes the retry fetch the order page from the network again.
				mWebView.clearCache(true);
				refreshWeb();
				break;
			}
		}
	};

	/**
	 * Resets both flags so that the loading page's next onPageFinished starts the order load
	 * again, and puts the loader back in front.
	 */
	private void refreshWeb() {
		isError = false;
		isLoading = true;
		mWebView2.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);

		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void getWebContent() {
		mWebView.setVisibility(View.GONE);
		// The timestamp makes each request URL different from the last.
		mWebView.loadUrl(homeUrl+"&loginkey=" + ManageData.mConfigObject.sLoginKey +
				ManageData.mConfigObject.VERSION_CODE + "&id=" + id + "&rand=" + CommonUtil.getTimeStamp());
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,"shouldOverrideUrlLoading方法 url --> " + url);
			// The web view never navigates by itself, since the method always returns true. The
			// bytes are re-read as UTF-8 so that non-ASCII text from the page, such as a toast
			// message, comes out readable. Parse errors are logged and ignored.
			try {
				String url1 = new String(url.getBytes("ISO-8859-1"),"UTF-8");
				if (htmlIsError(url1)) {
					finish();
				} else if (url1.contains("sytanex://businessBack")) {
					tuidingOrd(url1.replace("sytanex://businessBack::", ""));
				}else if (url1.contains("sytanex://businessPhone")) {
					callPhone(url1.replace("sytanex://businessPhone::", ""));
				}
			} catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.e,mTag, "html返回约定方式错误！");
			}
			return true;
		}
		
        private void showErrorMess(){
        	isError = true;
			mWebView.stopLoading();
			mWebView2.stopLoading();

			mWebView.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			netError.setVisibility(View.VISIBLE);
        }
        
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		// A "phone" value of "-1" means there is no number, so only a toast is shown; any other
		// value is passed to the dialer.
		private void callPhone(String url) {
			HashMap<String, String> hm = CommonUtil.strToMap(url, "::");
        	String phone = hm.get("phone");
        	if("-1".equals(phone)){
        		mApplicationUtil.ToastShow(mContext, "暂无电话信息！");
        	}else{
        		CommonUtil.startPhoneDial(mContext, phone);
	        	hm.clear();
        	}
		}

		// The payload is split into key/value pairs on "::". "str" is toasted and "submit" picks
		// the action: 1 shows the dialog with a 30000L argument, 2 hides it, and 3 returns
		// RESULT_OK and closes. Other values only toast.
		private void tuidingOrd(String url) {
			HashMap<String, String> hm = CommonUtil.strToMap(url, "::");
			String re = Common.objectToString(hm.get("str"));
			int id = Common.objectToInteger(hm.get("submit"));
			mApplicationUtil.ToastShow(mContext, re);
			switch (id) {
			case 1:
				mCustomProgressDialog.show(30000L);
				break;
			case 2:
				mCustomProgressDialog.hide();
				break;
			case 3:
				setResult(RESULT_OK,new Intent());
				finish();
				mCustomProgressDialog.hide();
				break;
			}
			hm.clear();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,"onPageStarted方法 url --> " + url);
			// While isError is set, any page that starts loading leaves only the error panel
			// visible, until refreshWeb clears the flag.
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			}else{
				netError.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag,"onPageFinished方法 url --> " + url);
			webView.setVisibility(View.VISIBLE);
			if (isError) {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else if (isLoading) {
				isLoading = false;
				getWebContent();
			} else {
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.VISIBLE);
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		mCustomProgressDialog.dismiss();
		mWebView.destroy();
		mWebView2.destroy();
		super.onDestroy();
	}

}
