/*
 * Sets up a screen that shows its title, closes on the back button, and fills the version line
 * with the installed package's version name, formatted through the version_name string.
 */
package com.solbeno.chaofood.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;

/**
 * 关于我们: the app's name and its version name.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.common_title)).setText(R.string.about_us);
		findViewById(R.id.back).setOnClickListener(this);
		try {
			// Looks up this app's own package; if that fails, the version text keeps its layout
			// default and only a stack trace is printed.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.textViewVersion)).setText(getString(R.string.version_name, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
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
