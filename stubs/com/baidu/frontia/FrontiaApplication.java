// Stand-in for the Baidu frontia SDK: initialisation does nothing.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {
	public static void initFrontiaApplication(Context context) {
	}
}
