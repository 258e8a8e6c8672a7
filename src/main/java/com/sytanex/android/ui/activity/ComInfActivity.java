package com.sytanex.android.ui.activity;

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
import com.sytanex.android.data.object.OverlayItemObject;
import com.sytanex.android.ui.activity.mapshow.ShowOverlayActivity;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ComInfActivity extends BaseActivity{
	private static String mTag="ComInfActivity";
	private CustomWebViewHtml mWebView;
	private CustomWebViewHtml mWebView2;
	private LinearLayout netError;
	/**
	 * True until the loading page finishes; decides whether the next onPageFinished starts the
	 * content load or reveals the content.
	 */
	private boolean isLoading=true;
	/**
	 * Set by any load error and cleared only by refreshWeb; while true, the page callbacks keep
	 * the error panel shown.
	 */
	private boolean isError=false;
	private final static String homeUrl="http://www.community.example/view/waphtml/area/index.html?client=android";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cominf);
		fillData();
	}


	private void fillData() {
		ininTitle();
		initWeb();
	}


	private void ininTitle() {
		Button bacBtn=(Button) findViewById(R.id.common_top_back_btn);
		bacBtn.setOnClickListener(onClick);
		TextView titleText=(TextView) findViewById(R.id.common_top_title);
		titleText.setText("小区概况");
	}

	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_top_back_btn:
				finish();
				break;
			}
		}
	};

	private void initWeb(){
		mWebView=(CustomWebViewHtml) findViewById(R.id.webview);
		netError = (LinearLayout) findViewById(R.id.net_error);
		netError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.clearCache(true);
				refreshWeb();
			}
		});
		mWebView.setWebViewClient(mWebViewClient);
		mWebView2=(CustomWebViewHtml) findViewById(R.id.webview2);
		mWebView2.setWebViewClient(mWebViewClient);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void refreshWeb(){
		// Resetting both flags makes the loading page's onPageFinished trigger getWebContent
		// again.
		isError=false;
		isLoading=true;
		mWebView2.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
		mWebView2.loadUrl("file:///android_asset/Public/loading.html");
	}

	private void getWebContent(){
		mWebView.setVisibility(View.GONE);
		// Community id and VERSION_CODE are joined into the id value, and the rand timestamp makes
		// each request URL differ.
		mWebView.loadUrl(homeUrl+"&id="+
				ManageData.mConfigObject.sCommunityId+
				ManageData.mConfigObject.VERSION_CODE+"&rand="+
				CommonUtil.getTimeStamp());
	}

	private WebViewClient mWebViewClient=new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "shouldOverrideUrlLoading方法 url --> "+url);
			try {
				// Reads the URL's chars as ISO-8859-1 bytes and decodes those bytes as UTF-8,
				// turning one-char-per-byte text back into characters.
				String tempUrl=new String(url.getBytes("ISO-8859-1"), "UTF-8");
				if (htmlIsError(tempUrl)) {
					finish();
				}else if(tempUrl.contains("sytanex://areaCall")){
					// The prefix is stripped and the rest is split into a map by strToMap on "::".
					callPhone(tempUrl.replace("sytanex://areaCall::", ""));
				}
			}catch (Exception e) {
				CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "html返回约定方式错误！");
			}
			// Returning true for every URL stops the WebView from navigating; only the handled
			// links have any effect.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageStarted方法 url --> "+url);
			if(isError){
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			}else{
				netError.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageFinished方法 url --> "+url);
			// The finished view is shown first; the branches below then set the final visibility.
			webView.setVisibility(View.VISIBLE);
			if(isError){
				mWebView2.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			}else{
				// The local loading page just finished: the flag is cleared and the remote load
				// starts with mWebView hidden and mWebView2 still showing.
				if (isLoading) {
					isLoading=false;
					getWebContent();
				}else{
					mWebView2.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
			}
		}

		private void showErrorMess(){
			ComInfActivity.this.isError=true;
			mWebView.stopLoading();
			mWebView2.stopLoading();
			mWebView.setVisibility(View.GONE);
			mWebView2.setVisibility(View.GONE);
			netError.setVisibility(View.VISIBLE);
		}

		private void callPhone(String str){
			HashMap<String, String> hm=CommonUtil.strToMap(str, "::");
			int type=Common.objectToInteger(hm.get("type"));
			String coord_x,coord_y,phone;
			// Types 0 to 2 dial the "phone" value, where "-1" only shows a toast; 3 opens a street
			// view with the coordinates, 4 opens the map, and other types do nothing.
			switch (type) {
			case 0:
			case 1:
			case 2:
				phone=hm.get("phone");
				if("-1".equals(phone)){
					mApplicationUtil.ToastShow(mContext, "暂无电话信息！");
				}else{
					CommonUtil.startPhoneDial(mContext, phone);
				}
				break;
			case 3:
				coord_x=hm.get("coord_x");
				coord_y=hm.get("coord_y");
				Intent intent = new Intent(mContext, CommonMapStreeView.class);
				intent.putExtra("coord_x", coord_x);
				intent.putExtra("coord_y", coord_y);
				startActivity(intent);
				hm.clear();
				break;
			case 4:
				turnMap();
				hm.clear();
				break;
			}
		}
	};


	private void turnMap() {
		Intent it = new Intent(mContext,
				ShowOverlayActivity.class);
		ArrayList<OverlayItemObject> mOverlayList = new ArrayList<OverlayItemObject>();
		OverlayItemObject myCommunityItem,myLocationItem,chosenCommunityItem;
		myCommunityItem = new OverlayItemObject();// 我的小区位置
		myLocationItem = new OverlayItemObject();// 我的位置
		chosenCommunityItem = new OverlayItemObject();// 选择的小区位置

		int i = 0;
		// Unparsable coordinates become 0.0; each point is added only when both longitude and
		// latitude are nonzero, and sIndex numbers added points from 1 in order.
		myLocationItem.sLatitude = CommonUtil.strToDouble(ManageData.getMapInfo().sLatitude, 0.0d);
		myLocationItem.sLongitude = CommonUtil.strToDouble(ManageData.getMapInfo().sLongitude, 0.0d);
		myLocationItem.sImg = ManageData.mConfigObject.myHead;
		myLocationItem.sTitle = "我的位置";

		if (myLocationItem.sLongitude != 0.0d && myLocationItem.sLatitude != 0.0d) {
			mOverlayList.add(myLocationItem);
			myLocationItem.sIndex = ++i;
			myLocationItem.sType = 1;
		}
		myCommunityItem.sLongitude = CommonUtil.strToDouble(
				ManageData.mConfigObject.myLongitude, 0.0d);
		myCommunityItem.sLatitude = CommonUtil.strToDouble(
				ManageData.mConfigObject.myLatitude, 0.0d);
		myCommunityItem.sImg = ManageData.mConfigObject.myXq_cover;
		myCommunityItem.sTitle = CommonUtil.isNull(ManageData.mConfigObject.myCommunity) ?
				"我的小区位置" : ManageData.mConfigObject.myCommunity;

		if (myCommunityItem.sLongitude != 0.0d && myCommunityItem.sLatitude != 0.0d) {
			mOverlayList.add(myCommunityItem);
			myCommunityItem.sIndex = ++i;
			myCommunityItem.sType = 2;
		}

		chosenCommunityItem.sLongitude = CommonUtil.strToDouble(
				ManageData.mConfigObject.sLongitude, 0.0d);
		chosenCommunityItem.sLatitude = CommonUtil.strToDouble(
				ManageData.mConfigObject.sLatitude, 0.0d);
		chosenCommunityItem.sImg = ManageData.mConfigObject.sXq_cover;
		chosenCommunityItem.sTitle = CommonUtil.isNull(ManageData.mConfigObject.sCommunity) ?
				"选择的小区位置" : ManageData.mConfigObject.sCommunity;

		if (chosenCommunityItem.sLongitude != 0.0d && chosenCommunityItem.sLatitude != 0.0d
				&& (chosenCommunityItem.sLongitude != myCommunityItem.sLongitude && chosenCommunityItem.sLatitude != myCommunityItem.sLatitude)) {
			mOverlayList.add(chosenCommunityItem);
			chosenCommunityItem.sIndex = ++i;
			chosenCommunityItem.sType = 2;
		}

		
		CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "我的位置！myLocationItem.sLatitude = " + myLocationItem.sLatitude 
				+ " myLocationItem.sLongitude = " + myLocationItem.sLongitude);
		
		CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "我的小区位置！myCommunityItem.sLatitude = " + myCommunityItem.sLatitude 
				+ " myCommunityItem.sLongitude = " + myCommunityItem.sLongitude);
		
		CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "选择的小区位置！chosenCommunityItem.sLatitude = " + chosenCommunityItem.sLatitude 
				+ " chosenCommunityItem.sLongitude = " + chosenCommunityItem.sLongitude);

		// The ArrayList goes through the Serializable putExtra overload.
		it.putExtra("mOverlayList", mOverlayList);
		startActivity(it);
	}

	@Override
	protected void onDestroy() {
		// Both WebViews are destroyed before the activity itself.
		mWebView.destroy();
		mWebView2.destroy();
		super.onDestroy();
	}
}
