package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.FriendGroupFragment;

/**
 * 圈子: the circles page (FriendGroupFragment), which has its own title bar.
 */
public class FriendGroupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_group);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// A recreated screen gets its page back from the fragment manager.
		if (savedInstanceState == null) {
			trans.add(R.id.layoutContainer, new FriendGroupFragment());
			trans.commitAllowingStateLoss();
		}
	}

	@Override
	public void loadNetData() {

	}
}
