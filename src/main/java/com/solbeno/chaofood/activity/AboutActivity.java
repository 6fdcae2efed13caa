package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class AboutActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
