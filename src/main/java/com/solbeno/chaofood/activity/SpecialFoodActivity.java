/*
 * Sets the shared title bar to the special-food title and makes back close the screen, then puts a
 * single SpecialFoodFragment into layoutContainer, using the same layout as
 * MyFriendGroupListActivity.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.SpecialFoodFragment;

/**
 * 特色美食: the special-food pages (SpecialFoodFragment).
 */
public class SpecialFoodActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activity);
		((TextView) findViewById(R.id.common_title)).setText(R.string.special_food);
		findViewById(R.id.back).setOnClickListener(this);
		// The transaction is begun on every start but committed only when the fragment is added,
		// so on a recreated screen it is left uncommitted.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// A recreated screen gets its page back from the fragment manager.
		if (savedInstanceState == null) {
			trans.add(R.id.layoutContainer, new SpecialFoodFragment());
			trans.commitAllowingStateLoss();
		}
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
