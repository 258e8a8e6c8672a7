// Stand-in for the Baidu push SDK: startWork answers at once with a successful bind, sent as the
// ACTION_RECEIVE/METHOD_BIND broadcast (see FrontiaPushMessageReceiver) to this app's receivers.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_METHOD, FrontiaPushMessageReceiver.METHOD_BIND);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_ERROR, 0);
		intent.putExtra(FrontiaPushMessageReceiver.EXTRA_APPID, apiKey);
		context.sendBroadcast(intent);
	}
}
