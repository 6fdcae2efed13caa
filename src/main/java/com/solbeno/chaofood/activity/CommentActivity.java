/*
 * Collects comment text and posts it with the member id and the "id" intent extra as activityId.
 * On success it returns the text to the caller with RESULT_OK and closes; on an empty entry it
 * shows a prompt and sends nothing.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener{

	private String mId;
	private EditText mEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_edit);
		
		mId = getIntent().getStringExtra("id");
		
		findViewById(R.id.back).setOnClickListener(this);
		((TextView)findViewById(R.id.common_title)).setText("发布评论");
		mEdit = (EditText) findViewById(R.id.edit_name);
		findViewById(R.id.edit_submit).setOnClickListener(this);
	}
	
	@Override
	public void loadNetData() {
		
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit_submit:
			// Declared final so the response callback can put the same text into the result
			// intent.
			final String content = mEdit.getText().toString();
			// Empty input stops here with a toast, so no request is sent.
			if(TextUtils.isEmpty(content)) {
				ToastUtils.showShort(mContext, "请输入您的评论");
				return;
			}
			
			JSONObject data = null;
			try {
				data = new JSONObject();
				data.put("memberId", App.mUser.memberId);
				data.put("content", content);
				data.put("activityId", mId);
				// The progress dialog is shown just before the request. Errors go to the shared
				// errorListener, and the activity then stays open with the text still entered.
				showProgress();
				VolleyHelper.addActivityComment(mContext, data, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only a response that passes isSuccess returns the text; any other
						// response leaves the screen as it is.
						if(isSuccess(response)) {
							Intent intent = new Intent();
							intent.putExtra("content", content);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					
				}, errorListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
