package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class ChooseImageActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
