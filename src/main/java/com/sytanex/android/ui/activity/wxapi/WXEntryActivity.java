/*
 * Shares a web page to WeChat or shows WeChat's reply. onCreate registers the app with the API. If
 * the starting intent is not a WeChat callback, it sends a web page message built from the "title"
 * and "summary" extras and closes. When WeChat calls back, handleIntent passes the response to
 * onResp, which turns the error code into a message, shows it and closes.
 */
package com.sytanex.android.ui.activity.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.sytanex.android.ui.activity.BaseActivity;
import com.sytanex.android.ui.activity.R;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 分享到微信：started with "title" and "summary", it hands a web page share to WeChat and closes.
 * WeChat answers by starting it again; the answer is shown as a toast.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private final static String mTag = "WXEntryActivity";
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI mWXAPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWXAPI = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		mWXAPI.registerApp(WX_APP_ID);
		// handleIntent returns false for an intent WeChat did not send, which tells a share
		// request apart from a reply.
		if (!mWXAPI.handleIntent(getIntent(), this)) {
			shareToWX();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one, so getIntent matches the intent being handled.
		setIntent(intent);
		mWXAPI.handleIntent(intent, this);
	}

	private void shareToWX() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.share-app.example/app/download";
		WXMediaMessage message = new WXMediaMessage(webpage);
		message.title = getIntent().getStringExtra("title");
		message.description = getIntent().getStringExtra("summary");
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds tags the request as its transaction.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = message;
		mWXAPI.sendReq(req);
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		// Any other error code shows the unknown-result text.
		default:
			result = R.string.errcode_unknown;
			break;
		}
		mApplicationUtil.ToastShow(mContext, getString(result));
		finish();
	}
}
