/*
 * Shows one member's fan list in a single FansFragment placed in this screen's container. The
 * member comes from the intent's "memberId" extra, or from the logged-in user when that extra is
 * empty. When the member is someone else, the intent's "title" extra replaces the default title.
 * The back button closes the screen.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.FansFragment;
import com.solbeno.chaofood.utils.Util;

public class MyFansActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText("我的粉丝");
		findViewById(R.id.back).setOnClickListener(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		String memberId = getIntent().getStringExtra("memberId");
		// With no id given, or with the user's own id, the title stays "我的粉丝".
		if(Util.isEmptyString(memberId)){
			memberId = App.mUser.memberId;
		}else{
			if(!memberId.equals(App.mUser.memberId)){
				title.setText(getIntent().getStringExtra("title"));
			}
		}
		// The fragment is built on every create, but the check below adds it only on the first
		// create.
		FansFragment frag = new FansFragment(memberId);
		// A screen the system makes again gets its page back from the saved state.
		if (savedInstanceState == null) {
			transaction.add(R.id.layoutContainer, frag);
		}
		// Commits even when nothing was added, and does not throw if state was already saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void loadNetData() {
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
