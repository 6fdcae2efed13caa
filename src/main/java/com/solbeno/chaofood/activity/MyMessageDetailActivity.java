package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class MyMessageDetailActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
