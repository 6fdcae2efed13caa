/*
 * Resets a forgotten password by phone. The verify-code button sends an SMS request and starts a
 * 60-second countdown, driven by repeated handler messages that disable the button until the count
 * runs out. If the server refuses, the countdown stops early. Confirm checks mobile, both
 * passwords, their match and the code, in that order, stopping at the first failure with a toast.
 * A successful reset blanks the saved mobile and password, opens LoginActivity and closes this
 * screen.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONObject;

public class PasswordFindActivity extends BaseActivity implements View.OnClickListener {
	private Button mConfirmBtn;
	private TextView mValidateCode;
	private EditText mTel, mPassword1, mPassword2, mVericode;
	/**
	 * Seconds left before the code can be requested again.
	 */
	private int mTimeCount;
	/**
	 * Message 0 is one countdown tick. With mTimeCount 60, the first tick shows "(60)秒" and leaves
	 * 59, and so on down to "(1)秒". The next tick, about 60 seconds after the start, sees 0 and
	 * restores the clickable button.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				if(mTimeCount > 0) {
					mValidateCode.setText("(" + mTimeCount + ")秒");
					--mTimeCount;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mValidateCode.setText(R.string.validate_code);
					mValidateCode.setBackgroundResource(R.drawable.border_chao_fill_padding);
					mValidateCode.setClickable(true);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.find_password);

		findViewById(R.id.back).setOnClickListener(this);
		mValidateCode = (TextView) findViewById(R.id.validateCode);
		mValidateCode.setOnClickListener(this);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);

		mTel = (EditText) findViewById(R.id.tel);
		mPassword1 = (EditText) findViewById(R.id.password);
		mPassword2 = (EditText) findViewById(R.id.password_again);
		mVericode = (EditText) findViewById(R.id.veri);
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.validateCode:
			String mobile = mTel.getText().toString();
			// An empty number stops here: no request is sent and no countdown starts.
			if(TextUtils.isEmpty(mobile)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				mTel.requestFocus();
				break;
			}
			// The countdown below starts right away, without waiting for this response.
			VolleyHelper.sendVerifyCode(mContext, mobile, 0, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(!isSuccess(response)) {
						// Removing pending ticks stops the countdown, so the handler does not
						// overwrite the restored button text.
						mHandler.removeMessages(0);
						mValidateCode.setText(R.string.validate_code);
						mValidateCode.setBackgroundResource(R.drawable.border_chao_fill_padding);
						mValidateCode.setClickable(true);
					}
				}
			}, errorListener);
			mValidateCode.setBackgroundResource(R.drawable.border_grey_fill);
			mValidateCode.setClickable(false);
			mTimeCount = 60;
			mHandler.sendEmptyMessage(0);
			break;
		case R.id.confirm:
			// Reuses the mobile variable declared in the verify-code case, since both cases share
			// the switch's scope.
			mobile = mTel.getText().toString();
			if(TextUtils.isEmpty(mobile)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				break;
			}
			String password = mPassword1.getText().toString();
			if(TextUtils.isEmpty(password)) {
				ToastUtils.showShort(mContext, R.string.please_input_password);
				break;
			}
			String password2 = mPassword2.getText().toString();
			if(TextUtils.isEmpty(password2)) {
				ToastUtils.showShort(mContext, R.string.please_input_password);
				break;
			}
			// Both fields are non-empty here, so this catches only differing text.
			if(!password.equals(password2)) {
				ToastUtils.showShort(mContext, R.string.please_input_right_password);
				break;
			}
			String verifyCode = mVericode.getText().toString();
			if(TextUtils.isEmpty(verifyCode)) {
				ToastUtils.showShort(mContext, R.string.please_input_vericode);
				break;
			}

			showProgress();
			VolleyHelper.resetPassword(mContext, mobile, password, verifyCode, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(isSuccess(response)) {
						ToastUtils.showShort(mContext, "密码重置成功");
						XmlSaveUtils save = new XmlSaveUtils(mContext);
						// Blanks the mobile and password stored under these keys before going to
						// the login screen.
						save.set("mobile", "");
						save.set("password", "");
						startActivity(new Intent(mContext, LoginActivity.class));
						finish();
					}
				}
			}, errorListener);
			break;
		}
	}

}
