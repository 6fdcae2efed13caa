/*
 * Hosts a DeliciousFragment that shows the food list, and forwards sort and search choices to it.
 * Three radio labels each map to a sort code that is passed to refresh(int). The search box
 * forwards its text to refresh(String) from either the keyboard's search action or the search
 * icon. In onCreate the fragment is looked up before the first label is clicked in code, so the
 * list loads with the first sort.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.DeliciousFragment;

/**
 * @功能描述：美食Activity
 */
public class DeliciousFoodActivity extends BaseActivity implements
		View.OnClickListener {

	private DeliciousFragment mDeliciousFragment;
	private int[] labels = new int[] { R.id.label1, R.id.label2, R.id.label3 };
	/**
	 * Holds the last sort code sent. label1, label2 and label3 map to 2, 4 and 5.
	 */
	private int mSort = 0;

	private EditText mEditTextSearch = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_delicious_food);
		
		findViewById(R.id.back).setOnClickListener(this);

		ImageView right = (ImageView) findViewById(R.id.right_img);
		right.setImageResource(R.drawable.icon_map_top);
		right.setOnClickListener(this);

		for (int i = 0; i < labels.length; i++) {
			RadioButton radio = (RadioButton) findViewById(labels[i]);
			radio.setOnClickListener(this);
		}

		// This lookup must run before performClick below, because the click handler calls refresh
		// on this fragment.
		mDeliciousFragment = (DeliciousFragment) getSupportFragmentManager()
				.findFragmentById(R.id.delicious_fragment);
		// Checks the first radio and runs onClick, which sends sort code 2 to the fragment.
		findViewById(labels[0]).performClick();

		mEditTextSearch = (EditText) findViewById(R.id.editTextSearch);
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean flag = false;

				// Only the search action is consumed. Any other action returns false so the
				// default editor handling still runs.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String keyword = v.getText().toString();
					Log.v("", "keyword = " + keyword);
					mDeliciousFragment.refresh(keyword);
					flag = true;
				}

				return flag;
			}
		});

		ImageView imageViewSearch = (ImageView) findViewById(R.id.imageViewSearch);
		imageViewSearch.setOnClickListener(this);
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
		// The right title icon opens the add-restaurant screen.
		case R.id.right_img:
			Intent addResturantIntent = new Intent(mContext,
					AddResturantActivity.class);
			startActivity(addResturantIntent);
			break;
		case R.id.label1:
			mSort = 2;
			mDeliciousFragment.refresh(mSort);
			break;
		case R.id.label2:
			mSort = 4;
			mDeliciousFragment.refresh(mSort);
			break;
		case R.id.label3:
			mSort = 5;
			mDeliciousFragment.refresh(mSort);
			break;
		// Same keyword path as the keyboard search action, so both entry points refresh the
		// fragment with the same text.
		case R.id.imageViewSearch:
			String keyword = mEditTextSearch.getText().toString();
			Log.v("", "keyword = " + keyword);
			mDeliciousFragment.refresh(keyword);
			break;
		default:
			break;
		}
	}
}
