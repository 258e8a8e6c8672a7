/*
 * Shows the neighborhood home page in a WebView and turns the page's custom-scheme link clicks
 * into native screens. onCreate reads the community and city ids from the ManageData config, wires
 * the WebViewClient and the retry panel, then loads the home URL with the progress dialog shown
 * and the WebView hidden. When a load finishes without error, the unread notice id is pushed to
 * the page through JavaScript and location is started. A location callback then calls
 * index_obj.init and reveals the page. The shared isError flag decides whether the WebView or the
 * net-error panel is visible, and onResume reloads when the configured community changes.
 */
package com.sytanex.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tcsos.util.Common;
import com.sytanex.android.data.data.ManageData;
import com.sytanex.android.data.object.ConvenientCatObject;
import com.sytanex.android.data.object.OverlayItemObject;
import com.sytanex.android.tools.webview.CommonWebViewActivity;
import com.sytanex.android.ui.activity.mapshow.ShowOverlayActivity;
import com.sytanex.android.ui.activity.user.UserNeighborhoodActivity;
import com.sytanex.android.ui.custom.CustomProgressDialog;
import com.sytanex.android.ui.custom.CustomWebViewHtml;
import com.sytanex.android.ui.interfaces.IRefreshUIContainer;
import com.sytanex.android.ui.runnable.ConvenientCatRunnable;
import com.sytanex.android.ui.runnable.RefreshLocationRunnable;
import com.sytanex.android.ui.util.ApplicationUtil;
import com.sytanex.android.ui.util.CommonUtil;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends BaseActivity {

	private static String mTag = "HomeActivity";
	private LocationClient mLocationClient;
	private HomeLocationListenner mHomeLocationListenner;
	private ConvenientCatRunnable mConvenientCatRunnable;
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Static field: each instance's initWeb overwrites it, and onDestroy destroys whichever view
	 * it holds at that moment.
	 */
	public static CustomWebViewHtml mWebView;
	private RefreshLocationRunnable mRefreshLocationRunnable;
	private LinearLayout netError;

	/**
	 * These defaults hold only until initVar copies the config values. onResume compares cid with
	 * the config to detect a community switch.
	 */
	private String cid = "0";
	private String city = "";
	private String city_id = "0";
	private boolean myLocationLock = false;
	/**
	 * Stops a second fetch thread from starting while one is pending. The refreshUI callback
	 * clears it.
	 */
	private boolean mConvenientCatRunnableLock = false;
	/**
	 * VERSION_CODE is appended directly after this, with no separator added here, followed by
	 * &rand=.
	 */
	private static final String homeUrl = "http://www.neighborhood-portal.example/view/waphtml/index/index.html?client=android";

	/**
	 * Passed unchanged as page 1 and size 100 on every category fetch.
	 */
	private int page = 1;
	private int pagesize = 100;
	/**
	 * Set by showErrorMess and reset by refreshWeb. The page callbacks read it to choose between
	 * the WebView and the error panel.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);

		// Must run before fillData, because refreshWeb shows mCustomProgressDialog, which is
		// created here.
		initVar();

		setContentView(R.layout.activity_home);

		fillData();

	}

	private void initVar() {
		// Static setting applied before createDialog, so the new dialog is built with it.
		CustomProgressDialog.setBackCanncel(false);
		mCustomProgressDialog = CustomProgressDialog.createDialog(mContext);

		cid = ManageData.mConfigObject.sCommunityId;
		city = ManageData.mConfigObject.sCity;
		city_id = ManageData.mConfigObject.sCityId;
	}

	private void fillData() {
		initWeb();
	}

	private void initWeb() {
		mWebView = (CustomWebViewHtml) findViewById(R.id.webview);
		mWebView.setWebViewClient(mWebViewClient);

		netError = (LinearLayout) findViewById(R.id.net_error);
		// Retry: the cache is cleared so the reload cannot reuse stored content, and refreshWeb
		// resets isError.
		netError.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.clearCache(true);
				refreshWeb();
			}
		});

		refreshWeb();

	}

	/**
	 * Runs after every successful page finish. The listener is created once, so later calls
	 * register the same object again.
	 */
	private void getLocation() {
		mLocationClient = ((ApplicationUtil) getApplication()).mLocationClient;

		if (mHomeLocationListenner == null) {
			mHomeLocationListenner = new HomeLocationListenner();
		}
		mLocationClient.registerLocationListener(mHomeLocationListenner);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// 15000 ms between scans while the client runs. The listener stops the client after the
		// first non-null location, but a null result leaves it running.
		option.setScanSpan(1000 * 15);
		option.setIsNeedAddress(true);// 设置是否需要地址信息，默认为无地址
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void startConvenientCatRunnable() {
		// Shown even when the lock is held, so a repeat tap during a fetch shows the dialog again.
		// The pending callback hides it.
		mCustomProgressDialog.show();
		if (!mConvenientCatRunnableLock) {
			mConvenientCatRunnableLock = true;

			if (mConvenientCatRunnable == null) {
				mConvenientCatRunnable = new ConvenientCatRunnable(
						new IRefreshUIContainer() {

							@Override
							public void refreshUI(Message msg) {
								// what 1 carries the category list in msg.obj. Any other value
								// carries a message that is toasted. Both paths release the lock
								// and hide the dialog.
								switch (msg.what) {
								case 1:
									@SuppressWarnings("unchecked")
									List<ConvenientCatObject> mlist = (List<ConvenientCatObject>) msg.obj;
									Intent intent = new Intent(mContext,
											ConvenientListActivity.class);

									Bundle bundle = new Bundle();
									bundle.putSerializable("data",
											(Serializable) mlist);
									bundle.putSerializable("curror", -1);
									intent.putExtras(bundle);
									startActivity(intent);
									break;
								default:
									mApplicationUtil.ToastShow(mContext,
											msg.obj.toString());
									break;
								}
								mConvenientCatRunnableLock = false;
								mCustomProgressDialog.hide();
							}
						});
			}
			// The runnable is reused, so its fields are reset before each thread start and each
			// run reads the current city.
			mConvenientCatRunnable.mCity = ManageData.mConfigObject.sCity;
			mConvenientCatRunnable.mOneOnly = "1";
			mConvenientCatRunnable.mPage = page;
			mConvenientCatRunnable.mPageSize = pagesize;
			new Thread(mConvenientCatRunnable).start();
		}
	}

	@Override
	protected void onResume() {
		// Runs before the community check below, so it still passes the previous cid when the
		// community has just changed.
		refreshManagementPop();
		chechHaveClearACache();

		// A null community id keeps the current page without reloading. super.onResume is called
		// on both branches.
		if (ManageData.mConfigObject.sCommunityId != null
				&& !ManageData.mConfigObject.sCommunityId.equals(cid)) {
			cid = ManageData.mConfigObject.sCommunityId;
			city_id = ManageData.mConfigObject.sCityId;
			refreshWeb();
			super.onResume();
		} else {
			super.onResume();
		}
	}

	private void refreshWeb() {
		mCustomProgressDialog.show();
		isError = false;
		mWebView.setVisibility(View.GONE);

		// The timestamp gives each load a distinct URL.
		mWebView.loadUrl(homeUrl + ManageData.mConfigObject.VERSION_CODE
				+ "&rand=" + CommonUtil.getTimeStamp());
	}

	/**
	 * The stored string has entries separated by '#', each "key=value", keyed by
	 * "cityId_communityId". For example, "12_345=678#12_9=5" with city 12 and community 345 calls
	 * gonggao_id(678,cid). Entries without '=' are skipped, and any text after a second '=' is
	 * ignored.
	 */
	private void refreshManagementPop() {

		// 把当前小区的未读公告id传给首页网页
		if (!CommonUtil.strIsNull(ManageData.mConfigObject.sCityId)
				&& !CommonUtil
						.strIsNull(ManageData.mConfigObject.sCommunityId)) {
			String managementMsgMapKey = String.format("%s_%s",
					ManageData.mConfigObject.sCityId,
					ManageData.mConfigObject.sCommunityId);

			Map<String, String> mManagementMsgIdMap = new HashMap<String, String>();
			if (!CommonUtil
					.strIsNull(ManageData.mConfigObject.mUnreadManagementMsgIdMapString)) {
				String[] text = ManageData.mConfigObject.mUnreadManagementMsgIdMapString
						.split("#");

				for (String s : text) {
					String[] keyText = s.split("=");

					if (keyText.length >= 2) {
						String key = keyText[0];
						String value = keyText[1];
						mManagementMsgIdMap.put(key, value);
					}
				}
			}

			if (mWebView != null) {
				if (mManagementMsgIdMap.containsKey(managementMsgMapKey)) {
					mWebView.loadUrl("javascript:index_obj.fun.gonggao_id("
							+ mManagementMsgIdMap.get(managementMsgMapKey)
							+ ","+cid+")");
				} else {
					// No stored entry for this community sends 0 as the notice id.
					mWebView.loadUrl("javascript:index_obj.fun.gonggao_id(0,"+cid+")");
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Both are set only once getLocation has run, that is, after a page loaded without error.
		if (mLocationClient != null && mHomeLocationListenner != null) {
			mLocationClient.unRegisterLocationListener(mHomeLocationListenner);
		}
		mCustomProgressDialog.dismiss();
		mWebView.destroy();
		super.onDestroy();
	}

	WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "shouldOverrideUrlLoading方法 url --> "+url);
			// Returning true below means the WebView never navigates to a clicked URL itself; only
			// the two matches here act. Encoding or parsing exceptions are just logged.
			try {
				String url1 = new String(url.getBytes("ISO-8859-1"), "UTF-8");
				if (htmlIsError(url1)) {
					finish();
				} else if (url1.contains("sytanex://homeSquared")) {

					homeSquared(url1.replace("sytanex://homeSquared::", ""));

				}
			} catch (Exception e) {

				CommonUtil.systemOutLog(CommonUtil.LogType.e, mTag, "html返回约定方式错误！");

			}

			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mApplicationUtil.ToastShow(mContext, "网络不给力 点击刷新");
			showErrorMess();
		}

		// isError is set first, so an onPageFinished that follows the failure keeps the WebView
		// hidden.
		private void showErrorMess() {
			isError = true;
			mWebView.stopLoading();
			mWebView.setVisibility(View.GONE);
			mCustomProgressDialog.hide();
			netError.setVisibility(View.VISIBLE);
		}

		private void homeSquared(String value) {
			Intent intent;
			int s = Common.objectToInteger(CommonUtil.strToMap(value, "::").get("type"));
			// Type values not listed here do nothing.
			switch (s) {
			case 1:
				intent = new Intent(mContext, ComInfActivity.class);
				startActivity(intent);
				break;
			case 2:
				intent = new Intent(mContext, UserNeighborhoodActivity.class);

				intent.putExtra("mXid", ManageData.mConfigObject.sCommunityId);
				startActivity(intent);
				break;
			case 3:
				intent = new Intent(mContext, ManagementActivity.class);
				intent.putExtra("fromhome", "FromHomePage");
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(mContext, CommonWebViewActivity.class);
				intent.putExtra(
						"url",
						"http://www.neighborhood-portal.example/tool/index?city="
								+ URLEncoder
										.encode(ManageData.mConfigObject.sCity));
				intent.putExtra("title", "同城交友");
				startActivity(intent);
				break;
			case 5:
				startConvenientCatRunnable();
				break;
			case 6:
				intent = new Intent(mContext, ShowOverlayActivity.class);

				// Up to three markers are built. Each is added only when both of its coordinates
				// are non-zero, and strToDouble yields 0 for unparsable text. sIndex counts in the
				// order markers are added: with no GPS fix and two distinct communities, my
				// community gets 1 and the chosen one gets 2.
				ArrayList<OverlayItemObject> mOverlayList = new ArrayList<OverlayItemObject>();
				OverlayItemObject myCommunityItem = new OverlayItemObject();
				OverlayItemObject myLocationItem = new OverlayItemObject();
				OverlayItemObject chosenCommunityItem = new OverlayItemObject();
				int i = 0;
				myLocationItem.sLatitude = CommonUtil.strToDouble(
						ManageData.getMapInfo().sLatitude, 0);
				myLocationItem.sLongitude = CommonUtil.strToDouble(
						ManageData.getMapInfo().sLongitude, 0);
				myLocationItem.sImg = ManageData.mConfigObject.myHead;
				myLocationItem.sTitle = "我的位置";
				if (myLocationItem.sLongitude != 0 && myLocationItem.sLatitude != 0) {
					mOverlayList.add(myLocationItem);
					myLocationItem.sIndex = ++i;
					myLocationItem.sType=1;
				}
				
				
				myCommunityItem.sLongitude = CommonUtil.strToDouble(
						ManageData.mConfigObject.myLongitude, 0);
				myCommunityItem.sLatitude = CommonUtil.strToDouble(
						ManageData.mConfigObject.myLatitude, 0);
				myCommunityItem.sImg = ManageData.mConfigObject.myXq_cover;
				myCommunityItem.sTitle = !CommonUtil
						.isNull(ManageData.mConfigObject.myCommunity) ? ManageData.mConfigObject.myCommunity
						: "我的小区位置";
				if (myCommunityItem.sLongitude != 0 && myCommunityItem.sLatitude != 0) {
					mOverlayList.add(myCommunityItem);
					myCommunityItem.sIndex = ++i;
					myCommunityItem.sType=2;
				}
				
				

				chosenCommunityItem.sLongitude = CommonUtil.strToDouble(
						ManageData.mConfigObject.sLongitude, 0);
				chosenCommunityItem.sLatitude = CommonUtil.strToDouble(
						ManageData.mConfigObject.sLatitude, 0);
				chosenCommunityItem.sImg = ManageData.mConfigObject.sXq_cover;
				chosenCommunityItem.sTitle = !CommonUtil
						.isNull(ManageData.mConfigObject.sCommunity) ? ManageData.mConfigObject.sCommunity
						: "选择的小区位置";
				// Both the longitude and the latitude must differ from my community's, so a match
				// in one coordinate alone leaves this marker out.
				if (chosenCommunityItem.sLongitude != 0 && chosenCommunityItem.sLatitude != 0
						&&chosenCommunityItem.sLongitude != myCommunityItem.sLongitude&&chosenCommunityItem.sLatitude != myCommunityItem.sLatitude) {
					mOverlayList.add(chosenCommunityItem);
					chosenCommunityItem.sIndex = ++i;
					chosenCommunityItem.sType=2;
				}
				
				
				CommonUtil.systemOutLog(
						CommonUtil.LogType.v, mTag,"我的位置！myLocationItem.sLatitude = "+
								myLocationItem.sLatitude+" myLocationItem.sLongitude = "+myLocationItem.sLongitude);
				CommonUtil.systemOutLog(
						CommonUtil.LogType.v, mTag,"我的小区位置！myCommunityItem.sLatitude = "+
								myCommunityItem.sLatitude+" myCommunityItem.sLongitude = "+myCommunityItem.sLongitude);
				CommonUtil.systemOutLog(
						CommonUtil.LogType.v, mTag,"选择的小区位置！chosenCommunityItem.sLatitude = "+
								chosenCommunityItem.sLatitude+" chosenCommunityItem.sLongitude = "+chosenCommunityItem.sLongitude);
				
				intent.putExtra("mOverlayList", mOverlayList);
				startActivity(intent);
				break;
			case 7:
				intent = new Intent(mContext, StoreActivity.class);
				startActivity(intent);
				break;
			case 8:
				intent = new Intent(mContext, LotteryActivity.class);
				startActivity(intent);
				break;
			case 9:
				intent = new Intent(mContext, NeighborhoodListActivity.class);
				startActivity(intent);
				break;
			case 10:
				intent = new Intent(mContext, CommonWebViewActivity.class);
				// VERSION_CODE is appended straight after the community id, with no separator
				// added.
				intent.putExtra("url",
						"http://www.neighborhood-portal.example/weixin/notice?client=android&city="
								+ URLEncoder.encode(ManageData.mConfigObject.sCity)
								+ "&cityid="
								+ ManageData.mConfigObject.sCityId + "&cid="
								+ ManageData.mConfigObject.sCommunityId
								+ ManageData.mConfigObject.VERSION_CODE);
				intent.putExtra("title", "小区通知");
				startActivity(intent);
				break;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageStarted方法 url --> "+url);
			// A load that starts after a failure keeps the error panel up. Otherwise the panel is
			// hidden.
			if (isError) {
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else {
				netError.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageFinished(WebView webView, String url) {

			CommonUtil.systemOutLog(CommonUtil.LogType.v, mTag, "onPageFinished方法 url --> "+url);
			// Shown first, then hidden again on error. On success the listener also shows it after
			// init runs.
			webView.setVisibility(View.VISIBLE);
			if (isError) {
				mWebView.setVisibility(View.GONE);
				netError.setVisibility(View.VISIBLE);
			} else {
				HomeMainActivity.setPopTextView02("first");
				refreshManagementPop();
				getLocation();
			}

		}
	};

	/**
	 * A null location calls init with the configured city and leaves the client running. A real
	 * fix stores gpsCity, uses the map address as city, then unregisters and stops the client, so
	 * only the first real fix reaches this branch. cid and city_id go into the script unquoted,
	 * while city is wrapped in single quotes.
	 */
	private class HomeLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				city = ManageData.mConfigObject.sCity;
				mWebView.loadUrl("javascript:index_obj.init(" + cid + ",'"
						+ city + "'," + city_id + ")");
				myLocationLock = false;
				mCustomProgressDialog.hide();
				mWebView.setVisibility(View.VISIBLE);
			} else {
				// 存储android地理信息city
				ManageData.mConfigObject.gpsCity = location.getCity();
				ManageData.mConfigObject.save();
				city = ManageData.getMapInfo().sAddress;
				mWebView.loadUrl("javascript:index_obj.init(" + cid + ",'"
						+ city + "'," + city_id + ")");
				myLocationLock = false;
				mCustomProgressDialog.hide();
				mWebView.setVisibility(View.VISIBLE);
				mLocationClient.unRegisterLocationListener(mHomeLocationListenner);
				mLocationClient.stop();
			}
		}
	}

}
