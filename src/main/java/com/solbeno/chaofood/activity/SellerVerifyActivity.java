package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class SellerVerifyActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
