/*
 * Shows a Baidu map where the user browses restaurants near the map centre and adds new ones. Each
 * time the map stops moving, the centre point is sent to the server with the level and price
 * filters and any search keyword. The reply replaces every restaurant marker, and the first result
 * fills the info panel. Long-pressing the map opens a form; up to five cropped photos go through
 * camera or gallery, crop, rotate and save steps, and are uploaded before the restaurant details.
 * Search and locate requests only set flags; the location listener acts on them at its next fix,
 * which comes every 5000 ms.
 */
package com.solbeno.chaofood.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapLoadedCallback;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.App.CityInfo;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.volley.manager.VolleyHelper.OnFileUploadListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddResturantActivity extends BaseActivity implements android.view.View.OnClickListener{
	private ImageView back;
	/**
	 * Request codes that onActivityResult uses to tell camera, gallery and crop results apart.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	/**
	 * The upload button hides once the photo row holds this many photos plus its one fixed
	 * trailing child, e.g. 5 photos + 1 = 6 children.
	 */
	private static final int MAX_RESTURANT_PHOTO_COUNT = 5;
	/**
	 * Timestamped file name shared by the camera output, the crop output and the decode of the
	 * crop result. It must not change between launching the camera or gallery and the crop result.
	 */
	private String imageName;
	/**
	 * Rotation angle read from the camera photo's EXIF data and applied by checkPhoto.
	 */
	private int mDigree;
	private TextView mLevel;
	private View mPopupView;
	private ListView mListview;
	private ArrayAdapter<String> mLevelAdapter;
	private ArrayAdapter<String> mAverAdapter;
	/**
	 * Item positions in these arrays become mLevelType and mPriceType in queries.
	 */
	private String[] mLevels;
	private String[] mAver;
	private TextView mAverLevel;
	private PopupWindow popupwindow;
	
	/***************baidu**********/
	private String mCityName;
	/**
	 * City and district from the latest location fix; both stay null until the first fix arrives.
	 */
	private String mDistrictName;
	MapView mMapView;
	BaiduMap mBaiduMap;
	// UI相关
	Button requestLocButton;
	/**
	 * Only the first fix places the position mark and centres the map at zoom 14.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private LocationMode tempMode = LocationMode.Hight_Accuracy;
	private String tempcoor = "bd09ll";
	// 定位相关
	public GeofenceClient mGeofenceClient;
	public MyLocationListener mMyLocationListener;
	private LocationClient mLocationClient;
	/**
	 * Rebuilt from scratch on each successful restaurant query.
	 */
	private ArrayList<RestaurantInfo> mRestaurantInfoList = new ArrayList<RestaurantInfo>();
	public double Latitude;
	public double Longitude;
	BitmapDescriptor mCurrentMarker;
	/**
	 * Stays null until the first map move finishes; until then getNearestRestaurants does nothing.
	 */
	private LatLng mCenterLoc;
	/**
	 * Filter indices sent with each query; a new search resets both to 0.
	 */
	private int mLevelType = 0;
	private int mPriceType = 0;
	/**
	 * Holds only result markers. The position mark is not added here, so removeAllMarker leaves it
	 * on the map.
	 */
	private ArrayList<Marker> mMarkerList = new ArrayList<Marker>();
	private EditText mEditTextSearch = null;
	private View mMarkInfo;
	/**
	 * Set by a search action and consumed by the next location fix, which then runs the query.
	 */
	private boolean mSearchResturant = false;
	/**
	 * True only for a query started by a search. Any successful reply clears it, so an empty
	 * result after a map move shows no toast.
	 */
	private boolean mCanShowNoContentDialog = false;
	private String mKeyword = null;
	/**
	 * Set by the locate button and consumed by the next location fix.
	 */
	private boolean mLocateResturant = false;
	/**
	 * Set to the uploaded photo URL; reset to null whenever a new photo is added.
	 */
	private String mUrl;
	/**
	 * Points at the photo row of the most recent add dialog; onActivityResult inserts thumbnails
	 * into it.
	 */
	private LinearLayout mLayoutPhoto = null;
	private List<String> mResturantImagePathList = new ArrayList<String>();
	private ImageView mPhoto ;
	private View mLayoutTips = null;
	
	/**
	 * Serializable so each instance can ride in its marker's extra Bundle and be read back in the
	 * marker click listener.
	 */
	class RestaurantInfo implements Serializable {
		private static final long serialVersionUID = 1003737518180371158L;
		public String id;
		public String name;
		public String address;
		public String price;
		public String picUrl;
		public String region;
		public String distance;
		public double longitude;
		public double latitude;
		public String restaurantId;
		public String level;
		
	}
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_add_resturant);
		initView();
		// 定位初始化
		initLocation();
		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// The query center is the map view's center in pixels (the projection's points are
				// the map view's), mapped to map coordinates through the projection.
				int x =mMapView.getWidth()/2;
				int y =mMapView.getHeight()/2;
				Point cenpoint = new Point(x,y);
				mCenterLoc =  mBaiduMap.getProjection().fromScreenLocation(cenpoint);
				Log.v("", "onMapStatusChangeFinish");
				getNearestRestaurants();
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		
		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			@Override
			public void onMapLongClick(final LatLng point) {
				// Each long press opens a fresh form; the pressed point becomes the new
				// restaurant's coordinates.
				final AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
				dlg.show();
				Window window = dlg.getWindow();
				// Clearing this flag lets the soft keyboard open for the EditTexts in a custom
				// AlertDialog layout.
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setContentView(R.layout.add_resturant_dlg);
				
				final EditText fName = (EditText)window.findViewById(R.id.name);
				final EditText fAddress = (EditText)window.findViewById(R.id.address);
				final EditText fTel = (EditText)window.findViewById(R.id.tel);
				final EditText fCost = (EditText)window.findViewById(R.id.cost);
				final EditText fSuggest = (EditText)window.findViewById(R.id.suggest);
				
				final View fOk = window.findViewById(R.id.ok);
				fOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only name and address are required; phone, cost and suggestion are sent
						// exactly as typed, even when empty.
						if (TextUtils.isEmpty(fName.getText().toString())) {
							ToastUtils.showShort(mContext, "请输入商家名称");
							return;
						}
						if (TextUtils.isEmpty(fAddress.getText().toString())) {
							ToastUtils.showShort(mContext, "请输入商家地址");
							return;
						}
						
						// Disabling OK before closing the dialog means a second tap cannot submit
						// again.
						fOk.setEnabled(false);
						dlg.dismiss();
						showProgress();
						
						// With photos attached, the restaurant details are sent only after the
						// upload succeeds, using the returned URL as picUrl; without photos they
						// are sent at once with a null picUrl.
						if (mResturantImagePathList.size() > 0) {
							VolleyHelper.uploadFileWithCompress(mContext, mResturantImagePathList, new OnFileUploadListener() {
								@Override
								public void onFileUploadSuccess(boolean isSuccess, String orignUrl) {
									if (isSuccess) {
										mUrl = orignUrl;
										uploadRestaurantInfo(fAddress.getText().toString(), fName.getText().toString(), point.longitude, point.latitude, 
												orignUrl, fCost.getText().toString(), fTel.getText().toString(), fSuggest.getText().toString());
									} else {
										// A refused upload sends nothing: the loading dialog closes and the user is told.
										closeProgress();
										ToastUtils.showShort(mContext, "图片上传失败");
									}
								}
							}, errorListener);
						}else {
							uploadRestaurantInfo(fAddress.getText().toString(), fName.getText().toString(), point.longitude, point.latitude, 
									null, fCost.getText().toString(), fTel.getText().toString(), fSuggest.getText().toString());
						}
					}
				});
				
				mPhoto = (ImageView)window.findViewById(R.id.upload);
				mPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPhotoDialog();
					}
				});
				// Clearing the list drops photos picked for an earlier dialog, and the next line
				// re-points mLayoutPhoto at this dialog's row.
				mResturantImagePathList.clear();
				mLayoutPhoto = (LinearLayout)window.findViewById(R.id.layout_photo);
			}
		});
		
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Only result markers carry a Bundle, so tapping the position mark changes
				// nothing. Returning true still consumes the tap.
				Bundle in = marker.getExtraInfo();
				if (in != null) {
					RestaurantInfo info = (RestaurantInfo)in.getSerializable("info");
					mMarkInfo.setVisibility(View.VISIBLE);
					updateMarkInfo(info);
				}
				return true;
			}
		});
		
		// Centres on the app's current city at zoom 11 once the map has loaded; the first location
		// fix then animates to zoom 14.
		mBaiduMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				//设定中心点坐标
				LatLng cenpt = new LatLng(App.mCurCityLat , App.mCurCityLon);
				//定义地图状态
				MapStatus mapStatus = new MapStatus.Builder().target(cenpt).zoom(11).build();
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
				//改变地图状态
				mBaiduMap.setMapStatus(u);
			}
		});
	}
	
	/**
	 * City id and member id come from App.mUser; district and city come from the latest fix. The
	 * progress dialog closes on any server reply, and only a successful one shows a toast.
	 */
	private void uploadRestaurantInfo(String address, String name, double longitude, double latitude, String picUrl, String price, String phone, String description){
		VolleyHelper.uploadResturantInfo(mContext,App.mUser.cityId, address, 
				name, mDistrictName, App.mUser.memberId, longitude, latitude, picUrl, price, phone, description, mCityName,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgress();
						if (isSuccess(response)) {
							ToastUtils.showShort(mContext, "上传商家信息成功");
						}
					}
				},
				errorListener);
	}
	
	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		mLevel = (TextView)findViewById(R.id.level);
		findViewById(R.id.level_layout).setOnClickListener(this);
		findViewById(R.id.aver_price_layout).setOnClickListener(this);
		mAverLevel = (TextView)findViewById(R.id.aver_price);

		mLevels = getResources().getStringArray(R.array.levels);
		mAver   = getResources().getStringArray(R.array.aver_prices);
		
		// One popup view and one ListView serve both filters; onClick swaps in the adapter and
		// item listener before each show.
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		mListview=(ListView)mPopupView.findViewById(R.id.popuwindow_listview);
		mLevelAdapter = new ArrayAdapter<String>(mContext,R.layout.popuwindow_item,R.id.name,mLevels);
		mAverAdapter = new ArrayAdapter<String>(mContext,R.layout.popuwindow_item,R.id.name,mAver);
		findViewById(R.id.textViewLocate).setVisibility(View.VISIBLE);
		findViewById(R.id.textViewLocate).setOnClickListener(this);
	
		/********baiduMap init********/
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.tuding);

		mMarkInfo = findViewById(R.id.id_marker_info);
		
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		
		mEditTextSearch = (EditText)findViewById(R.id.editTextSearch);
		// The IME search key only stores the keyword and raises the flag; the query itself runs at
		// the next location fix.
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if(EditorInfo.IME_ACTION_SEARCH==actionId){
					String keyword =  mEditTextSearch.getText().toString();
					if(Util.isEmptyString(keyword)){
						ToastUtils.showShort(mContext, "请输入搜索关键字");
					}else{
						mKeyword = v.getText().toString();
						mSearchResturant = true;
					}
					handled = true;
				}
				return handled;
			}
		});
		
		ImageView imageViewSearch = (ImageView)findViewById(R.id.imageViewSearch);
		imageViewSearch.setOnClickListener(this);
		findViewById(R.id.textViewTipClose).setOnClickListener(this);
		mLayoutTips = findViewById(R.id.layoutTips);
	}
	
	@Override
	protected void onPause() {
		// The MapView must receive the activity's lifecycle calls to pause and resume its
		// rendering.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	/**
	 * Requests bd09ll coordinates every 5000 ms with an address, so getCity and getDistrict are
	 * filled. Each fix is delivered to MyLocationListener.
	 */
	private void initLocation() {
		/********baiduMap Loc********/
		// 定位初始化
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);// 返回的定位结果是百度经纬度
		int span = 5000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocationClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.unRegisterLocationListener(mMyLocationListener);
		mMapView.onDestroy();
		mMapView = null;
	}
	
	/**
	 * Every fix first refreshes the city, district and coordinate fields. It then handles, in
	 * order, the one-time centring, a pending search and a pending locate request.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.e("devtag","District="+location.getDistrict());
			Log.e("devtag","city="+location.getCity());
			mCityName =  location.getCity();
			mDistrictName = location.getDistrict();
			Latitude = location.getLatitude();
			Longitude = location.getLongitude();

			if (isFirstLoc) {
				isFirstLoc = false;
				System.out.println("location.getLatitude()>>>>>>>>>>>"
						+ location.getLatitude());
				System.out.println("location.getLongitude()>>>>>>>>>>>"
						+ location.getLongitude());
				// The position mark is placed only when both coordinates exceed 3; the map is
				// centred either way.
				if (Latitude > 3 && Longitude > 3) {
					LatLng la = new LatLng(Latitude, Longitude);
					markPosition(la, R.drawable.position_mark);
				}
				
				LatLng ll = null;
				// If the user's chosen city differs from the located city, the map centres on the
				// chosen city's entry in App.mCityList. For example, chosen city A and located
				// city B centre on A's stored coordinates.
				if (!App.mUser.cityName.equals(mCityName)) {
					for (CityInfo info : App.mCityList) {
						if (App.mUser.cityName.equals(info.name)) {
							ll = new LatLng(info.latitude, info.longitude);
							break;
						}
					}
				} else {
					ll = new LatLng(Latitude, Longitude);
				}
				//定义地图状态
				MapStatus mapStatus = new MapStatus.Builder().target(ll).zoom(14).build();
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);
				//改变地图状态
				mBaiduMap.animateMapStatus(u,1000);
			}
			
		
			// A pending search clears both filter indices and enables the empty-result toast
			// before querying.
			if (mSearchResturant) {
				mSearchResturant = false;
				mLevelType = 0;
				mPriceType = 0;
				mCanShowNoContentDialog = true;
				getNearestRestaurants();
			}
			
			if (mLocateResturant) {
				mLocateResturant = false;

				// When the located city differs from the chosen one, it is looked up in
				// App.mCityList. If found, the user is offered a switch to it; otherwise a toast
				// says the city has no service.
				if (!App.mUser.cityName.equals(mCityName)) {
					boolean isCitySupported = false;
					for (CityInfo info : App.mCityList) {
						if (info.name.equals(mCityName)) {
							isCitySupported = true;
							break;
						}
					}
					
					if (isCitySupported) {
						String message = "您当前选择的城市是“" + App.mUser.cityName + "” ，是否去首页切换城市到“" + mCityName + "”";
						new AlertDialog.Builder(mActivity).setMessage(message)
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming writes the new city, its id and centre to App.mUser,
								// App and mXmlSaveUtils before the main screen restarts.
								App.mUser.cityName = mCityName;
								if (mCityName.equals(App.mUser.gpsCityName)) {
									App.mUser.isLocationCity = true;
								}else {
									App.mUser.isLocationCity = false;
								}
								mXmlSaveUtils.set("cityName", mCityName);
								mXmlSaveUtils.set("gpscityName", App.mUser.gpsCityName);
								for (CityInfo info : App.mCityList) {
									if (info.name.equals(mCityName)) {
										App.mUser.cityId = info.cityId;
										mXmlSaveUtils.set("cityId", App.mUser.cityId);
										
										App.mCurCityLat = info.latitude;
										App.mCurCityLon = info.longitude;
										mXmlSaveUtils.set("curCityLat", App.mCurCityLat + "");
										mXmlSaveUtils.set("curCityLon", App.mCurCityLon + "");
										break;
									}
								}
								Intent intent = new Intent(mActivity, MainActivity1.class);
								// NEW_TASK with CLEAR_TASK empties the back stack, so
								// MainActivity1 starts as the only activity with the new city.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								intent.putExtra("cityName", App.mUser.cityName);
								startActivity(intent);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).show();
					}else {
						ToastUtils.showShort(mContext, "您所在的城市暂未开通服务，请耐心等待");
					}
					
				}else {
					// When the located city is already the chosen one, locate just pans to the
					// latest fix.
					LatLng ll = new LatLng(Latitude, Longitude);
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
				}
				
			}
			
			if (Util.isGPSEnable(mContext)) {
				Util.toggleGps(mContext);
			}
		}
	}
	
	@Override
	public void loadNetData() {
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.textViewLocate:
			// The pan happens at the next location fix, not on the tap itself.
			mLocateResturant = true;
			break;
		case R.id.imageViewSearch:
			String keyword =  mEditTextSearch.getText().toString();
			if(Util.isEmptyString(keyword)){
				ToastUtils.showShort(this, "请输入搜索关键字");
			}else{
				mKeyword = keyword;
				mSearchResturant = true;
			}
			
			break;
		case R.id.level_layout:
			// Any open popup is dismissed first because showPopuwindow builds a new one each time.
			if(popupwindow!=null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			}
		
			mListview.setAdapter(mLevelAdapter);
			mListview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// The chosen position becomes the filter index, and the query reruns at the
					// current centre.
					popupwindow.dismiss();
					mLevel.setText(mLevels[position]);
					mLevelType = position;
					getNearestRestaurants();
				}
			});
		
			showPopuwindow(v,v.getWidth());
			break;
		case R.id.aver_price_layout:
			if(popupwindow!=null&&popupwindow.isShowing()){
				popupwindow.dismiss();
			}
			
			mListview.setAdapter(mAverAdapter);
			mListview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					popupwindow.dismiss();
					mAverLevel.setText(mAver[position]);
					mPriceType = position;
					getNearestRestaurants();
				}
			});
			showPopuwindow(v,v.getWidth());
			break;
		case R.id.textViewTipClose:
			mLayoutTips.setVisibility(View.INVISIBLE);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Builds a new dropdown each call, as wide as the tapped layout. Focusable lets the list
	 * receive touches, and a background drawable is what makes outside touches dismiss it on older
	 * Android versions.
	 */
	public void showPopuwindow(View clickView,int width) {
		//创建一个PopuwindowObject
		popupwindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		//使其聚集 　要想监听菜单里控件的事件就必须要调用此方法  
		popupwindow.setFocusable(true);
		//设置允许在外点击消失  
		popupwindow.setOutsideTouchable(true);  
		//设置外层点击事气的Background
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setWidth(width);  
		//以下拉方式显示popupwindow 
		popupwindow.showAsDropDown(clickView);
		
			
	}

	/**
	 * Camera writes straight to mBaseSavePath/imageName. Gallery only picks an image; the crop
	 * step later writes it to imageName.
	 */
	private void showPhotoDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window
				.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.GONE);

		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SdCardPath")
			public void onClick(View v) {
                //用于保存调用相机拍照后所生成的文件
                imageName = getNowTime() + ".png";
                //跳转到调用系统相机
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mBaseSavePath, imageName)));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                dlg.cancel();
            }
        });
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                getNowTime();
                //用于保存裁剪后所生成的文件
                imageName = getNowTime() + ".png";
                //跳转到调用系统相册
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent,PHOTO_REQUEST_GALLERY);
                dlg.cancel(); 
            }
        });
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date);
    }
	
	@Override
	@SuppressLint("SdCardPath") 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// The EXIF angle is read from the raw camera file before cropping writes over it.
				mDigree = getRotateAngle(mBaseSavePath + imageName);
				startPhotoZoom(Uri.fromFile(new File(mBaseSavePath, imageName)), 1080, 750);
				break;
			case PHOTO_REQUEST_GALLERY:
				// A picked photo is not turned by the angle of an earlier camera photo.
				mDigree = 0;
				if (data != null){
					startPhotoZoom(data.getData(), 1080, 750);
				}
				break;
			case PHOTO_REQUEST_CUT:
				Bitmap bitmap = BitmapFactory.decodeFile(mBaseSavePath + imageName);
		
				// Each saved photo gets its own file: base path, imageName, the current millis and
				// ".jpg".
				String path = mBaseSavePath + imageName + System.currentTimeMillis() + ".jpg";
				
				Bitmap bitmapAdjust = checkPhoto(bitmap);
				// A failed save is only logged; the path is still added to the upload list.
				try {
					Util.saveBitmap(path, bitmapAdjust);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				mResturantImagePathList.add(path);
				
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View view = inflater.inflate(R.layout.add_resturant_image, mLayoutPhoto, false);
				ImageView imageView = (ImageView)view.findViewById(R.id.imageView1);
				// checkPhoto may recycle the decoded bitmap, so the saved one is shown.
				imageView.setImageBitmap(bitmapAdjust);
				// Inserting at childCount - 1 keeps the row's last child at the end, e.g. with 3
				// children the new photo goes to index 2.
				int index = mLayoutPhoto.getChildCount() -1;
				mLayoutPhoto.addView(view, index);
				if (1+MAX_RESTURANT_PHOTO_COUNT == mLayoutPhoto.getChildCount()) {
					mPhoto.setVisibility(View.GONE);
				}
				
				mUrl = null;
				
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@SuppressLint("SdCardPath") 
	private void startPhotoZoom(Uri uri, int sizeX, int sizeY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", sizeX);
		intent.putExtra("aspectY", sizeY);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", sizeX);
		intent.putExtra("outputY", sizeY);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mBaseSavePath, imageName)));// 输出路径
		
		intent.putExtra("outputFormat", CompressFormat.PNG.toString());//输出文件格式
		intent.putExtra("noFaceDetection", true); // no face detection 直接使用默认裁剪框
		
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	
	/**
	 * Maps EXIF ROTATE_90, ROTATE_180 and ROTATE_270 to 90, 180 and 270 degrees; any other
	 * orientation, or a file ExifInterface cannot read, gives 0.
	 */
	public int getRotateAngle(String path) {
		int digree = 0;
		//读取照片的旋转方向
		ExifInterface exif = null;
		try {
		    exif = new ExifInterface(path);
		} catch (IOException e) {
		    e.printStackTrace();
		    exif = null;
		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.e("devtag2", "ori=" + ori);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			default:
				digree = 0;
				break;
			}
		}
		
		return digree;
	}
	
	private Bitmap checkPhoto(Bitmap bitmap) {
		Log.v("", "mDigree = " + mDigree + ", bitmap = " + bitmap);
		
		// With mDigree 90, a 1080x750 bitmap becomes 750x1080. createBitmap may return the same
		// instance, so the source is recycled only when a new bitmap was made.
		if (mDigree != 0) {//旋转照片角度，防止照片横着显示  
            Matrix m = new Matrix();
            m.postRotate(mDigree);
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
            		bitmap.getHeight(), m, true);
            
            Log.v("", "transformed = " + transformed);
            
            if (bitmap != transformed) {
            	bitmap.recycle();
            }
            
            return transformed;
        }else {
        	return bitmap;
        }
	}
	
	/**
	 * Sends the map centre, keyword and filter indices. A successful reply removes the old markers
	 * and adds one per result, each carrying its RestaurantInfo. The first result fills the panel;
	 * an empty reply hides the panel.
	 */
	private void getNearestRestaurants() {
		if (mCenterLoc != null) {
			showProgress();
			// After a search, mKeyword stays set for every later query, including map moves and
			// filter changes. Nothing clears it.
			VolleyHelper.findRestaurantByLocation(mContext, mCenterLoc.longitude, mCenterLoc.latitude, mKeyword, mLevelType, mPriceType, new Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(isSuccess(response)){
						mRestaurantInfoList.clear();
						removeAllMarker();
						
						JSONArray content = response.optJSONArray("content");
						// optJSONArray returns null when "content" is absent or not an array.
						for (int i = 0; i < content.length(); i++) {
							JSONObject info = content.optJSONObject(i);
							RestaurantInfo rest = new RestaurantInfo();
							rest.address = info.optString("address", "");
							rest.price = info.optString("price", "");
							rest.distance = info.optString("distance", "");
							rest.id = info.optString("id", "");
							// org.json's optDouble yields NaN when the field is missing.
							rest.latitude = info.optDouble("latitude");
							rest.longitude = info.optDouble("longitude");
							rest.name = info.optString("name", "");
							rest.picUrl = info.optString("picUrl");
							rest.region = info.optString("region", "");
							rest.restaurantId = info.optString("restaurantId");
							rest.level = info.optString("level");
							
							LatLng la = new LatLng(rest.latitude, rest.longitude);
							mRestaurantInfoList.add(rest);
							Marker marker = markPosition(la);
							Bundle b = new Bundle();
							b.putSerializable("info", rest);
							marker.setExtraInfo(b);
							marker.setTitle(rest.name);
							
							mMarkerList.add(marker);
						}
						
						if (mRestaurantInfoList.size() > 0) {
							mMarkInfo.setVisibility(View.VISIBLE);
							updateMarkInfo(mRestaurantInfoList.get(0));
						}else {
							mMarkInfo.setVisibility(View.GONE);
							if (!Util.isEmptyString(mKeyword) && mCanShowNoContentDialog) {
								ToastUtils.showShort(mContext, "很抱歉，无相关" + "“" + mKeyword + "”" + "搜索信息");
							}
						}
						
						mCanShowNoContentDialog = false;
					}
				}
			}, errorListener);
		}
	}
	
	/**
	 * Matches a marker only on exact double equality of both coordinates plus an equal title.
	 */
	private boolean hasMarker(LatLng la, String title) {
		boolean ret = false;
		for (int i = 0; i < mMarkerList.size(); i++) {
			Marker marker = mMarkerList.get(i);
			if (marker.getPosition().latitude == la.latitude 
					&& marker.getPosition().longitude == la.longitude 
					&& marker.getTitle().equals(title)) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Shows the same no-result text as the toast in getNearestRestaurants, as a dialog with a
	 * single OK button.
	 */
	private void showNoContentDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(mActivity);
		build.setMessage("很抱歉，无相关" + "“" + mKeyword + "”" + "搜索信息")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		build.show();
	}
	
	private void updateMarkInfo(final RestaurantInfo info) {
		TextView name = (TextView)mMarkInfo.findViewById(R.id.name);
		RatingBar ratingBar = (RatingBar)mMarkInfo.findViewById(R.id.rating_bar);
		TextView price = (TextView)mMarkInfo.findViewById(R.id.price);
		TextView dis = (TextView)mMarkInfo.findViewById(R.id.dis);
		
		name.setText(info.name);
		// Level and price must be numeric strings. Price is truncated to an int, e.g. "35.8" shows
		// ￥35.
		ratingBar.setRating(Float.parseFloat(info.level));
		int pri = (int)Float.parseFloat(info.price);
		Log.e("devtag","pri="+pri);
		price.setText("￥" + pri);
		dis.setText("距离：" + info.distance + "公里");
		
		// Distance is shown only when the located city is the user's chosen city.
		if (App.mUser.cityName.equals(mCityName)) {
			dis.setVisibility(View.VISIBLE);
		}else {
			dis.setVisibility(View.INVISIBLE);
		}
		
		// The listener is replaced on every update, so tapping the panel opens FoodSellerActivity
		// for the restaurant shown last.
		mMarkInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resturantIntent = new Intent(mContext,FoodSellerActivity.class);
				resturantIntent.putExtra("restaurantId",info.restaurantId);
				startActivity(resturantIntent);
			}
		});
	}
	
	/**
	 * Adds a result marker with the pin icon and returns it so the caller can attach data and keep
	 * it in mMarkerList.
	 */
	private Marker markPosition(LatLng loc) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.tuding);
		OverlayOptions option = new MarkerOptions().position(loc).icon(bitmap);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		return marker;
	}
	
	/**
	 * Same as the pin version but with any drawable; used for the position mark, which no list
	 * keeps.
	 */
	private Marker markPosition(LatLng loc, int drawableId) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(drawableId);
		OverlayOptions option = new MarkerOptions().position(loc).icon(bitmap);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		return marker;
	}
	
	/**
	 * Removes every stored result marker from the map, then empties the list so the next reply
	 * starts fresh.
	 */
	private void removeAllMarker() {
		for (int i = 0; i < mMarkerList.size(); i++) {
			Marker marker = mMarkerList.get(i);
			if (marker != null) {
				marker.remove();
			}
		}
		
		mMarkerList.clear();
	}
	
	
	
}
