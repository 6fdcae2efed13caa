package com.solbeno.chaofood.activity;

import android.os.Bundle;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.MyFragment;

/**
 * Shows the activity_my layout only and loads no network data.
 */
public class MyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
	}

	/**
	 * Back on this screen, the database's additions come to this listener, not the fragment's:
	 * the message icon is the fragment's.
	 */
	@Override
	protected void updateMessageDot() {
		((MyFragment) getSupportFragmentManager().findFragmentById(R.id.my_fragment)).updateMessageStatus();
	}

	@Override
	public void loadNetData() {

	}
}
