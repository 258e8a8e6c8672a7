// Stand-in for the Tencent street view SDK: a point in millionths of a degree.
package com.tencent.street.map.basemap;

public class GeoPoint {
	public final int mLatitudeE6;
	public final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}
}
