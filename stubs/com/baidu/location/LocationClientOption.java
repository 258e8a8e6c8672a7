// Stand-in for the Baidu location SDK: the options set on a LocationClient (kept, not used).
package com.baidu.location;

public class LocationClientOption {
	public boolean mOpenGps;
	public String mCoorType;
	public int mScanSpan;
	public boolean mIsNeedAddress;

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
