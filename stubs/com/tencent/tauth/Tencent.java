// Stand-in for the Tencent QQ SDK (no QQ app here): shareToQQ records the request in sSharedRequests
// and answers onComplete({"ret":0}) on the main thread after returning.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Tencent {
	public static final List<Bundle> sSharedRequests = new ArrayList<Bundle>();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
		sSharedRequests.add(new Bundle(params));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					listener.onComplete(new JSONObject().put("ret", 0));
				} catch (org.json.JSONException e) {
					listener.onError(new UiError());
				}
			}
		});
	}
}
