/*
 * Shows the people a member follows by hosting ConcernFragment for a member id from the intent,
 * defaulting to the logged-in user. For another member, the title comes from the "title" extra.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.ConcernFragment;
import com.solbeno.chaofood.utils.Util;

/**
 * 我关注的人
 * 
 */
public class MyConcernedPeopleActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concerned_people);
		TextView title = ((TextView) findViewById(R.id.common_title));
		title.setText("我关注的人");
		findViewById(R.id.back).setOnClickListener(this);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// A missing or empty extra selects the logged-in user, and the same member id as the user
		// keeps the default title.
		String memberId = getIntent().getStringExtra("memberId");
		if (Util.isEmptyString(memberId)) {// 当前登录用户
			memberId = App.mUser.memberId;
		} else {
			if (!memberId.equals(App.mUser.memberId)) {// 别人未登录用户
				title.setText(getIntent().getStringExtra("title"));
			}
		}
		// The fragment object is built on every create but added only when there is no saved
		// state.
		ConcernFragment fragment = new ConcernFragment(memberId);
		// A screen the system makes again gets its page back from the saved state.
		if (savedInstanceState == null) {
			trans.add(R.id.layoutContainer, fragment);
		}
		// The commit runs even when nothing was added; an empty transaction changes nothing.
		trans.commitAllowingStateLoss();
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}
	}
}
