// Stand-in for the Tencent street view SDK: a point in millionths of a degree.
package com.tencent.street.map.basemap;

public class GeoPoint {
	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
