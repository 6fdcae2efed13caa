/*
 * Lets the user set a place of origin as a chain of province, city, county and town, each picked
 * in OriginPlaceSettingActivity and held as a shown name plus a region id, where -1 means unset.
 * loadNetData fills the chain from the member's saved data. onClick opens the picker for one
 * level, passing the id chosen one level up. onActivityResult stores the pick and clears every
 * lower level when the id changes. A check box links the chain to the three cities in
 * mChaoShanCity: its listener resets or presets the levels, and code that calls setChecked runs
 * that listener too.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONObject;

public class PersonFromSettingActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Each request code pairs a picker launch in onClick with its branch in onActivityResult, one
	 * per level.
	 */
	private static final int REQUEST_CODE_PROVINCE = 0;
	private static final int REQUEST_CODE_CITY = 1;
	private static final int REQUEST_CODE_AREA = 2;
	private static final int REQUEST_CODE_TOWN = 3;

	private TextView mTextViewProvince = null;
	private TextView mTextViewCity = null;
	private TextView mTextViewArea = null;
	private TextView mTextViewTown = null;
	private RelativeLayout mLayoutProvince = null;
	private CheckBox mCheckBox = null;
	
	/**
	 * A picked or loaded city name is compared to these case-insensitively to decide whether the
	 * check box should be on.
	 */
	private String[] mChaoShanCity = new String[] {"潮州市","揭阳市","汕头市"};

	/**
	 * Region id chosen at each level; onClick treats any negative value as unset, which blocks
	 * picking the next level down or submitting.
	 */
	private int mProvinceId = -1;
	private int mCityId = -1;
	private int mAreaId = -1;
	private int mTownId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_from_setting);
		((TextView) findViewById(R.id.common_title))
				.setText(R.string.person_from_setting);
		findViewById(R.id.back).setOnClickListener(this);
		mLayoutProvince = ((RelativeLayout) findViewById(R.id.layout_province));
		mLayoutProvince.setOnClickListener(this);
		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_area).setOnClickListener(this);
		findViewById(R.id.layout_town).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);

		mTextViewProvince = (TextView) findViewById(R.id.province_value);
		mTextViewCity = (TextView) findViewById(R.id.city_value);
		mTextViewArea = (TextView) findViewById(R.id.area_value);
		mTextViewTown = (TextView) findViewById(R.id.town_value);

		mCheckBox = (CheckBox) findViewById(R.id.switch_check);
		// This runs before the listener is attached, so it triggers none of the listener's resets.
		mCheckBox.setChecked(false);
		mCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							// If mCityId already matches one of the three ids, checking changes
							// nothing; otherwise the lower levels are cleared and the province is
							// preset, so the user goes on to pick a city under it.
							boolean isChaoShan = false;
							// region ids of the Chaoshan cities
							int[] cityId = new int[]{86719, 87889, 88162};
							for(int i=0; i< cityId.length; i++){
								if(cityId[i] == mCityId){
									isChaoShan = true;
									break;
								}
							}
							if(!isChaoShan){
								mTextViewCity.setText("");
								mTextViewArea.setText("");
								mTextViewTown.setText("");
								mCityId = -1;
								mAreaId = -1;
								mTownId = -1;
								
								// region id of Guangdong province
								mProvinceId = 86718;
								mTextViewProvince.setText("广东省");
							}
						} else {
							// Unchecking clears all four levels, text and ids, so the chain must
							// be rebuilt from the province.
							mTextViewProvince.setText("");
							mTextViewCity.setText("");
							mTextViewArea.setText("");
							mTextViewTown.setText("");
							mProvinceId = -1;
							mCityId = -1;
							mAreaId = -1;
							mTownId = -1;
						}
					}
					
				});
		loadData();
	}

	@Override
	public void loadNetData() {
		VolleyHelper.getMineData(mContext, App.mUser.memberId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A level is read only when its object is present; a present object with
						// no id sets that level to -1, while an empty name leaves its text as it
						// was.
						if (isSuccess(response)) {
							JSONObject content = response
									.optJSONObject("content");
							JSONObject obj = content
									.optJSONObject("regionProvince");
							String name = null;
							if (obj != null) {
								mProvinceId = obj.optInt("id", -1);
								name = obj.optString("name", "");
								if (!Util.isEmptyString(name)) {
									mTextViewProvince.setText(name);
								}
							}
							obj = content.optJSONObject("regionCity");
							if (obj != null) {
								mCityId = obj.optInt("id", -1);
								name = obj.optString("name", "");
								if (!Util.isEmptyString(name)) {
									mTextViewCity.setText(name);
									
									
									boolean isChaoShan = false;
									if(name != null){
										for(String city:mChaoShanCity){
											if(name.equalsIgnoreCase(city)){
												isChaoShan = true;
												break;
											}
										}
									}
									// mCityId was already set above, so if this call turns the box
									// on, the listener checks the loaded city id rather than a
									// stale one.
									mCheckBox.setChecked(isChaoShan);
								}
							}
							obj = content.optJSONObject("regionCounty");
							if (obj != null) {
								mAreaId = obj.optInt("id", -1);
								name = obj.optString("name", "");
								if (!Util.isEmptyString(name)) {
									mTextViewArea.setText(name);
								}
							}
							obj = content.optJSONObject("regionStreet");
							if (obj != null) {
								mTownId = obj.optInt("id", -1);
								name = obj.optString("name", "");
								if (!Util.isEmptyString(name)) {
									mTextViewTown.setText(name);
								}
							}
						}
					}
				}, errorListener);
	}

	@Override
	protected void onDestroy() {
		// Only the province and county names are copied to the shared user object when the screen
		// closes, whether or not a submit succeeded.
		App.mUser.provinceName = mTextViewProvince.getText().toString();
		App.mUser.countyName = mTextViewArea.getText().toString();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers, and results with no data, leave the selection as it was.
		if (RESULT_OK == resultCode) {
			if (data == null)
				return;
			String name = null;
			switch (requestCode) {
			case REQUEST_CODE_PROVINCE:
				name = data.getStringExtra("name");
				int id = data.getIntExtra("id", -1);
				// A province name other than this one turns the box off; if the box was on, the
				// listener first clears all four levels.
				if(!name.equals("广东省")){
					mCheckBox.setChecked(false);
				}
				// Picking the same province again keeps the lower levels; a different id, e.g. 5
				// replaced by 7, leaves only the new province set.
				if (mProvinceId != id) {
					mTextViewCity.setText("");
					mTextViewArea.setText("");
					mTextViewTown.setText("");
					mCityId = -1;
					mAreaId = -1;
					mTownId = -1;
				}
				mProvinceId = id;
				mTextViewProvince.setText(name);
				break;
			case REQUEST_CODE_CITY:
				name = data.getStringExtra("name");
				id = data.getIntExtra("id", -1);
				boolean isChaoShan = false;
				if(name != null){
					for(String city:mChaoShanCity){
						if(name.equalsIgnoreCase(city)){
							isChaoShan = true;
							break;
						}
					}
				}
				// This runs before mCityId is updated, so a listener fired here compares the
				// previous city id. Turning the box off also clears every level, the province
				// included, before this city is stored.
				mCheckBox.setChecked(isChaoShan);
				// Same rule one level down: only a changed city id clears the county and town.
				if (mCityId != id) {
					mTextViewArea.setText("");
					mTextViewTown.setText("");
					mAreaId = -1;
					mTownId = -1;
				}
				mTextViewCity.setText(name);
				mCityId = id;
				break;
			case REQUEST_CODE_AREA:
				id = data.getIntExtra("id", -1);
				if (mAreaId != id) {
					mTextViewTown.setText("");
					mTownId = -1;
				}
				mTextViewArea.setText(data.getStringExtra("name"));
				mAreaId = id;
				break;
			// Town is the last level, so a new town clears nothing below it.
			case REQUEST_CODE_TOWN:
				mTextViewTown.setText(data.getStringExtra("name"));
				mTownId = data.getIntExtra("id", -1);
				break;
			}

			// The superclass only sees results that are RESULT_OK and carry data.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.submit: {
			// Submit needs a province and a city; the county and town may still be -1 and are sent
			// that way.
			if (mProvinceId < 0) {
				ToastUtils.showShort(PersonFromSettingActivity.this, "请选择省份和地市");
				return;
			}
			if (mCityId < 0) {
				ToastUtils.showShort(PersonFromSettingActivity.this, "请选择地市");
				return;
			}

			showProgress();
			// The province id is not among the values sent; only the city, county and town ids go
			// with this call.
			VolleyHelper.modifyPersonalInfo(mContext, App.mUser.memberId, null,
					null, null, mCityId, mAreaId, mTownId, -1, null, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showShort(
										PersonFromSettingActivity.this, "提交成功");
								// The screen closes only on a successful response; otherwise it
								// stays open with the selection kept.
								finish();
							}
						}
					}, errorListener);
		}
			break;
		case R.id.layout_province: {
			Intent intent = new Intent(PersonFromSettingActivity.this,
					OriginPlaceSettingActivity.class);
			// A parent id of -1 asks the picker for the top level. The check box state is passed
			// for province and city picks only, not for county or town.
			intent.putExtra("parent_id", -1);
			intent.putExtra("is_chaoshan", mCheckBox.isChecked());
			startActivityForResult(intent, REQUEST_CODE_PROVINCE);
		}
			break;
		case R.id.layout_city: {
			// Levels must be filled in order, since each picker is given the id chosen one level
			// up.
			if (mProvinceId < 0) {
				ToastUtils.showShort(PersonFromSettingActivity.this, "请先选择省份");
				return;
			}
			Intent intent = new Intent(PersonFromSettingActivity.this,
					OriginPlaceSettingActivity.class);
			intent.putExtra("parent_id", mProvinceId);
			intent.putExtra("is_chaoshan", mCheckBox.isChecked());
			startActivityForResult(intent, REQUEST_CODE_CITY);
		}
			break;
		case R.id.layout_area: {
			if (mCityId < 0) {
				ToastUtils.showShort(PersonFromSettingActivity.this, "请先选择地市");
				return;
			}
			Intent intent = new Intent(PersonFromSettingActivity.this,
					OriginPlaceSettingActivity.class);
			intent.putExtra("parent_id", mCityId);
			startActivityForResult(intent, REQUEST_CODE_AREA);
		}
			break;
		case R.id.layout_town: {
			if (mAreaId < 0) {
				ToastUtils.showShort(PersonFromSettingActivity.this, "请先选择区县");
				return;
			}
			Intent intent = new Intent(PersonFromSettingActivity.this,
					OriginPlaceSettingActivity.class);
			intent.putExtra("parent_id", mAreaId);
			startActivityForResult(intent, REQUEST_CODE_TOWN);
		}
			break;
		}

	}
}
