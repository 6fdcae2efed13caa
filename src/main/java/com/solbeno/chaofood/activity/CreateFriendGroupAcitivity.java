/*
 * Collects the fields for a new circle (name, description, category, province and city, optional
 * image) and submits them to the server. onClick opens picker screens with startActivityForResult,
 * and onActivityResult stores each picker's result as a display label plus an id field. addCircle
 * then reads those fields, validates them, builds a JSON body and posts it through VolleyHelper.
 * The city picker needs a province chosen first, and changing the province clears the city.
 */
package com.solbeno.chaofood.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFriendGroupAcitivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEditTextDescription = null;
	private TextView mTextViewCount = null;
	private EditText mEditTextCircleName = null;
	private ImageView mImageViewCircleImage = null;
	private TextView mTextViewCicleCategory = null;
	private TextView mTextViewProvince = null;
	private TextView mTextViewCity = null;

	/**
	 * Each request code tells onActivityResult which picker is returning, so the four values must
	 * stay distinct.
	 */
	private static final int REQUEST_CODE_PROVINCE = 0;
	private static final int REQUEST_CODE_CITY = 1;
	private static final int REQUEST_CODE_CIRCLE_TYPE = 2;
	private static final int REQUEST_CODE_CHOOSE_IMAGE = 3;

	/**
	 * -1 means nothing is picked yet. While mProvinceId is below zero the city picker will not
	 * open, and while mCityId is -1 no regionId is sent.
	 */
	private int mProvinceId = -1;
	private int mCityId = -1;
	/**
	 * Stays null until a category is picked, and addCircle will not submit while it is null.
	 */
	private String mTypeId = null;

	private String mImagePath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_friend_group);
		((TextView) findViewById(R.id.common_title))
				.setText(R.string.create_groups);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.commit).setOnClickListener(this);

		mImageViewCircleImage = (ImageView) findViewById(R.id.add_img);
		mImageViewCircleImage.setOnClickListener(this);

		mTextViewCount = (TextView) findViewById(R.id.text_left);
		mTextViewCicleCategory = (TextView) findViewById(R.id.category);
		mTextViewCicleCategory.setOnClickListener(this);
		mTextViewProvince = (TextView) findViewById(R.id.province);
		mTextViewProvince.setOnClickListener(this);
		mTextViewCity = (TextView) findViewById(R.id.city);
		mTextViewCity.setOnClickListener(this);

		mEditTextCircleName = (EditText) findViewById(R.id.editTextCircleName);

		mEditTextDescription = (EditText) findViewById(R.id.editTextDescription);
		mEditTextDescription.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// remaining characters out of 600
				int remaining = 600 - s.toString().length();
				mTextViewCount.setText("" + remaining);

			}
		});
	}

	@Override
	public void loadNetData() {
	}

	/**
	 * Requires a non-empty name and a picked category. Otherwise it shows a toast and returns
	 * before any request is sent. Optional fields go into the JSON only when they have been set.
	 */
	private void addCircle() {
		String circleName = mEditTextCircleName.getText().toString();
		if (TextUtils.isEmpty(circleName)) {
			ToastUtils.showShort(this, "请输入圈子标题");
			mEditTextCircleName.requestFocus();
			return;
		}

		if (mTypeId == null) {
			ToastUtils.showShort(this, "请选择圈子类别");
			return;
		}

		String description = mEditTextDescription.getText().toString();
		JSONObject obj = new JSONObject();
		try {
			obj.put("scope", "0");
			obj.put("description", description);
			obj.put("name", circleName);
			obj.put("typeId", mTypeId);

			// Only the city id is sent as the region. A province picked without a city adds
			// nothing.
			if (mCityId != -1) {
				obj.put("regionId", mCityId);
			}

			if (mImagePath != null) {
				obj.put("picUrl", mImagePath);
			}

			obj.put("createrId", App.mUser.memberId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		VolleyHelper.addCircle(mContext, obj, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A response that is not a success does nothing here. Network errors go to
				// errorListener.
				if (isSuccess(response)) {
					ToastUtils.showShort(getApplicationContext(), "新建圈子成功");

					Intent intent = new Intent();
					intent.setClass(mContext, FriendGroupDetailActivity.class);
					// The server's "content" value is passed as the new circle's id, defaulting to
					// "0". Finishing removes this form from the back stack.
					intent.putExtra("id", response.optString("content", "0"));
					startActivity(intent);
					CreateFriendGroupAcitivity.this.finish();
				}

			}
		}, errorListener);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_img:
			intent = new Intent(this, ChooseImageActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_IMAGE);
			break;
		case R.id.category:
			intent = new Intent(this, CircleTypeSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_CIRCLE_TYPE);
			break;
		case R.id.province:
			intent = new Intent(this, OriginPlaceSettingActivity.class);
			// -1 as parent_id asks the place picker for the top-level list, the provinces.
			intent.putExtra("parent_id", -1);
			intent.putExtra("title", "省份设置");
			startActivityForResult(intent, REQUEST_CODE_PROVINCE);
			break;
		case R.id.city:
			// Cities are listed under the chosen province's id, so a province must be picked
			// first.
			if (mProvinceId < 0) {
				ToastUtils.showShort(this, "请先选择省份");
				return;
			}
			intent = new Intent(this, OriginPlaceSettingActivity.class);
			intent.putExtra("parent_id", mProvinceId);
			intent.putExtra("title", "城市设置");
			startActivityForResult(intent, REQUEST_CODE_CITY);
			break;
		case R.id.commit:
			// The category is matched by the label set in onActivityResult. This one category
			// opens the verification screen instead of posting the circle.
			if (mTextViewCicleCategory.getText().equals("社团/商会圈子")) {
				// 社团/商会圈子
				intent = new Intent();
				intent.setClass(mContext, GroupVerifyActivity.class);
				startActivity(intent);
			} else {
				addCircle();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the earlier selection and its label unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_CODE_PROVINCE:
				String name = data.getStringExtra("name");

				int id = data.getIntExtra("id", -1);

				// A different province clears the city, since the old city was listed under the
				// previous province. For example, province 3 then 5 clears the city, but 3 then 3
				// keeps it.
				if (mProvinceId != id) {
					mTextViewCity.setText("");
					mCityId = -1;
				}

				mProvinceId = id;

				mTextViewProvince.setText(name);
				break;
			case REQUEST_CODE_CITY:
				name = data.getStringExtra("name");
				mTextViewCity.setText(name);
				mCityId = data.getIntExtra("id", -1);
				break;
			case REQUEST_CODE_CIRCLE_TYPE:
				String circleTypeName = data.getStringExtra("circleTypeName");
				mTextViewCicleCategory.setText(circleTypeName);
				mTypeId = data.getStringExtra("circleTypeId");
				break;
			case REQUEST_CODE_CHOOSE_IMAGE:
				String filePath = data.getStringExtra("filePath");
				// If no path comes back, the earlier image and mImagePath are kept. The stored
				// path is what addCircle sends as picUrl.
				if (filePath != null) {
					Bitmap bitmap = Util.decodeForView(filePath, mImageViewCircleImage);
					mImageViewCircleImage.setImageBitmap(bitmap);
					mImagePath = filePath;
				}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
