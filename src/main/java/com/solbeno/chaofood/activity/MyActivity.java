package com.solbeno.chaofood.activity;

import android.os.Bundle;

import com.solbeno.chaofood.R;

/**
 * Shows the activity_my layout only and loads no network data.
 */
public class MyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
	}

	@Override
	public void loadNetData() {

	}
}
