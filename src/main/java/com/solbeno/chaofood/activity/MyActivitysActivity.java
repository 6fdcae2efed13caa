/*
 * Shows a member's activities by hosting MyActivityFragment for a member id taken from the intent.
 * An empty id falls back to the logged-in user. For another member, the "title" extra replaces the
 * default title.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.MyActivityFragment;
import com.solbeno.chaofood.utils.Util;

public class MyActivitysActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_activity);
		TextView title = ((TextView) findViewById(R.id.common_title));
		title.setText(R.string.my_activity);
		findViewById(R.id.back).setOnClickListener(this);
		FragmentManager manager = getSupportFragmentManager();
       		FragmentTransaction trans = manager.beginTransaction();
       		// An absent or empty "memberId" extra means the screen is for the logged-in user.
       		String memberId = getIntent().getStringExtra("memberId");
       		if(Util.isEmptyString(memberId)){//当前登录用户
       		    memberId = App.mUser.memberId;
       		}else{
       			// Only a different member's id changes the title; the user's own id keeps the
       			// default.
       			if(!memberId.equals(App.mUser.memberId)){//别人未登录用户
       				String strTitle = getIntent().getStringExtra("title");
       				if(title != null){
       					title.setText(strTitle);
       				}
       				
       			}
       		}
       		// The fragment is added on each onCreate. commitAllowingStateLoss lets the commit go
       		// through even after the activity's state has been saved.
       		MyActivityFragment fragment = new MyActivityFragment(memberId);
       		trans.add(R.id.layoutContainer, fragment);
       		trans.commitAllowingStateLoss();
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
