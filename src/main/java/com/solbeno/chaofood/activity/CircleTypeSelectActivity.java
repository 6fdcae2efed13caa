/*
 * Lists circle type names taken from App.mCircleTypeList and returns the tapped type's name and id
 * as "circleTypeName" and "circleTypeId" with RESULT_OK; nothing is fetched from the network.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子类型选择界面
 */
public class CircleTypeSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private ListView mListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_setting);
		((TextView) findViewById(R.id.common_title)).setText("圈子分类选择");
		findViewById(R.id.back).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent data = new Intent();
				// Position maps straight into App.mCircleTypeList, since the displayed list is
				// built in the same order.
				data.putExtra("circleTypeName", App.mCircleTypeList.get(
						position).get("name"));
				data.putExtra("circleTypeId", App.mCircleTypeList.get(position)
						.get("id"));
				setResult(RESULT_OK, data);
				finish();

			}
		});
		List<String> list = new ArrayList<String>();
		// The loop stops at size() - 1, so the last entry of App.mCircleTypeList gets no row; with
		// 5 types, 4 rows appear.
		for (int i = 0; i < App.mCircleTypeList.size() - 1; i++) {
			list.add(App.mCircleTypeList.get(i).get("name"));
		}
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
				R.layout.region_setting_item, list);
		mListView.setAdapter(listAdapter);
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
		}

	}
}
