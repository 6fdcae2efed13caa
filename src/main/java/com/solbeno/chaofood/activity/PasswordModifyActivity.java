/*
 * Changes the logged-in user's password. OK first checks that the old, new and confirm fields are
 * all filled, stopping at the first empty one. If the new and confirm passwords match, it sends
 * App.mUser.mobile with the old and new passwords to the server. On success it stores the new
 * password under "password" and closes. A mismatch clears both new fields for re-entry.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONObject;

public class PasswordModifyActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditTextOldPassword = null;
	private EditText mEditTextPassword = null;
	private EditText mEditTextPasswordAgain = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_modify);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText("密码修改");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);
		
		mEditTextOldPassword = (EditText) findViewById(R.id.old_password);
		mEditTextPassword = (EditText) findViewById(R.id.password);
		mEditTextPasswordAgain = (EditText) findViewById(R.id.password_again);
	}

	@Override
	public void loadNetData() {}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		case R.id.ok:
			String oldPassword = mEditTextOldPassword.getText().toString();
			String password = mEditTextPassword.getText().toString();
			String passwordAgain = mEditTextPasswordAgain.getText().toString();
			// Each empty-field check clears that field, focuses it and returns, so later checks
			// and the request do not run.
			if(TextUtils.isEmpty(oldPassword)){
				ToastUtils.showShort(this, "请输入原密码");
				mEditTextOldPassword.setText("");
				mEditTextOldPassword.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(password)){
				ToastUtils.showShort(this, "请输入新密码");
				mEditTextPassword.setText("");
				mEditTextPassword.requestFocus();
				return;
			}
			if(TextUtils.isEmpty(passwordAgain)){
				ToastUtils.showShort(this, "请输入确认密码");
				mEditTextPasswordAgain.setText("");
				mEditTextPasswordAgain.requestFocus();
				return;
			}
			// compareTo returns 0 only for identical strings, so this is an exact, case-sensitive
			// match.
			if(password.compareTo(passwordAgain) == 0){
				VolleyHelper.updatePassword(mContext, App.mUser.mobile, oldPassword, password, new Response.Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						if(isSuccess(response)) {
							ToastUtils.showShort(mContext, "修改密码成功");
							// Saves the new password only after the server accepts it. A failed
							// response leaves the stored value and the screen unchanged.
							mXmlSaveUtils.set("password", password);
							finish();
						}
					}
				}, errorListener);
			}else{
				// The old password field is kept; only the two new fields are cleared.
				ToastUtils.showShort(this, "两次密码输入不一致，请重新输入");
				mEditTextPassword.setText("");
				mEditTextPasswordAgain.setText("");
				mEditTextPassword.requestFocus();
			}
			break;
		default:
			break;
		}
	}
}
