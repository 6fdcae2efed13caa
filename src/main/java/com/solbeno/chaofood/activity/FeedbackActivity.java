/*
 * Collects a feedback message plus a mobile number and an email address, with a live counter of
 * characters left out of 500. On confirm the three inputs are checked in order: content present,
 * then Util.isMobileNo, then Util.isEmail. Only the first failure is shown as a toast. When all
 * pass, memberId and the three texts go into a JSONObject sent by VolleyHelper.feedBack, and a
 * successful response shows a toast and closes the screen.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Base for the counter: 120 typed characters show 380. Nothing here enforces the limit, so
	 * longer text shows a negative count.
	 */
	private static final int MAX_TEXT_LENGTH = 500;
	private EditText mEditTextContent = null;
	private EditText mEditTextMobile = null;
	private EditText mEditTextEmail = null;
	private TextView mTextNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		mTextNum = (TextView)findViewById(R.id.textView1);
		((TextView) findViewById(R.id.common_title)).setText("意见反馈");
		mEditTextContent = (EditText) findViewById(R.id.editTextFeedbackContent);
		mEditTextMobile = (EditText) findViewById(R.id.editTextMobile);
		mEditTextEmail = (EditText) findViewById(R.id.editTextEmail);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.buttonConfirm).setOnClickListener(this);
		
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed from the whole text after every edit, so pastes and deletions are
				// counted too.
				int remaining = MAX_TEXT_LENGTH - s.toString().length();
				mTextNum.setText("" + remaining);
			}
		});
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
		case R.id.buttonConfirm:
			// Each check runs only if the previous one passed, so the user sees one message per
			// tap.
			if (TextUtils.isEmpty(mEditTextContent.getText())) {
				ToastUtils.showShort(mContext, "您还没有输入反馈意见哦");
			} else if (!Util.isMobileNo(mEditTextMobile.getText().toString())) {
				ToastUtils.showShort(mContext, "请输入正确的手机号");
			} else if (!Util.isEmail(mEditTextEmail.getText().toString())) {
				ToastUtils.showShort(mContext, "请输入正确的邮箱");
			} else {
				// These keys are the field names the request body carries.
				JSONObject obj = new JSONObject();
				try {
					obj.put("memberId", App.mUser.memberId);
					obj.put("content", mEditTextContent.getText().toString());
					obj.put("mobile", mEditTextMobile.getText().toString());
					obj.put("email", mEditTextEmail.getText().toString());
					VolleyHelper.feedBack(mContext, obj, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (isSuccess(response)) {
								ToastUtils.showShort(mContext, "提交成功");
								finish();
							}
						}
					}, errorListener);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

}
