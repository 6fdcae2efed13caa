/*
 * Lets the user edit either their login name or their mobile number on one screen, chosen by the
 * intent's "type" extra: 0 means the name, and any other value means the phone number. The field
 * is prefilled from App.mUser. On submit only that one value is sent through
 * VolleyHelper.modifyPersonalInfo. A successful response returns the entered text to the caller
 * under "content" with RESULT_OK and closes the screen.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class EditContentActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdit;
	/**
	 * The mode read in onCreate; the title, the prefilled text and the save method all branch on
	 * it.
	 */
	private int mType;
	/**
	 * URL-encoded form of the typed name; this, not the raw text, is what the server receives.
	 */
	private String mEncodedName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_name_edit);
		findViewById(R.id.back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.common_title);
		// A missing extra defaults to 0, so the screen opens in name-editing mode.
		mType = getIntent().getIntExtra("type", 0);
		if (mType == 0) {
			title.setText("用户名修改");
		} else {
			title.setText("电话号码修改");
		}
		mEdit = (EditText) findViewById(R.id.edit_name);
		if (mType == 0) {
			mEdit.setText(App.mUser.loginName);
		} else {
			mEdit.setText(App.mUser.mobile);
		}
		mEdit.requestFocus();
		findViewById(R.id.edit_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.edit_submit:
			if (mType == 0) {
				saveName();
			} else {
				saveTel();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rejects empty input. Otherwise it passes null or -1 in every other argument slot, so the
	 * phone number is the only value supplied.
	 */
	private void saveTel() {
		final String tel = mEdit.getText().toString();
		if (TextUtils.isEmpty(tel)) {
			ToastUtils.showShort(this, "请输入手机号码");
			mEdit.requestFocus();
		} else {
			showProgress();
			VolleyHelper.modifyPersonalInfo(mContext, App.mUser.memberId, null, null, null, -1, -1, -1, -1, null, tel, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Only a successful response sets the result and finishes; otherwise the
					// screen stays open.
					if (isSuccess(response)) {
						Intent intent = new Intent();
						intent.putExtra("content", tel);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}, errorListener);
		}
	}

	private void saveName() {
		final String name = mEdit.getText().toString();
		Log.i("devlog", "name:" + name);
		try {
			// UTF-8 percent-encoding, e.g. "a b" becomes "a+b"; empty input stays empty, so the
			// check below still catches a blank name.
			mEncodedName = URLEncoder.encode(name, "utf-8");
			Log.i("devlog", "name1:" + mEncodedName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(mEncodedName)) {
			ToastUtils.showShort(this, "请输入用户名");
			mEdit.requestFocus();
		} else {
			showProgress();
			VolleyHelper.modifyPersonalInfo(mContext, App.mUser.memberId, mEncodedName, null, null, -1, -1, -1, -1, null, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (isSuccess(response)) {
						Intent intent = new Intent();
						// The caller receives the text as typed; the server gets the encoded form.
						intent.putExtra("content", name);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}, errorListener);
		}
	}

	@Override
	public void loadNetData() {

	}

}
