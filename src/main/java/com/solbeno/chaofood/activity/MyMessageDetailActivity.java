package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;

/**
 * 通知详情: shows a notification row as MessageManagerActivity passes it ("title", "date" already
 * formatted, "content"). Nothing is fetched: the "id" extra is the local database row id, not the
 * server's notification id that VolleyHelper.getNotificationDetail would need.
 */
public class MyMessageDetailActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message_detail);

		((TextView) findViewById(R.id.common_title)).setText(R.string.notification_detail);
		findViewById(R.id.back).setOnClickListener(this);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.date)).setText(intent.getStringExtra("date"));
		((TextView) findViewById(R.id.content)).setText(intent.getStringExtra("content"));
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
		default:
			break;
		}
	}

}
