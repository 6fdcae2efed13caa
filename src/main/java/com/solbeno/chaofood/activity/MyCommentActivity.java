package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.CommentFragment;
import com.solbeno.chaofood.utils.Util;

/**
 * 点评: a member's reviews, listed by CommentFragment. With no "memberId" extra the page shows the
 * logged-in user's reviews; for another member the "title" extra replaces the heading.
 */
public class MyCommentActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment);

		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.my_comment);
		findViewById(R.id.back).setOnClickListener(this);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		String memberId = getIntent().getStringExtra("memberId");
		if (Util.isEmptyString(memberId)) {
			memberId = App.mUser.memberId;
		} else {
			if (!memberId.equals(App.mUser.memberId)) {
				title.setText(getIntent().getStringExtra("title"));
			}
		}
		CommentFragment frag = new CommentFragment(memberId);
		// A screen the system makes again gets its page back from the saved state.
		if (savedInstanceState == null) {
			transaction.add(R.id.layoutContainer, frag);
		}
		transaction.commitAllowingStateLoss();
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
