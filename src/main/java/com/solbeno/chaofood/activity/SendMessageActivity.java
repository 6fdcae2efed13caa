/*
 * Composes a message to the member whose id arrives as the "receive_id" extra. On send it
 * validates the input, encodes the text, and posts it through VolleyHelper.sendMessage from
 * App.mUser.memberId. A successful response shows a toast and closes the screen, while request
 * errors go to the inherited errorListener.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 功能描述：发送消息
 */
public class SendMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mTitle;
	private EditText mContent;
	private String mReceiverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);

		// Read once; a missing extra leaves it null, and it is passed to sendMessage as is.
		mReceiverId = getIntent().getStringExtra("receive_id");

		((TextView) findViewById(R.id.common_title)).setText("消息");
		findViewById(R.id.back).setOnClickListener(this);

		mTitle = (EditText) findViewById(R.id.title);
		mContent = (EditText) findViewById(R.id.content);

		findViewById(R.id.send).setOnClickListener(this);
	}

	/**
	 * The screen starts with empty fields, so there is nothing to load.
	 */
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
		case R.id.send:
			String title = mTitle.getText().toString();
			// Title and content must both be non-empty. A message carries only its content, so the
			// title goes as its first line.
			if (TextUtils.isEmpty(title)) {
				ToastUtils.showShort(mContext, "标题为空");
				return;
			}
			String content = mContent.getText().toString();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.showShort(mContext, "正文为空");
				return;
			}
			// Shown only once both checks pass; the early returns above leave no progress showing.
			showProgress();
			try {
				// Sent URL-encoded, as MessageDetailActivity sends it: the receiver's lists decode it.
				content = URLEncoder.encode(title + "\n" + content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			VolleyHelper.sendMessage(mContext, App.mUser.memberId, mReceiverId, content,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// When isSuccess is false the screen stays open with the user's text
							// intact.
							if (isSuccess(response)) {
								ToastUtils.showShort(mContext, "发送成功");
								SendMessageActivity.this.finish();
							}
						}
					}, errorListener);
			break;
		}
	}
}
