/*
 * Starts WifiService from a broadcast or a direct call, at most once per process.
 */
package com.sytanex.android.tools.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	private static Intent service = null;
	@Override
	public void onReceive(Context context, Intent intent) {
		start(context);
	}
	public static void start(Context context) {
		// The static intent acts as a started-once guard, so later broadcasts and calls do nothing
		// while the process lives.
		if (service == null) {
			service = new Intent("com.sytanex.android.tools.wifi.WifiService").setClass(context, WifiService.class);
			context.startService(service);
		}
	}
}
