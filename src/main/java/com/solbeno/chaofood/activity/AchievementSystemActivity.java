/*
 * Shows the achievement category menu. Each of the six category labels opens
 * AchievementTestActivity, passing its category as the integer extra "testId" (1 to 6). The back
 * button closes this screen. loadNetData is empty, so this screen fetches nothing itself.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;

public class AchievementSystemActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_achievement_system);
		
		TextView textViewTitle = (TextView)findViewById(R.id.common_title);
		textViewTitle.setText("成就系统");
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.textViewFood).setOnClickListener(this);
		findViewById(R.id.textViewLanguage).setOnClickListener(this);
		findViewById(R.id.textViewTea).setOnClickListener(this);
		findViewById(R.id.textViewTravel).setOnClickListener(this);
		findViewById(R.id.textViewOwn).setOnClickListener(this);
		findViewById(R.id.textViewComprehensive).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {
		
	}

	@Override
	public void onClick(View v) {
		// A single Intent variable is reused across the branches. The back and default branches
		// leave it null and start nothing.
		Intent i = null;
		
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		
		// The label-to-id mapping runs Food 1, Language 2, Tea 3, Travel 4, Own 5 and
		// Comprehensive 6. AchievementTestActivity reads this value as mTestId and sends it to the
		// server when it loads questions and when it submits answers.
		case R.id.textViewFood:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 1);
			startActivity(i);
			break;
			
		case R.id.textViewLanguage:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 2);
			startActivity(i);
			break;
			
		case R.id.textViewTea:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 3);
			startActivity(i);
			break;
			
		case R.id.textViewTravel:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 4);
			startActivity(i);
			break;
			
		case R.id.textViewOwn:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 5);
			startActivity(i);
			break;
			
		case R.id.textViewComprehensive:
			i = new Intent(this, AchievementTestActivity.class);
			i.putExtra("testId", 6);
			startActivity(i);
			break;
			
		default:
			break;
		}
	}

}
