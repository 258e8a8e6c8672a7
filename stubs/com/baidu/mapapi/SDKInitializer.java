// Stand-in for the Baidu map SDK: initialisation keeps the application context, nothing else.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static Context sContext;

	public static void initialize(Context context) {
		sContext = context;
	}
}
