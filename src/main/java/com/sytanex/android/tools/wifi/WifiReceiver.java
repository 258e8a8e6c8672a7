/*
 * Reacts to connectivity broadcasts. When Wi-Fi connects it saves the notice flag, starts the
 * service once through BootReceiver and creates the WifiService timer. A disconnect is only
 * logged.
 */
package com.sytanex.android.tools.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sytanex.android.data.data.ManageData;

public class WifiReceiver extends BroadcastReceiver {
	 
	
	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only Wi-Fi changes are handled; other network types fall through.
            if(ni.getState() ==  NetworkInfo.State.CONNECTED && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            	//已经连接成功了	
				Log.v("kevin", "wifi connected");
				// The flag is saved so it persists through the config object.
				ManageData.mConfigObject.mNoticeWifi = true;
				ManageData.mConfigObject.save();
				// BootReceiver.start does nothing if the service was already started in this
				// process.
				BootReceiver.start(context);
				
				WifiService.createTimer();
            } 
            else if(ni.getState() ==  NetworkInfo.State.DISCONNECTED && ni.getType() == ConnectivityManager.TYPE_WIFI) {
            	Log.v("kevin", "wifi disconnected");
            }        	
        } 

	}
}
