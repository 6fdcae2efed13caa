package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class PublishTopicActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
