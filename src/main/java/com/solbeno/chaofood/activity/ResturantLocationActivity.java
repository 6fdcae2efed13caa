/*
 * Shows a restaurant on a map from the latitude, longitude, name and address passed in the
 * starting intent, and offers to hand its coordinates to an external navigation app. onCreate
 * reads the extras, turns on the my-location layer with a custom marker, starts a LocationClient,
 * and centres the map on the restaurant at zoom 11 once the map has loaded. The first location fix
 * to reach MyLocationListenner drops a pin and a name-and-address label at the restaurant and
 * zooms in fully. It also reverse-geocodes the restaurant point into App.mUser.mAddStr, which the
 * navigation dialog later passes on. isFirstLoc limits these steps to one run per activity
 * instance, and onDestroy stops the client and clears mMapView so that later fixes are ignored.
 */
package com.solbeno.chaofood.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.AppUtil;

public class ResturantLocationActivity extends BaseActivity implements
		View.OnClickListener {
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	// UI相关
	Button requestLocButton;
	BitmapDescriptor mCurrentMarker;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private ImageView back;
	/**
	 * Restaurant coordinates from the intent, also read by the navigation buttons; both default to
	 * 0 when an extra is missing, which centres and pins the map at latitude 0, longitude 0.
	 */
	public double mLatitude;
	public double mLongitude;
	LocationClient mLocClient;
	private String mRestaurantName;
	private String mRestaurantAddress;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared by the first non-null fix, so the pin, label, zoom and reverse geocode happen once;
	 * further fixes from the running client then do nothing.
	 */
	boolean isFirstLoc = true;
	
	/**
	 * Sets the location mode before onCreate passes it into the MyLocationConfiguration; nothing
	 * here changes it afterwards.
	 */
	public ResturantLocationActivity(){
		mCurrentMode = com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resturant_location);
		((TextView) findViewById(R.id.common_title)).setText("美食地图");
		findViewById(R.id.back).setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.right);
		right.setText("导航");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		
		mLatitude = getIntent().getDoubleExtra("latitude", 0);
		mLongitude = getIntent().getDoubleExtra("longitude", 0);
		// The keys must match the caller's exactly as written; a missing extra leaves the name or
		// address null for the label.
		mRestaurantName = getIntent().getStringExtra("restaruant_name");
		mRestaurantAddress = getIntent().getStringExtra("restaruant_address");
		
		mCurrentMarker = BitmapDescriptorFactory
				.fromResource(R.drawable.location_bg);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		 // 修改为自定义marker
		mBaiduMap
				.setMyLocationConfigeration(new MyLocationConfiguration(
						mCurrentMode, true, mCurrentMarker));
		
		// 定位初始化
		mLocClient = new LocationClient(this);
		// Registered before start() so that fixes delivered once the client runs reach
		// MyLocationListenner.
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(10);
		mLocClient.setLocOption(option);
		// Fixes arrive on MyLocationListenner; only the first non-null one, while the map view
		// exists, does anything.
		mLocClient.start();
		System.out.println("XCApplication.Latitude>>>>>>>>>>>" + mLatitude);
		System.out.println("XCApplication.Longitude>>>>>>>>>>>" + mLongitude);
		
		//设置缩放级别
		
		//定位地图中心的位置
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Runs separately from the location callback, so the final camera depends on which
				// of the two runs later: this zoom 11 view or the max-zoom animation.
				LatLng cenpt = new LatLng(mLatitude, mLongitude);
				//定义地图状态
				MapStatus mMapStatus = new MapStatus.Builder()
				        .target(cenpt)
				        .zoom(11)
				        .build();
				//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
				MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				//改变地图状态
				mBaiduMap.setMapStatus(mMapStatusUpdate);
			}
		});
		
	}
	
	/**
	 * Adds a pin icon at the given point; each call adds another overlay, so it relies on
	 * isFirstLoc to run only once.
	 */
	private void markPosition(LatLng latLng) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.tuding);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(
					latLng).icon(bitmap);
			mBaiduMap.addOverlay(option);
		
	}
	
	/**
	 * Renders the map_popup layout with the name and address into a bitmap and adds it as a second
	 * marker at the pin's point, so the label is a static image rather than a separate info
	 * window.
	 */
	private void showResturantNameWindow(LatLng latLng,String name,String address){
		// 定义用于显示餐厅名称和地址的View
        View infoView = LayoutInflater.from(mContext).inflate(R.layout.map_popup, null);

        TextView textViewName = (TextView) infoView.findViewById(R.id.textViewName);
        textViewName.setText(name);
        
        TextView textViewAddress = (TextView) infoView.findViewById(R.id.textViewAddress);
        textViewAddress.setText(address);
        
        Bitmap bmp = convertViewToBitmap(infoView);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(bmp);

        // 将该View转成的图片作为Marker添加到地图上
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bd);
		mBaiduMap.addOverlay(options);
	}
	
	 /**
	  * Measures with UNSPECIFIED specs so the view takes its natural content size, then lays it
	  * out at the origin and returns its drawing cache; the view is never attached to a window, so
	  * without measure and layout it would have zero size.
	  */
	 public static Bitmap convertViewToBitmap(View view){
         view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
         View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
         view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

         view.buildDrawingCache();
         return view.getDrawingCache();
	 }
	
	/**
	 * This screen's data comes from the intent extras, so there is nothing to fetch.
	 */
	@Override
	public void loadNetData() {

	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The fix's own coordinates are only printed; everything below uses the restaurant
			// coordinates from the intent.
			if (isFirstLoc) {
				isFirstLoc = false;
				System.out.println("location.getLatitude()>>>>>>>>>>>"
						+ location.getLatitude());
				System.out.println("location.getLongitude()>>>>>>>>>>>"
						+ location.getLongitude());
				
				LatLng ll = new LatLng(mLatitude,mLongitude);
				markPosition(ll);
				showResturantNameWindow(ll,mRestaurantName,mRestaurantAddress);
				// Zooms to the map's maximum level, animated over 1000 ms.
				float zoomLevel = mBaiduMap.getMaxZoomLevel();
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						zoomLevel);
				mBaiduMap.animateMapStatus(u, 1000);

				// 获取定位坐标转换成地址
				GeoCoder mSearch = GeoCoder.newInstance();
				mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

					@Override
					public void onGetReverseGeoCodeResult(
							ReverseGeoCodeResult result) {
						// A null or error result leaves App.mUser.mAddStr unchanged, so the
						// navigation dialog then passes whatever value it held before.
						if (result == null
								|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							return;
						} else {
							// Stored on the shared user object; the first navigation button in
							// showDialog passes it as its last argument.
							App.mUser.mAddStr = result.getAddress();
							Log.e("mapdebug", "address=" + App.mUser.mAddStr);
						}
					}

					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {

					}

				});
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(ll));
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Nulling the view makes onReceiveLocation return early for any fix delivered after
		// destruction.
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		// The title bar's right-hand text, set in onCreate, opens the navigation chooser.
		case R.id.right:
			showDialog();
			break;	
		default:
			break;
		}
	}

	/**
	 * Opens a full-width dialog from the dialog_sex layout with three buttons: two hand the
	 * restaurant coordinates to external map apps through AppUtil, and one cancels. Touching
	 * outside also dismisses it, and a new Dialog is built on every tap.
	 */
	private void showDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_sex, null);
		dialogView.setBackgroundColor(getResources().getColor(R.color.white));
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		int width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = android.view.ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button baidu = (Button) dialogView.findViewById(R.id.baidu_map);
		baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Passes the restaurant point plus the user's stored latitude, longtitude and
				// address; the address is the last one the reverse geocode stored, or its earlier
				// value if the geocode has not returned.
				AppUtil.startBaiduMap(mActivity,mLatitude,mLongitude, App.mUser.latitude, App.mUser.longtitude, App.mUser.mAddStr);
				
			}
		});
		Button gaode = (Button) dialogView.findViewById(R.id.gaode_map);
		gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Only the restaurant coordinates go to this app, with no origin or address.
				AppUtil.startGaodeMap(mActivity,mLatitude,mLongitude);
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

}
