/*
 * Holds the app's fixed file paths and keys. Every SD-card path is built from SDCARD_PATH, so
 * changing that root moves the image, QR-code, download and cache folders together.
 */
package com.sytanex.android.ui.util;

import android.os.Environment;

public class Constants {
	// SD卡目录
	public final static String SDCARD_PATH = Environment.getExternalStorageDirectory() + "/sytanex/";
	/**
	 * These values are computed once, when the class loads. Folder paths end with a slash so that
	 * file names can be appended directly. SDCARD_IMG_CUT_TEMP and SDCARD_DOWNLOAD_PATH_APK are
	 * full file paths, not folders.
	 */
	public final static String SDCARD_IMG_PATH = SDCARD_PATH + "image/";
	public final static String SDCARD_IMG_CUT_TEMP = SDCARD_IMG_PATH + "cut_temp.jpg";// 裁剪临时图片
	public final static String SDCARD_IMG_2VM = SDCARD_PATH + "qrcode/";// 二维码保存目录
	public final static String SDCARD_IMG_2VM_TEMP = SDCARD_IMG_2VM + "temp/";
	public final static String SDCARD_DOWNLOAD_PATH = SDCARD_PATH + "download/";
	public final static String SDCARD_DOWNLOAD_PATH_APK = SDCARD_DOWNLOAD_PATH + "sytanex.apk";
	public final static String IMG_CACHE_PATH = SDCARD_PATH + "cache/";// 图片缓存

	// 免费Wifi检测地址，%s 为网关IP
	public final static String WIFI_URL = "http://www.wifi-portal.example/check?gateway=%s";

	public final static String TENCENT_APP_ID = "100000000";
	public final static String SOSO_APP_KEY = "SOSO_APP_KEY";
}
