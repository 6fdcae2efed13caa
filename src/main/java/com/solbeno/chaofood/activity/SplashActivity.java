/*
 * Startup screen that decides where the user goes next. onCreate reads the saved credentials and
 * city from preferences, starts a location request and fetches the open city list. onResume either
 * logs in with a saved userId or, when mobile or password is missing, loops an intro video with
 * register and login buttons. A successful login, the location listener and the city list request
 * each set state that mHandler's messages check in turn. The handler waits for both location and
 * city list, uploads the position, then opens the city picker or the main screen, while an
 * 11-second timeout sends the user to login instead.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.Achieve;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler; each step of the startup flow posts the next one.
	 */
	private static final int ENTER_INTO_MAIN = 1;
	
	private static final int ENTER_INTO_LOGIN = 2;
	
	private static final int LOGIN = 4;
	
	private static final int REQUEST_OUT_OFF_TIME = 3;
	
	/**
	 * (3*3+2)*1000 = 11000 ms is how long a login may run before REQUEST_OUT_OFF_TIME sends the
	 * user to the login screen; a successful login clears that pending message first.
	 */
	private static final int MAX_DELAY_TIME = (3 * 3 + 2) * 1000;
	
	private static final int AUTO_LOGIN_SUCCESS = 0;
	
	private String mobile;
	private String password;
	private String userId;
	private XmlSaveUtils save;
	private VideoView mVideoView;

	private View mSplashImg;
	private View mVideoLayout;
	
	/**
	 * Set in initData; ENTER_INTO_MAIN measures from this time to keep the splash up for at least
	 * 2000 ms.
	 */
	private long mCurTime = 0;
	
	  private LocationClient mLocationClient;
	  public GeofenceClient mGeofenceClient;
	  public MyLocationListener mMyLocationListener;


	  private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	  private String tempcoor="bd09ll";
	  
	  public static double Latitude = 0;
	  public static double Longitude = 0;
	  
	  /**
	   * Set by the location listener and by the city list callback; AUTO_LOGIN_SUCCESS only moves
	   * on once both are true.
	   */
	  private boolean mGpsLocationSuccess = false;
	  private boolean mCityListGetSuccess = false;
	  
	  /**
	   * Limit on the one-second polls in AUTO_LOGIN_SUCCESS, counted in mCount. The ninth failed
	   * check exceeds it and goes to ENTER_INTO_MAIN without a position upload.
	   */
	  private static final int MAX_GPS_OUT_OFF_TIME = 8;
	  
	  private int mCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShareSDK.initSDK(getApplicationContext());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		
		initView();
		initData();
		initLocation();
		getCityList();

		// Both stored credentials must be non-empty; SettingActivity's logout writes empty
		// strings, which fail this check.
		if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(password)) {
			mSplashImg.setVisibility(View.VISIBLE);
			loadData();
		}
	}
	
	/**
	 * Replaces the shared App.mCityList with the server's list and sets mCityListGetSuccess. A
	 * failed response leaves the old list and the flag false, so AUTO_LOGIN_SUCCESS keeps polling
	 * until its limit.
	 */
	private void getCityList() {
		VolleyHelper.getOpenCityList(mContext, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response, false)) {
					JSONArray content = response.optJSONArray("content");
					App.mCityList.clear();
					for (int i = 0; i < content.length(); i++) {
						JSONObject data = content.optJSONObject(i);
						App.CityInfo info = new App.CityInfo();
						info.name = data.optString("cityName");
						info.latitude = data.optDouble("latitude");
						info.longitude = data.optDouble("longitude");
						info.cityId = data.optString("cityId");
						App.mCityList.add(info);
					}
					mCityListGetSuccess = true;
				}
			}
			
		}, errorListener);
	}
	
	/**
	 * Linear search returning the cityId of the first entry whose name equals cityName exactly.
	 * Returns null when the list is empty, nothing matches, or cityName is null.
	 */
	private String getCityIdByName(String cityName) {
		for (int i = 0; i < App.mCityList.size(); i++) {
			App.CityInfo info = App.mCityList.get(i);
			if (info.name.equals(cityName)) {
				return info.cityId;
			}
		}
		
		return null;
	}

	private void initData() {
		mCurTime = System.currentTimeMillis();
		mCount = 0;
		save = new XmlSaveUtils(mContext);
		mobile = save.getShare().getString("mobile", null);
		password = save.getShare().getString("password", null);
		userId = save.getShare().getString("userId", null);
		// Coordinates are stored as strings; a missing key parses the default "0" to 0.0.
		App.mCurCityLat = Double.parseDouble(save.getShare().getString("curCityLat", "0"));
		App.mCurCityLon = Double.parseDouble(save.getShare().getString("curCityLon", "0"));
		App.mUser.cityName = save.getShare().getString("cityName", null);
		App.mUser.cityId = save.getShare().getString("cityId", null);
	}

	private void initView() {
		mSplashImg = findViewById(R.id.splash_img);
		findViewById(R.id.regist).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mVideoLayout = findViewById(R.id.video_layout);
	}
	
	private void initLocation() {
		mLocationClient = new LocationClient( getApplicationContext() );
		mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        
        // Address lookup must be on so the listener gets a city name from getCity, which is then
        // matched against the city list. A scan span of 0 is given as the request interval.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        int span=0;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		View rootView = getWindow().getDecorView();
		if (rootView != null) {
			rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
		
		// A stored third-party userId takes priority over mobile and password. With neither
		// usable, the intro video loops and the register and login buttons wait for a click. When
		// mobile and password are stored but userId is empty, nothing happens here.
		if (!TextUtils.isEmpty(userId)) {
            mSplashImg.setVisibility(View.VISIBLE);
			thirdLogin();
		} else if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(password)) {
			mVideoLayout.setVisibility(View.VISIBLE);
			mVideoView.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.walkman);
			mVideoView.requestFocus();
			mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setLooping(true);
                }
            });
			mVideoView.start();
			return ;
		}
	}

	/**
	 * Password login. On success it copies the content object into the shared App.mUser and posts
	 * AUTO_LOGIN_SUCCESS. A failed response posts nothing, so the timeout posted below decides
	 * what happens.
	 */
	@Override
	public void loadNetData() {
		VolleyHelper.login(mContext, mobile, password,
				new Response.Listener<JSONObject>() {
			

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							App.mUser.isLogin = true;

							JSONObject content = response
									.optJSONObject("content");
							App.mUser.memberId = content.optString("id");
							App.mUser.loginName = content
									.optString("loginName");
							App.mUser.title = content.optString("title");
							App.mUser.mobile = content.optString("mobile");
							App.mUser.headPic = content.optString("headPic");
							// Cleared before refilling so achievements from an earlier login are
							// not kept. Null entries are skipped, and missing fields default to
							// false, empty strings or -1.
							App.mUser.mAchieveList.clear();
							JSONArray array = content.optJSONArray("achieve");
							if (array != null) {
								if (array.length() > 0) {
									int length = array.length();
									for (int i = 0; i < length; i++) {
										JSONObject item = array.optJSONObject(i);
										if (item != null) {
											Achieve achieve = new Achieve();
											achieve.getYes = item.optBoolean("getYes", false);
											achieve.iconUrl = item.optString("iconUrl", "");
											achieve.iconUrlGrey = item.optString("iconUrlGrey", "");
											achieve.id = item.optInt("id", -1);
											achieve.name = item.optString("name", "");
											achieve.testId = item.optInt("testId", -1);
											App.mUser.mAchieveList.add(achieve);
										}
									}
								}
							}
							
							mHandler.sendEmptyMessage(AUTO_LOGIN_SUCCESS);
						}
					}
				}, errorListener);
		
		// Posted after the request is queued; if no success arrives within 11000 ms,
		// REQUEST_OUT_OFF_TIME leads to the login screen.
		mHandler.sendEmptyMessageDelayed(REQUEST_OUT_OFF_TIME, MAX_DELAY_TIME);
	}
	
	/**
	 * Same parsing as loadNetData, but for a login by stored userId; it also sets memberType to 1
	 * and posts the same timeout.
	 */
	private void thirdLogin() {
		VolleyHelper.thirdPartLogin(mContext, userId, "afds", "sfd", 1,
				new Response.Listener<JSONObject>() {
			
					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							App.mUser.isLogin = true;

							JSONObject content = response
									.optJSONObject("content");
							App.mUser.memberId = content.optString("id");
							App.mUser.loginName = content
									.optString("loginName");
							App.mUser.memberType = 1;
							App.mUser.mobile = content.optString("mobile");
							App.mUser.headPic = content.optString("headPic");
							App.mUser.mAchieveList.clear();
							App.mUser.title = content.optString("title");
							JSONArray array = content.optJSONArray("achieve");
							if (array != null) {
								if (array.length() > 0) {
									int length = array.length();
									for (int i = 0; i < length; i++) {
										JSONObject item = array.optJSONObject(i);
										if (item != null) {
											Achieve achieve = new Achieve();
											achieve.getYes = item.optBoolean("getYes", false);
											achieve.iconUrl = item.optString("iconUrl", "");
											achieve.iconUrlGrey = item.optString("iconUrlGrey", "");
											achieve.id = item.optInt("id", -1);
											achieve.name = item.optString("name", "");
											achieve.testId = item.optInt("testId", -1);
											App.mUser.mAchieveList.add(achieve);
										}
									}
								}
							}
								
							mHandler.sendEmptyMessage(AUTO_LOGIN_SUCCESS);
						}
					}
				}, errorListener);
		
		mHandler.sendEmptyMessageDelayed(REQUEST_OUT_OFF_TIME, MAX_DELAY_TIME);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ENTER_INTO_MAIN:
				// Clears every other pending step, such as the login timeout, so only this path
				// continues.
				removeAllMessages();
				long curTime = System.currentTimeMillis();
				int dis = (int) (curTime - mCurTime);
				// Keeps the splash up for at least 2000 ms since initData. For example, with 1500
				// ms elapsed the message is reposted after 500 ms and checked again.
				if (dis >= 2000) {
					App.mUser.cityName = save.getShare().getString("cityName", null);
	    			App.mUser.cityId = save.getShare().getString("cityId", null);
	    			App.mUser.gpsCityName = save.getShare().getString("gpscityName", null);
						// The city is reread from preferences; without both a name and an id, the
						// user picks a city first.
						if (TextUtils.isEmpty(App.mUser.cityName) || TextUtils.isEmpty(App.mUser.cityId)) {
							Intent intent = new Intent();
			    			intent.setClass(mContext, CitySelectActivity.class);
			    			startActivity(intent);
			    			finish();
			    			return ;
			    		}
						
						// isLocationCity is true only when the saved city equals the located city;
						// a null gpsCityName gives false.
						if (App.mUser.cityName.equals(App.mUser.gpsCityName)) {
							App.mUser.isLocationCity = true;
						} else {
							App.mUser.isLocationCity = false;
						}

						Intent intent = new Intent();
						intent.setClass(mContext, MainActivity1.class);
					startActivity(intent);
					finish();
				} else {
					mHandler.sendEmptyMessageDelayed(ENTER_INTO_MAIN, 2000 - dis);
				}
				
				break;

			case REQUEST_OUT_OFF_TIME:
				removeAllMessages();
				Log.e("minrui", "REQUEST_OUT_OFF_TIME LOGIN");
				mHandler.sendEmptyMessage(LOGIN);
				break;
			case AUTO_LOGIN_SUCCESS:
				removeAllMessages();
				// Polls once a second until both the location and the city list have arrived.
				// mCount rises by one per failed check, so the ninth failure exceeds the limit of
				// 8 and goes to ENTER_INTO_MAIN.
				if (mGpsLocationSuccess && mCityListGetSuccess) {
					
					App.mCurLocationCityId = getCityIdByName(App.mUser.gpsCityName);
        			// A coordinate of 3 or less, such as 0, skips the position upload.
        			if (App.mUser.latitude <= 3 || App.mUser.longtitude <= 3) {
        				Log.e("minrui", "latitude login");
        				mHandler.sendEmptyMessage(ENTER_INTO_MAIN);
        				return ;
        			}
    				
        			// Success and failure both continue to ENTER_INTO_MAIN, so a failed upload
        			// never blocks startup.
        			VolleyHelper.updatePosition(mContext, App.mUser.memberId,
    						App.mUser.longtitude, App.mUser.latitude, App.mCurLocationCityId,
    						new Response.Listener<JSONObject>() {

    				    @Override
    				    public void onResponse(JSONObject response) {
    				    	removeAllMessages();
    				    	Log.e("minrui", "onResponse login");
    				    	mHandler.sendEmptyMessage(ENTER_INTO_MAIN);
    				    }
    				}, new Response.ErrorListener() {

    				    @Override
    				    public void onErrorResponse(VolleyError error) {
    				    	Log.e("minrui", "error login");
    				    	mHandler.sendEmptyMessage(ENTER_INTO_MAIN);
    				    }
    				});
				} else {
					mCount ++;
					Log.e("minrui", "mCount=" + mCount);
					if (mCount > MAX_GPS_OUT_OFF_TIME) {
						mHandler.sendEmptyMessage(ENTER_INTO_MAIN);
						Log.e("minrui", "MAX_GPS_OUT_OFF_TIME login");
						return ;
					}
					mHandler.sendEmptyMessageDelayed(AUTO_LOGIN_SUCCESS, 1 * 1000);
				}
				
				break;

			// Reached only through the timeout; the splash finishes so that Back does not return
			// to it.
			case LOGIN:
				startActivity(new Intent(mContext, LoginActivity.class));
				finish();
				break;
			}

		};
	};


	@Override
	public void onClick(View v) {
		// Register and login open over the splash without finishing it, so Back returns here and
		// onResume replays the video.
		switch (v.getId()) {
		case R.id.regist:
			Intent registIntent = new Intent(mContext, RegistActivity.class);
			startActivity(registIntent);
			
			break;
		case R.id.login:
			startActivity(new Intent(mContext, LoginActivity.class));

			break;

		default:
			break;
		}
	}
	
	/**
	 * Passing null removes every pending message and callback on mHandler.
	 */
	private void removeAllMessages() {
		mHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops delayed messages from starting screens after this activity is gone.
		removeAllMessages();
	}
	
	
	  /**
	   * Receives the location fix and stores it in App.mUser and in preferences. It resolves the
	   * city id from the located city name and sets mGpsLocationSuccess, which AUTO_LOGIN_SUCCESS
	   * waits for. When GPS is on, it calls Util.toggleGps, stops the client and removes this
	   * listener.
	   */
	  public class MyLocationListener implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            App.mUser.latitude = location.getLatitude();
    			App.mUser.longtitude = location.getLongitude();
	               
	               Log.e("minrui", "Latitude=" + App.mUser.latitude);
	               Log.e("minrui", "Longitude=" + App.mUser.longtitude);
	               mXmlSaveUtils.set("latitude", "" + App.mUser.latitude);
	               mXmlSaveUtils.set("longtitude", "" + App.mUser.longtitude);
	               
	               App.mUser.gpsCityName = location.getCity();
	               // Gives null if the city list has not arrived yet; AUTO_LOGIN_SUCCESS looks the
	               // id up again once both flags are set.
	               App.mCurLocationCityId = getCityIdByName(App.mUser.gpsCityName);
	               Log.e("minrui", "App.mUser.gpsCityName=" + App.mUser.gpsCityName);
	               
	                if( Util.isGPSEnable(mContext)){
    	              Util.toggleGps(mContext); 
    	               mLocationClient.stop();
    	               mLocationClient.unRegisterLocationListener(mMyLocationListener);
    	           }
	            // Set even when getCity gave null, so a fix without a city name still counts as a
	            // location.
	            mGpsLocationSuccess = true;
	        }
	    } 
}
