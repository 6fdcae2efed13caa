package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.MyFriendGroupListFragment;
import com.solbeno.chaofood.utils.Util;

/**
 * 我的圈子: a member's circles, listed by MyFriendGroupListFragment. With no "memberId" extra the
 * page shows the logged-in user's circles; for another member the "title" extra replaces the heading.
 */
public class MyFriendGroupListActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activity);
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.my_friend_group);
		findViewById(R.id.back).setOnClickListener(this);
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		String memberId = getIntent().getStringExtra("memberId");
		if (Util.isEmptyString(memberId)) {
			memberId = App.mUser.memberId;
		} else if (!memberId.equals(App.mUser.memberId)) {
			title.setText(getIntent().getStringExtra("title"));
		}
		// A recreated screen gets its page back from the fragment manager.
		if (savedInstanceState == null) {
			trans.add(R.id.layoutContainer, new MyFriendGroupListFragment(memberId));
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
