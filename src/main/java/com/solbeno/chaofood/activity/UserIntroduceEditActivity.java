/*
 * Lets the user edit the profile introduction. The field starts with App.mUser.description, and
 * the submit button sends the new text through VolleyHelper.modifyPersonalInfo. On a successful
 * response the global user object is updated and the activity finishes with RESULT_OK. A failed
 * request goes to errorListener.
 */
package com.solbeno.chaofood.activity;

import android.app.Activity;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 个人简介修改
 */
public class UserIntroduceEditActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_introduce_edit);
		findViewById(R.id.back).setOnClickListener(this);

		((TextView) findViewById(R.id.common_title)).setText("个人简介修改");
		mEdit = (EditText) findViewById(R.id.edit_name);
		mEdit.setText(App.mUser.description);
		mEdit.requestFocus();
		findViewById(R.id.edit_submit).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.edit_submit:
			description = mEdit.getText().toString();
			
			// Empty input is rejected before any request is made: a toast asks for an introduction
			// and focus returns to the field.
			if (TextUtils.isEmpty(description)){
				ToastUtils.showShort(this,"请输入个人简介");
				mEdit.requestFocus();
				return;
			}
			
			// Kept as typed, as the screens that read my data keep it; only the request is encoded.
			final String typed = description;
			try {
				// URL-encodes the text as UTF-8, so a space becomes + and each non-ASCII character
				// becomes %XX byte escapes. If encoding throws, the raw text is sent unchanged.
				description = URLEncoder.encode(description, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			showProgress();
			// Only the description argument carries a value here; every other field is passed as
			// null or -1.
			VolleyHelper.modifyPersonalInfo(mContext, App.mUser.memberId, null,
					null, null, -1, -1, -1, -1, description, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// When isSuccess rejects the response, nothing is updated and the
							// screen stays open.
							if (isSuccess(response)) {
								App.mUser.description = typed;
								setResult(Activity.RESULT_OK);
								finish();
							}
						}
					}, errorListener);
			break;

		default:
			break;
		}
	}

	/**
	 * The description as sent: the typed text, reassigned after encoding.
	 */
	String description;
}
