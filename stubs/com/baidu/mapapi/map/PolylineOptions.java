// Stand-in for the Baidu map SDK: builder of a Polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> mPoints;

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay build() {
		Polyline line = new Polyline();
		line.mPoints = mPoints;
		return line;
	}
}
