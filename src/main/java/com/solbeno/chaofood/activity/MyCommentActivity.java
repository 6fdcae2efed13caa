package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class MyCommentActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
