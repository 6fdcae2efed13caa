/*
 * Lets the user pick the current city, either from an alphabetized, searchable list built from
 * App.mCityList or from the city reported by a single device location fix. onCreate builds the
 * views, starts the location client and calls loadData; the loadNetData override fetches the
 * open-city list from the server only when App.mCityList is empty. Choosing a city writes its
 * name, id and coordinates into App.mUser and App, saves them with XmlSaveUtils, and then restarts
 * MainActivity1 as a fresh task. When a location fix arrives, the listener stores the coordinates
 * and city name, and enables the "current location" row only if that city appears in
 * App.mCityList.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.SortModel;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CharacterParser;
import com.solbeno.chaofood.widget.SideBar;
import com.solbeno.chaofood.widget.SortAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout mLayoutRefresh;
	private View mRefresh;
	private View mLocationLayout;
	private TextView mCityName;
	
	private ListView sortListView;
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;

	private EditText mEditText;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Rows currently backing the list. They are rebuilt from App.mCityList by filledData, and each
	 * search replaces them with the filtered result, so a clicked position maps to the row the
	 * user sees.
	 */
	private List<SortModel> SourceDateList;
	
	/**
	 * Options passed to the location client in initLocation: high-accuracy mode and the coordinate
	 * type string given to setCoorType.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor="bd09ll";

	public static double Latitude = 0.0;
	public static double Longitude = 0.0;
	private boolean mIsSwitchCity;
	private XmlSaveUtils mXmlSaveUtils;

	private LocationClient mLocationClient;
	/**
	 * Registered in initLocation and again on every refresh click; onReceiveLocation unregisters
	 * it only when GPS is reported enabled.
	 */
	public MyLocationListener mMyLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		
		mIsSwitchCity = getIntent().getBooleanExtra("isSwitchCity", false);
		
		mXmlSaveUtils = new XmlSaveUtils(mContext);
		// initViews runs first so that mCityName, mLocationLayout and the adapter exist before the
		// asynchronous location callback or a city-list response touches them.
		initViews();
		initLocation();
		Log.e("CitySelect","App.mUser.gpsCityName="+App.mUser.gpsCityName);
		loadData();
	}

	/**
	 * 定位功能初始化
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType(tempcoor);// 设置返回的定位结果坐标系
		int span = 0;
		option.setScanSpan(span);// 0 即仅定位一次
		option.setIsNeedAddress(true);// 需要地址信息
		mLocationClient.setLocOption(option);
		// Starting the client leads to an asynchronous call to
		// MyLocationListener.onReceiveLocation with the fix.
		mLocationClient.start();
	}

	private void initViews() {
		((TextView)findViewById(R.id.common_title)).setText("切换城市");
		findViewById(R.id.back).setOnClickListener(this);
		mRefresh = findViewById(R.id.refresh);
		mRefresh.setOnClickListener(this);
		mLocationLayout = findViewById(R.id.location_layout);
		mLocationLayout.setOnClickListener(this);
		mLayoutRefresh = (LinearLayout) findViewById(R.id.layoutRefresh);
		findViewById(R.id.textViewRefresh).setOnClickListener(this);
		mCityName = (TextView) findViewById(R.id.cur_city);

		sortListView = (ListView) findViewById(R.id.listview);

		characterParser = CharacterParser.getInstance();

		sideBar = (SideBar) findViewById(R.id.sidebar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		// Uses whatever App.mCityList holds now; if it is still empty, the list starts empty and
		// getCityList later refills this same list object in place.
		SourceDateList = filledData(App.mCityList);
		adapter = new SortAdapter(this, SourceDateList);
		sortListView.setAdapter(adapter);
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a search, SourceDateList is the filtered list also handed to the adapter,
				// so this position indexes the visible row.
				SortModel data = SourceDateList.get(position);
				String cityName = data.getName();
				App.mUser.cityName = cityName;
				// isLocationCity becomes true only when the chosen name exactly equals the name
				// from the last location fix.
				if(cityName.equals(App.mUser.gpsCityName))
					App.mUser.isLocationCity = true;
				else
					App.mUser.isLocationCity = false;
				mXmlSaveUtils.set("cityName", cityName);
				mXmlSaveUtils.set("gpscityName", App.mUser.gpsCityName);
				// The name lookups scan App.mCityList, the same list the rows were built from, so
				// they normally find a match; an unmatched name yields a null id and 0
				// coordinates.
				App.mUser.cityId = getCityIdByName(cityName);
				mXmlSaveUtils.set("cityId", App.mUser.cityId);
				App.mCurCityLat = getLatitiudeByName(cityName);
				App.mCurCityLon = getLontitudeByName(cityName);
				mXmlSaveUtils.set("curCityLat", "" + App.mCurCityLat);
				mXmlSaveUtils.set("curCityLon", "" + App.mCurCityLon);
				enterMain();
			}
		});

		mEditText = (EditText) findViewById(R.id.search);

		mEditText.addTextChangedListener(new TextWatcher() {
			// 监听根据输入的内容的变化,实时更新界面
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = s.toString();
				// filterData also pushes the result into the adapter; keeping it here keeps click
				// positions aligned with what is shown.
				SourceDateList = filterData(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Linear scan that returns the latitude of the first city with an equal name, or 0 when none
	 * matches.
	 */
	private double getLatitiudeByName(String cityName) {
		for (int i = 0; i < App.mCityList.size(); i++) {
			App.CityInfo info = App.mCityList.get(i);
			if (info.name.equals(cityName))
				return info.latitude;
		}
		return 0;
	}

	private double getLontitudeByName(String cityName) {
		for (int i = 0; i < App.mCityList.size(); i++) {
			App.CityInfo info = App.mCityList.get(i);
			if (info.name.equals(cityName))
				return info.longitude;
		}
		return 0;
	}

	/**
	 * Returns null rather than 0 when no city name matches, and callers save that value unchanged.
	 */
	private String getCityIdByName(String cityName) {
		for (int i = 0; i < App.mCityList.size(); i++) {
			App.CityInfo info = App.mCityList.get(i);
			if (info.name.equals(cityName))
				return info.cityId;
		}
		return null;
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	private List<SortModel> filledData(ArrayList<App.CityInfo> list) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < list.size(); i++) {
			SortModel sortModel = new SortModel();
			String name = list.get(i).name;
			sortModel.setName(name);
			// 汉字转换成拼音
			String pinyin = characterParser.getSpelling(name);
			// The group letter is the upper-cased first character of the spelling. For example, a
			// spelling beginning "beijing" gives "B", and a first character that is not A–Z falls
			// into the "#" group.
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private List<SortModel> filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// An empty query restores the full, unfiltered list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = filledData(App.mCityList);
		} else {
			filterDateList.clear();
			// Rebuilds the sort models from App.mCityList on every keystroke, so each filter
			// converts every city name again.
			for (SortModel sortModel : filledData(App.mCityList)) {
				String name = sortModel.getName();
				// A row matches when the query appears anywhere in the name, ignoring case, or
				// when the spelling starts with the query. For example, "bei" matches a city
				// spelled "beijing" through the prefix test.
				if (name.toUpperCase().indexOf(
						filterStr.toString().toUpperCase()) != -1
						|| characterParser.getSpelling(name).toUpperCase()
								.startsWith(filterStr.toString().toUpperCase())) {
					filterDateList.add(sortModel);
				}
			}
		}

		adapter.updateListView(filterDateList);
		return filterDateList;
	}

	@Override
	public void loadNetData() {
		// The list held in App is reused across visits, so the server is asked only while it is
		// empty.
		if (App.mCityList.isEmpty()) {
			getCityList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refresh:
			// Restarts the single-shot location request and queues message 0 to close the progress
			// dialog after 8 seconds if no fix arrives; onReceiveLocation cancels that message on
			// success.
			showProgress();
			mLocationClient.registerLocationListener(mMyLocationListener);
			mLocationClient.start();
			mHandler.sendEmptyMessageDelayed(0, 8000);
			break;
		case R.id.location_layout:
			// This row can be clicked only after enableGpsLayout has run, that is, when the
			// located city was found in App.mCityList.
			App.mUser.cityName = App.mUser.gpsCityName;
			App.mUser.isLocationCity = true;
			mXmlSaveUtils.set("cityName", App.mUser.gpsCityName);
			// Temporary holder for the looked-up coordinates; it is not added to App.mCityList.
			App.CityInfo info = new App.CityInfo();
			info.name = App.mUser.gpsCityName;
			info.latitude = getLatitiudeByName(App.mUser.gpsCityName);
			info.longitude = getLontitudeByName(App.mUser.gpsCityName);
			App.mUser.cityId = getCityIdByName(App.mUser.gpsCityName);
			mXmlSaveUtils.set("cityId", App.mUser.cityId);
			App.mCurCityLat = info.latitude;
			App.mCurCityLon = info.longitude;
			mXmlSaveUtils.set("curCityLat", "" + App.mCurCityLat);
			mXmlSaveUtils.set("curCityLon", "" + App.mCurCityLon);
			enterMain();
			break;
		case R.id.textViewRefresh:
			// textViewRefresh sits inside mLayoutRefresh, which is shown only when no city list
			// could be loaded.
			loadData();
			break;
		default:
			break;
		}
	}

	private void getCityList() {
		showProgress();
		VolleyHelper.getOpenCityList(mContext,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							JSONArray content = response.optJSONArray("content");
							// The old list is cleared only after a successful response, so a
							// failed call keeps what was cached.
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
							// Refills the list in place and notifies the adapter instead of
							// creating a new adapter.
							SourceDateList.clear();
							SourceDateList.addAll(filledData(App.mCityList));
							adapter.notifyDataSetChanged();
						}
						// Whether or not the response succeeded, the retry layout is shown exactly
						// when there are still no cities.
						if (App.mCityList.isEmpty()) {
							mLayoutRefresh.setVisibility(View.VISIBLE);
						} else {
							mLayoutRefresh.setVisibility(View.GONE);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (App.mCityList.isEmpty()) {
							mLayoutRefresh.setVisibility(View.VISIBLE);
						} else {
							mLayoutRefresh.setVisibility(View.GONE);
						}
						// Once the retry layout is updated, the error goes on to the shared
						// errorListener.
						errorListener.onErrorResponse(error);
					}
				});
	}

	/**
	 * Message 0 is the timeout for a location refresh; handling it just closes the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				closeProgress();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending timeout so that it cannot fire after the activity is gone.
		mHandler.removeMessages(0);
		closeProgress();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			App.mUser.latitude = location.getLatitude();
			App.mUser.longtitude = location.getLongitude();
			Log.e("CitySelect", "Latitude=" + App.mUser.latitude);
			Log.e("CitySelect", "Longitude=" + App.mUser.longtitude);
			mXmlSaveUtils.set("latitude", "" + App.mUser.latitude);
			mXmlSaveUtils.set("longtitude", "" + App.mUser.longtitude);
			App.mUser.gpsCityName = location.getCity();
			mXmlSaveUtils.set("gpscityName", App.mUser.gpsCityName);
			mCityName.setText(App.mUser.gpsCityName);
			// Only when GPS is reported enabled does this toggle it, stop the client and
			// unregister the listener; otherwise the listener stays registered.
			if (Util.isGPSEnable(mContext)) {
				Util.toggleGps(mContext);
				mLocationClient.stop();
				mLocationClient.unRegisterLocationListener(mMyLocationListener);
			}
			mHandler.removeMessages(0);
			closeProgress();
			
			// Requires an exact name match in App.mCityList. If the list has not loaded yet when
			// the fix arrives, the row is greyed out and not clickable.
			if (isCityOpen()) {
				enableGpsLayout();
			} else {
				disableGpsLayout();
			}
		}
	}
	
	private void enterMain() {
		Intent intent = new Intent();
		intent.setClass(mContext, MainActivity1.class);
		// NEW_TASK together with CLEAR_TASK discards the existing back stack, so MainActivity1
		// starts as the only activity in its task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		this.finish();
	}
	
	private boolean isCityOpen() {
		for (int i = 0; i < App.mCityList.size(); i++) {
			App.CityInfo info = App.mCityList.get(i);
			if (info.name.equals(App.mUser.gpsCityName)) {
				return true;
			}
		}
		return false;
	}
	
	private void disableGpsLayout() {
		mLocationLayout.setBackgroundColor(getResources().getColor(R.color.grayccc));
		mLocationLayout.setClickable(false);
	}
	
	private void enableGpsLayout() {
		mLocationLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		mLocationLayout.setClickable(true);
	}
}
