/*
 * Runs the main screen: four swipeable tab fragments under an indicator bar, plus a city label, a
 * message dot and a view flipper that cycles while the screen is resumed. Page changes, by swipe
 * or by tapping an indicator, go through onPageSelected: it records mCurPos, arms a one-time city
 * check and calls updatePosition, which either refreshes the current fragment's city data at once
 * or first uploads the user's coordinates. A Baidu location client, started in onResume and
 * stopped in onPause, writes each fix into App.mUser and XmlSaveUtils. After a page change it
 * compares the fix's city with the chosen city and may offer to switch, which restarts this
 * screen. App.mUser, App.mCityList and App.mCurLocationCityId are global state shared with the
 * fragments.
 */
package com.solbeno.chaofood.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.SelectedAdapter;
import com.solbeno.chaofood.fragment.ActivityFragment;
import com.solbeno.chaofood.fragment.BaseFragment;
import com.solbeno.chaofood.fragment.ChaoPersonsFragment;
import com.solbeno.chaofood.fragment.DeliciousFragment;
import com.solbeno.chaofood.fragment.FindFragment;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;
import com.solbeno.chaofood.widget.MainViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 主界面
 */

public class MainActivity1 extends BaseActivity implements View.OnClickListener, BaseFragment.RefreshLocationListener {
    private GestureDetector gestureDetector;
    private CircleImageView mPersonalEnterImg;
    private View mImgDot;
    private TextView mCity;
    private View mFoodDu;
    private View mJiaoDu;
    private View mPeopleDu;

    private SelectedAdapter mSelectedAdapter;

    /**
     * Tab fragments in page order: 0 find, 1 delicious food, 2 chao persons, 3 activity square.
     * ChildAdapter serves them by index, and mCurPos, updateCityData and updateSelectStatus all
     * rely on this same order.
     */
    private ArrayList<BaseFragment> mFragmentList = new ArrayList<BaseFragment>();

    private ArrayList<String> mCityList = new ArrayList<String>();
    private ArrayList<HashMap<String, String>> mCityDataList = new ArrayList<HashMap<String, String>>();

    private MainViewPager mViewPager;
    private ChildAdapter mChildAdapter;
    /**
     * Index of the selected page. Set only in onPageSelected and read by updateCityData and the
     * touch-intercept listener.
     */
    private int mCurPos = 0;


    // 发现 特色美食 超有范儿 活动广场 四个子Fragment
    private FindFragment mFindFragment;
    private DeliciousFragment mDeliciousFragment;
    private ChaoPersonsFragment mChaoPersonsFragment;
    private ActivityFragment mActivityFragment;


    // 百度位置定位
    private LocationClient mLocationClient;
    public MyLocationListener mMyLocationListener;
    /**
     * High-accuracy mode and this coordinate type are passed into the LocationClientOption built
     * in initLocation.
     */
    private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor = "bd09ll";

    private XmlSaveUtils mXmlSaveUtils;

    //记录GPS是否定位成功
    private boolean mGpsLocationSuccess = false;
    //记录是否定位城市
    private boolean mLocateCity = false;

    /**
     * Message 0 waits until the find fragment is attached, then asks it to reload for the current
     * city. While the fragment has no activity, it re-posts itself every 10 ms.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Drops any other queued 0 messages, so repeated loadNetData calls collapse
                    // into a single retry chain.
                    mHandler.removeMessages(0);
                    // 等待发现页面附加到Activity后再刷新城市
                    if (mFindFragment.getActivity() != null) {
                        mFindFragment.setCityId();
                    } else {
                        mHandler.sendEmptyMessageDelayed(0, 10);
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private ViewFlipper mFlipper;

    private View mPopupView;
    private PopupWindow popupwindow;
    private String mCityName;
    private String mCityId;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        mXmlSaveUtils=new XmlSaveUtils(mContext);
        mPersonalEnterImg = (CircleImageView) findViewById(R.id.personal_enter_img);
        mPersonalEnterImg.setOnClickListener(this);
        mImgDot = findViewById(R.id.message_dot);
        mCity = (TextView) findViewById(R.id.city_select);
        mCity.setOnClickListener(this);
        mFoodDu = findViewById(R.id.food_du);
        mJiaoDu = findViewById(R.id.jiao_du);
        mPeopleDu = findViewById(R.id.people_du);
        // An empty saved city name shows "上海市" in the label. mCityName still copies
        // App.mUser.cityName in both branches.
        if(TextUtils.isEmpty(App.mUser.cityName)){
            mCity.setText("上海市");
            mCityName=App.mUser.cityName;
        }else{
            mCity.setText(App.mUser.cityName);
            mCityName=App.mUser.cityName;
        }


        mPopupView = LayoutInflater.from(mContext).inflate(
                R.layout.popupwindow, null);
        ListView popuwindow_listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);

        mSelectedAdapter = new SelectedAdapter(mContext, mCityList);
        if (mCityList.size() > 0) {
            mCityList.indexOf(mCityName);
        }
        Log.i("userdebug", " App.mUser.memberId:" + App.mUser.memberId);
        mFlipper = (ViewFlipper) findViewById(R.id.flipper);
        //设置flipper进入的动画
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,R.anim.push_up_in));
        //设置flipper退出效果
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,R.anim.push_up_out));

        mViewPager = (MainViewPager) findViewById(R.id.viewPager);
        // All four fragments are added to mFragmentList before setAdapter, so the pager sees a
        // count of 4 when it binds.
        mChildAdapter = new ChildAdapter(getSupportFragmentManager());
        // 发现
        mFindFragment = new FindFragment();
        mFragmentList.add(mFindFragment);
        // 特色美食
        mDeliciousFragment = new DeliciousFragment();
        mFragmentList.add(mDeliciousFragment);
        // 超有范儿
        mChaoPersonsFragment = new ChaoPersonsFragment();
        mFragmentList.add(mChaoPersonsFragment);
        // 吃货活动广场
        mActivityFragment = new ActivityFragment();
        mFragmentList.add(mActivityFragment);

        // The find fragment gets no listener, so only pages 1 to 3 can call back into
        // refreshLocation.
        mDeliciousFragment.setRefreshLocationListener(this);
        mChaoPersonsFragment.setRefreshLocationListener(this);
        mActivityFragment.setRefreshLocationListener(this);

        mViewPager.setAdapter(mChildAdapter);
        // A swipe and an indicator tap (through setCurrentItem) both reach onPageSelected, which
        // arms mLocateCity and refreshes or uploads for the new page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                mCurPos = position;
                updatePosition();
                mLocateCity = true;
                updateSelectStatus(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On page 0 the find fragment decides whether the pager intercepts a touch, for example to
        // let its own content scroll. On the other pages the pager never intercepts here.
        mViewPager.setInterceptTouchEventListener(new MainViewPager.InterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(MotionEvent event) {
                if (mCurPos == 0 && mFindFragment != null) {
                    return mFindFragment.onTouchViewPager(event);
                }
                return false;
            }
        });

        loadData();

        XGPushConfig.enableDebug(this, true);
        // Registers for push messages under an account made from the prefix plus the member id, so
        // member 42 registers as "chaofood_42". Both success and failure are ignored.
        XGPushManager.registerPush(getApplicationContext(), "chaofood_"+App.mUser.memberId,
            new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int flag) {
                }
                @Override
                public void onFail(Object data, int errCode, String msg) {

                }
            });
        Context context = getApplicationContext();
        Intent service = new Intent(context, XGPushService.class);
        context.startService(service);

        // 绑定四个指示器点击事件
        findViewById(R.id.indicator_one).setOnClickListener(this);
        findViewById(R.id.indicator_two).setOnClickListener(this);
        findViewById(R.id.indicator_three).setOnClickListener(this);
        findViewById(R.id.indicator_four).setOnClickListener(this);

        // The indicator views are looked up only here, at the end of onCreate. updateSelectStatus
        // and clearAllSelectStatus therefore must not run before onCreate finishes.
        mFoodFlag = (ImageView) findViewById(R.id.food_flag);
        mIndexTwoText = (TextView) findViewById(R.id.indicator_two_text);
        mIndexThreeText = (TextView) findViewById(R.id.indicator_three_text);
        mIndexFourText = (TextView) findViewById(R.id.indicator_four_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new location client and listener are created on each resume. onPause stops and
        // unregisters the one from this cycle.
        initLocation();
        mFlipper.startFlipping();
        XGPushManager.onActivityStarted(this);
        // 显示个人中心图像
        VolleyHelper.loadImageByNetworkImageView(App.mUser.headPic, mPersonalEnterImg, R.drawable.default_user_icon);
        // Runs on every resume, so messages read on another screen clear the dot on return.
        updateMessageDot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mFlipper.isFlipping()) {
            mFlipper.stopFlipping();
        }
        XGPushManager.onActivityStoped(this);
        // If GPS is reported enabled when the screen pauses, Util.toggleGps is called.
        if (Util.isGPSEnable(mContext)) {
            Util.toggleGps(mContext);
        }
        // 注销定位相关
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent, so later getIntent calls see the extras of a restart such as
        // "cityName".
        setIntent(intent);
    }

    @Override
    protected void updateMessageDot() {
        super.updateMessageDot();
        if (mInstance.hasNewMessages()) {
            mImgDot.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the dot's space, so the header layout does not
            // shift.
            mImgDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes only the fragment on the current page. Page 1 also receives the city name before
     * reloading. An index outside 0 to 3 does nothing.
     */
    private void updateCityData() {
        mCityId = App.mUser.cityId;
        switch (mCurPos) {
            case 0:
                mFindFragment.setCityId();
                break;
            case 1:
                mDeliciousFragment.setCityName(mCityName);
                mDeliciousFragment.setCityId();
                break;
            case 2:
                mChaoPersonsFragment.setCityId();
                break;
            case 3:
                mActivityFragment.setCityId();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadNetData() {
        // Defers the find fragment's city refresh through the handler, so the refresh runs only
        // once that fragment is attached.
        mHandler.sendEmptyMessageDelayed(0, 10);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.indicator_one:
                // The indicator is highlighted at once. setCurrentItem then also fires
                // onPageSelected when the page changes, which repeats the highlight and starts the
                // city update.
                updateSelectStatus(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.indicator_two:
                updateSelectStatus(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.indicator_three:
                updateSelectStatus(2);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.indicator_four:
                updateSelectStatus(3);
                mViewPager.setCurrentItem(3);
                break;
            case R.id.city_select:
                Intent it = new Intent(mContext, CitySelectActivity.class);
                // The flag asks the city picker to treat this as a switch of city.
                it.putExtra("isSwitchCity", true);
                startActivity(it);
                break;
            case R.id.personal_enter_img:
                AppUtil.enterPersonalActivity(mActivity);
                break;
        }
    }

    private ImageView mFoodFlag;
    private TextView mIndexTwoText;
    private TextView mIndexThreeText;
    private TextView mIndexFourText;

    /**
     * 更新各个按钮选中情况UI
     *
     * @param index
     */
    private void updateSelectStatus(int index) {
        // Every indicator is reset first, so exactly one is highlighted for 0 to 3, and none for
        // any other index.
        clearAllSelectStatus();

        switch (index) {
            case 0:
                // Page 0 shows a focused image. Pages 1 to 3 instead color their label and show a
                // marker view.
                mFoodFlag.setImageResource(R.drawable.food_flag_focus_large);
                break;
            case 1:
                mIndexTwoText.setTextColor(getResources().getColor(R.color.chao_color));
                mFoodDu.setVisibility(View.VISIBLE);
                break;
            case 2:
                mIndexThreeText.setTextColor(getResources().getColor(R.color.chao_color));
                mJiaoDu.setVisibility(View.VISIBLE);
                break;
            case 3:
                mIndexFourText.setTextColor(getResources().getColor(R.color.chao_color));
                mPeopleDu.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @SuppressLint("NewApi")
    private void clearAllSelectStatus() {
        mFoodFlag.setImageResource(R.drawable.food_flag_normal_large);
        mIndexTwoText.setTextColor(getResources().getColor(R.color.black));
        mFoodDu.setVisibility(View.INVISIBLE);
        mIndexThreeText.setTextColor(getResources().getColor(R.color.black));
        mJiaoDu.setVisibility(View.INVISIBLE);
        mIndexFourText.setTextColor(getResources().getColor(R.color.black));
        mPeopleDu.setVisibility(View.INVISIBLE);
    }


    /**
     * Receives periodic fixes, every 5000 ms per initLocation. Every fix updates the saved
     * coordinates, while only the first fix after a page change runs the city comparison.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.e("", "onReceiveLocation, location.getCity() = " + location.getCity());
            App.mUser.latitude = location.getLatitude();
            App.mUser.longtitude = location.getLongitude();
            Log.e("locdebug", "Latitude=" + App.mUser.latitude);
            Log.e("locdebug", "Longitude=" + App.mUser.longtitude);
            // Coordinates are saved as strings, so the last known position survives a restart.
            mXmlSaveUtils.set("latitude", "" + App.mUser.latitude);
            mXmlSaveUtils.set("longtitude", "" + App.mUser.longtitude);
            if(mLocateCity){
                mLocateCity=false;

                mGpsLocationSuccess = true;
                String cityName = location.getCity();
                // With no earlier GPS city, or a fix without a city, the comparison and the update
                // of gpsCityName are both skipped, though mGpsLocationSuccess is already true.
                if(App.mUser.gpsCityName!=null&&cityName!=null){
                    // 定位到的城市在城市列表中且与当前城市不同时，提示切换
                    if(!(App.mUser.cityName.equals(cityName)|| App.mUser.gpsCityName.equals(cityName))){
                        for (App.CityInfo info : App.mCityList) {
                            if (cityName.equals(info.name)) {
                                showSwitchCity(cityName);
                                break;
                            }
                        }
                    }
                    String lastGpsCityName = App.mUser.gpsCityName;
                    App.mUser.gpsCityName =cityName;
                    Log.e("locdebug", "lastGpsCityName = " + lastGpsCityName + ", App.mUser.gpsCityName=" + App.mUser.gpsCityName);
                    // The city id is null when the fixed city is not in App.mCityList.
                    App.mCurLocationCityId = getCityIdByName(App.mUser.gpsCityName);
                }

            }




        }
    }


    /**
     * Serves the fragments straight from mFragmentList by position.
     */
    class ChildAdapter extends FragmentStatePagerAdapter {

        public ChildAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every item as changed on
            // notifyDataSetChanged and rebuild it.
            return POSITION_NONE;
        }
    }

    /**
     * Builds a new popup from the shared mPopupView on each call. The width is forced to 300
     * pixels over the WRAP_CONTENT given to the constructor.
     */
    public void showPopuwindow(View view) {
        popupwindow = new PopupWindow(mPopupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        // A background is set along with outside touchable, so a tap outside the popup dismisses
        // it.
        popupwindow.setBackgroundDrawable(new BitmapDrawable());

        popupwindow.setWidth(300);
        popupwindow.showAsDropDown(view);
    }

    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        exitApp();
    }

    private void exitApp() {
        // Needs two back presses within 2000 ms to finish. With exitTime 0, a press at 10000 ms
        // shows the toast and stores 10000. A second press at 11500 ms gives 1500, which is not
        // over 2000, so the activity finishes.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(mContext, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    class DefaultGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // A horizontal move over 100 px with horizontal speed over 200 counts as a swipe. For
            // example, x 400 to 250 at speed -500 is a left swipe. The fling is always reported
            // consumed.
            if (e1.getX() - e2.getX() > 100f && Math.abs(velocityX) > 200) {
                Toast.makeText(mContext, "向左滑动", Toast.LENGTH_SHORT).show();
            } else if (e2.getX() - e1.getX() > 100f
                    && Math.abs(velocityX) > 200) {
                Toast.makeText(mContext, "向右滑动", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initLocation() {

        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);
        option.setCoorType(tempcoor);
        // A scan span of 5000 requests a fix every five seconds, and setIsNeedAddress lets
        // location.getCity return a city name.
        option.setScanSpan(5000);
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();


    }

    /**
     * Linear search for the first city whose name equals cityName. It returns null when nothing
     * matches, including when cityName is null.
     */
    private String getCityIdByName(String cityName) {
        String cityId = null;
        for (int i = 0; i < App.mCityList.size(); i++) {
            App.CityInfo info = App.mCityList.get(i);
            if (info.name.equals(cityName)) {
                cityId = info.cityId;
                break;
            }
        }
        return cityId;
    }

    /**
     * 更新位置信息到服务器
     */
    public void updatePosition() {

        // Until a GPS city fix has come in, the page reloads at once with no upload.
        if(!mGpsLocationSuccess){
            updateCityData();
        }else{
            // isLocationCity tells whether the displayed city is the city where the device
            // currently is.
            if (mCityName.equals(App.mUser.gpsCityName)) {
                App.mUser.isLocationCity = true;
            } else {
                App.mUser.isLocationCity = false;
            }
            App.mCurLocationCityId = getCityIdByName(App.mUser.gpsCityName);
            // Coordinates of 3 or below on either axis count as no fix: no request is sent, and
            // the page is not refreshed from here. Otherwise the page reloads after the server
            // answers, whether it succeeds or fails.
            if (App.mUser.latitude > 3 && App.mUser.longtitude > 3) {
                VolleyHelper.updatePosition(mContext, App.mUser.memberId, App.mUser.longtitude, App.mUser.latitude, App.mCurLocationCityId,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                Log.e("locdebug", "updatePosition success");
                                updateCityData();
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("locdebug", "updatePosition fail");
                                updateCityData();
                            }
                        });
            }
        }

    }

    private void showSwitchCity(final String newCityName) {
        // A null mActivity shows no prompt.
        if (mActivity == null) {
            return;
        }
        String message = "您当前选择的城市是“" + App.mUser.cityName + "” ，是否去首页切换城市到“" + newCityName + "”";
        Log.e("", "showSwitchCity(), mActivity = " + mActivity);
        new AlertDialog.Builder(mActivity).setMessage(message).setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                App.mUser.cityName = newCityName;
                App.mUser.isLocationCity = true;
                // Saves the new city, the GPS city, and (when the city is in App.mCityList) its id
                // and center coordinates, so the choice persists across launches.
                mXmlSaveUtils.set("cityName", newCityName);
                mXmlSaveUtils.set("gpscityName", App.mUser.gpsCityName);
                for (App.CityInfo info : App.mCityList) {
                    if (info.name.equals(newCityName)) {
                        App.mUser.cityId = info.cityId;
                        mXmlSaveUtils.set("cityId", App.mUser.cityId);
                        App.mCurCityLat = info.latitude;
                        App.mCurCityLon = info.longitude;
                        mXmlSaveUtils.set("curCityLat", "" + App.mCurCityLat);
                        mXmlSaveUtils.set("curCityLon", "" + App.mCurCityLon);
                        break;
                    }
                }
                //刷新首页
                Intent it = new Intent(mActivity, MainActivity1.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, including this
                // activity, and starts a fresh main screen that loads everything for the new city.
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                it.putExtra("cityName", App.mUser.cityName);
                startActivity(it);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void refreshLocation() {
        if (mCityName.equals(App.mUser.gpsCityName)) {
            App.mUser.isLocationCity = true;
        } else {
            App.mUser.isLocationCity = false;
        }
        App.mCurLocationCityId = getCityIdByName(App.mUser.gpsCityName);
        // The same threshold as updatePosition: unless both coordinates exceed 3, no upload and no
        // refresh happen.
        if (App.mUser.latitude > 3 && App.mUser.longtitude > 3) {
            VolleyHelper.updatePosition(mContext, App.mUser.memberId, App.mUser.longtitude, App.mUser.latitude, App.mCurLocationCityId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("locdebug", "updatePosition success");
                            updateCityData();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("locdebug", "updatePosition fail");
                            updateCityData();
                        }
                    });
        }
    }
}
