// Stand-in for the Baidu location SDK: one location fix.
package com.baidu.location;

public class BDLocation {
	/** Loc type of a fix with coordinates. */
	public static final int TypeNetWorkLocation = 161;
	/** Loc type when no fix could be had. */
	public static final int TypeCriteriaException = 62;

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;
	private final String mCityCode;
	private final String mAddrStr;
	private final int mLocType;

	public BDLocation(double latitude, double longitude, String city, String cityCode, String addrStr, int locType) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mCityCode = cityCode;
		mAddrStr = addrStr;
		mLocType = locType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getCity() {
		return mCity;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getAddrStr() {
		return mAddrStr;
	}

	public int getLocType() {
		return mLocType;
	}
}
