/*
 * Stand-in for the Baidu location SDK's LocationClientOption: the settings of a LocationClient.
 * The stand-in acts on the scan span and on whether an address is wanted.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mLocationMode;
	String mCoorType;
	int mScanSpan;
	boolean mIsNeedAddress;
	boolean mOpenGps;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/**
	 * A span of 1000 ms or more asks for a fix every span ms; a smaller one for a single fix per
	 * start().
	 */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}
}
