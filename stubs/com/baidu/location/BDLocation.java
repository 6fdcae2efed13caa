/*
 * Stand-in for the Baidu location SDK's BDLocation: one position fix, with the address parts
 * that are filled in when the option asks for an address.
 */
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;
	private final String mCity;
	private final String mDistrict;

	BDLocation(double latitude, double longitude, String city, String district) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCity = city;
		mDistrict = district;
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

	public String getDistrict() {
		return mDistrict;
	}
}
