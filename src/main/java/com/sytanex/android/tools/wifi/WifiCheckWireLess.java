/*
 * Reads Wi-Fi connection details from the system WifiManager and returns them as strings. Each
 * call fetches fresh data and overwrites the shared static fields.
 */
package com.sytanex.android.tools.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

public class WifiCheckWireLess {
	private static WifiManager wifiManager;
	private static DhcpInfo dhcpInfo;
	private static WifiInfo wifiInfo;

	public static String getIp(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		// The address comes as an int and is turned into dotted IPv4 text by formatIpAddress.
		int ip = wifiInfo.getIpAddress();
		return FormatIP(ip);
	}
	public static String getGateWay(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = wifiManager.getDhcpInfo();
		// Returns two lines: the DHCP-assigned address and the gateway, each after its label.
		return "dh_ip:" + FormatIP(dhcpInfo.ipAddress) + "\n" + "dh_gateway"
				+ FormatIP(dhcpInfo.gateway);
	}
	public static String getGateWayIp(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		dhcpInfo = wifiManager.getDhcpInfo();
		return FormatIP(dhcpInfo.gateway);
	}
	public static String getLocalMacAddress(Context context) {
		wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getMacAddress();
	}

	private static String FormatIP(int IpAddress) {
		return Formatter.formatIpAddress(IpAddress);
	}
}
