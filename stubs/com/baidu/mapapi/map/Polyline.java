// Stand-in for the Baidu map SDK: a line through points, added through PolylineOptions.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
	List<LatLng> mPoints;

	public List<LatLng> getPoints() {
		return mPoints;
	}
}
