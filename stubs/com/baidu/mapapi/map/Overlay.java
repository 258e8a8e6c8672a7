// Stand-in for the Baidu map SDK: base of what addOverlay returns.
package com.baidu.mapapi.map;

public class Overlay {
	int mZIndex;

	public int getZIndex() {
		return mZIndex;
	}
}
