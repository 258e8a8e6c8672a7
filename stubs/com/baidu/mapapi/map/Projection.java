// Stand-in for the Baidu map SDK: converts between map points and view pixels, linear around the
// map centre (256 px per 360 degrees at zoom 0, doubling per zoom level).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;
	private final double mPxPerDegree;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
		mPxPerDegree = 256 * Math.pow(2, status.zoom) / 360;
	}

	public Point toScreenLocation(LatLng ll) {
		return new Point((int) Math.round(mWidth / 2 + (ll.longitude - mStatus.target.longitude) * mPxPerDegree),
				(int) Math.round(mHeight / 2 - (ll.latitude - mStatus.target.latitude) * mPxPerDegree));
	}

	public LatLng fromScreenLocation(Point p) {
		return new LatLng(mStatus.target.latitude - (p.y - mHeight / 2) / mPxPerDegree,
				mStatus.target.longitude + (p.x - mWidth / 2) / mPxPerDegree);
	}
}
