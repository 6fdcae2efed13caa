/*
 * Keeps process-wide state in static fields that any screen can read or change: the network flag,
 * the logged-in user, the current city's coordinates and id, the config, and the city and
 * circle-type lists. When the application is created it sets up the request manager with the
 * application context and initializes the Baidu map SDK.
 */
package com.solbeno.chaofood;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.solbeno.chaofood.data.User;
import com.solbeno.chaofood.volley.manager.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;

public class App extends Application {
	
	public static boolean mHasNetwork = true;
	public static User mUser = new User();
	
	public static double mCurCityLon;
	public static double mCurCityLat;
	public static String mCurLocationCityId;
	
	public static Config config = new Config();
	
	public static ArrayList<CityInfo> mCityList = new ArrayList<CityInfo>();
	public static ArrayList<HashMap<String, String>> mCircleTypeList = new ArrayList<HashMap<String,String>>();
	
	/**
	 * Android runs this once per process, before any activity is created, so both initializations
	 * are done before screens start issuing requests or showing maps.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		RequestManager.init(getApplicationContext());
		
		SDKInitializer.initialize(this);
	}

	/**
	 * Holds one entry of mCityList: a display name, a city id and its coordinates.
	 */
	public static class CityInfo {
		public String name;
		public String cityId;
		public double longitude;
		public double latitude;
	}
}
