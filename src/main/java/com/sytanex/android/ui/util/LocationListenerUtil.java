/*
 * Receives Baidu location fixes and drops null ones. Each other fix has its city and address
 * logged, then replaces the previous fix in ManageData.
 */
package com.sytanex.android.ui.util;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sytanex.android.data.data.ManageData;

/**
 * 百度定位监听：把每次定位结果存入ManageData，供getMapInfo读取
 */
public class LocationListenerUtil implements BDLocationListener {
	private final static String mTag = "LocationListenerUtil";

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		CommonUtil.systemOutLog(CommonUtil.LogType.sys, mTag, location.getCity() + " " + location.getAddrStr());
		ManageData.setMapInfo(location);
	}
}
