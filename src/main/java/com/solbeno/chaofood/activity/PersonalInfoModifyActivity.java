package com.solbeno.chaofood.activity;

/** PLACEHOLDER - being written. */
public class PersonalInfoModifyActivity extends BaseActivity {
	@Override
	public void loadNetData() {
	}
}
