// Stand-in for the Baidu map SDK: a marker icon, kept as its drawable resource id.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	public void recycle() {
	}
}
