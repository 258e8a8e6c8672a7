// Stand-in for the Baidu map SDK: base of what addOverlay returns; remove takes it off its map.
package com.baidu.mapapi.map;

public class Overlay {
	int mZIndex;
	BaiduMap mMap;

	public int getZIndex() {
		return mZIndex;
	}

	public void remove() {
		mMap.remove(this);
	}
}
