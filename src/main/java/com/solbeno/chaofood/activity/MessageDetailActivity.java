/*
 * Shows one conversation's messages and lets the user send new ones. onCreate loads the stored
 * rows for the conversation through updateData and registers a database listener that appends rows
 * as they are added. A send URL-encodes the input and posts it through VolleyHelper. On a
 * successful response it stores the message locally, and the list only grows through that
 * listener. onDestroy removes the listener.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.data.MessageAdapter;
import com.solbeno.chaofood.data.MessageData;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息详情activity
 * 
 */
public class MessageDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mInput;
	/**
	 * Title of the screen, and the key used to find the conversation id when the intent carries no
	 * "id".
	 */
	private String mName;
	private String mConversationId;
	private DatabaseHelper mInstance;
	private MessageAdapter mMessageAdapter;
	/**
	 * Icon from the intent's "icon" extra, passed on when a sent message is saved.
	 */
	private String mHead;
	/**
	 * The adapter is handed this same list by setData, so rows appended here by the listener show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<MessageData> mDataList = new ArrayList<MessageData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		mInput = (EditText) findViewById(R.id.word_input);
		mConversationId = getIntent().getStringExtra("id");
		mName = getIntent().getStringExtra("name");
		mHead = getIntent().getStringExtra("icon");
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(mName);
		ListView listView = (ListView) findViewById(R.id.listView);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.leave_word).setOnClickListener(this);
		mMessageAdapter = new MessageAdapter(mActivity);
		listView.setAdapter(mMessageAdapter);
		mInstance = DatabaseHelper.getInstance(this);
		// Without an "id" extra the conversation is found by its name, so mName must already be
		// set here.
		if (mConversationId == null) {
			mConversationId = mInstance.getConversationIdByName(mName);
		}
		// Each message row the database helper adds to this conversation is appended to this
		// screen's list. The sender's own rows use the user's head picture instead of the stored
		// URL.
		mInstance.setOnMessageDataAddListener(new DatabaseHelper.OnDataAddListener() {
			public void onDatabaseNotificationAddListener(int type,
					String id, String picUrl, String name,
					String content, String date, int hasRead) {
			}

			public void onDatabaseMessageAddListener(String newsId,
					String newsDate, String newsContent, String newsUrl,
					String newsName, String newsTitle, String newsTime,
					int status) {
				// TextUtils.equals treats two nulls as equal and null against a value as
				// different, so rows for any other conversation are dropped.
				if (!TextUtils.equals(newsId, mConversationId)) {
					return;
				}
				MessageData data = new MessageData();
				data.content = newsContent;
				data.date = newsDate;
				data.isSend = newsTitle.equals(App.mUser.memberId);
				if (data.isSend) {
					data.url = App.mUser.headPic;
				} else {
					data.url = newsUrl;
				}
				mDataList.add(data);
				mMessageAdapter.notifyDataSetChanged();
			}
		});
		updateData();
	}

	/**
	 * Reads the stored rows for mConversationId in the order the helper returns them. A row counts
	 * as sent when its message_send_id equals the logged-in member id, and sent rows show the
	 * user's own head picture.
	 */
	private void updateData() {
		ArrayList<HashMap> list = mInstance.getMessages(mConversationId);
		for (int i = 0; i < list.size(); i++) {
			HashMap map = list.get(i);
			MessageData data = new MessageData();
			data.content = (String) map.get("message_content");
			data.date = (String) map.get("message_date");
			data.isSend = ((String) map.get("message_send_id"))
					.equals(App.mUser.memberId);
			if (data.isSend) {
				data.url = App.mUser.headPic;
			} else {
				data.url = (String) map.get("message_url");
			}
			mDataList.add(data);
		}
		mMessageAdapter.setData(mDataList);
	}

	@Override
	public void loadNetData() {

	}

	/**
	 * Kept as a field so the asynchronous response handler saves the same URL-encoded text that
	 * was sent.
	 */
	String text;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.leave_word:
			text = mInput.getText().toString();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.showShort(mContext, "内容不能为空");
				return;
			}
			showProgress();
			try {
				// UTF-8 is a charset every Java platform must support, so the catch does not run
				// in practice and the text is always sent encoded.
				text = URLEncoder.encode(text, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			VolleyHelper.sendMessage(mContext, App.mUser.memberId,
					mConversationId, text, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							// The message is not added to mDataList here. The date saved is the
							// current time in milliseconds as a string, and the input is cleared
							// only after a successful response.
							if (isSuccess(result)) {
								DatabaseHelper instance = DatabaseHelper
										.getInstance(mContext);
								instance.saveMessage(mConversationId,
										"" + System.currentTimeMillis(), text,
										mHead, 1, mName, App.mUser.memberId,
										mConversationId);
								mInput.setText("");
							}
						}
					}, errorListener);
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the listener so the database helper stops calling into this finished screen.
		mInstance.setOnMessageDataAddListener(null);
	}
}
