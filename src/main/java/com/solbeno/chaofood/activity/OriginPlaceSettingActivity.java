/*
 * Picks a region and returns it to the caller: the intent extra "name" holds the name and "id"
 * holds the id, with RESULT_OK. Back returns RESULT_CANCELED. With "is_chaoshan" set, the list is
 * built from fixed entries: one province when there is no parent id, otherwise three cities.
 * Otherwise loadNetData fills it with the server's child regions of "parent_id". mRegionArray and
 * the adapter's string list are always built together, in the same order, so a row position
 * indexes the matching Region.
 */
package com.solbeno.chaofood.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OriginPlaceSettingActivity extends BaseActivity implements View.OnClickListener{
	private int mParentId = 0;
	private Region[] mRegionArray = null;
	private ListView mListView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_setting);
		TextView textViewTitle = (TextView) findViewById(R.id.common_title);
		textViewTitle.setText("籍贯设置");
		String title = getIntent().getStringExtra("title");
		if(title != null){
			textViewTitle.setText(title);
		}
		findViewById(R.id.back).setOnClickListener(this);
		// -1 when the caller passes no parent id.
		mParentId = getIntent().getIntExtra("parent_id", -1);//由父页面传过来该页面要显示的地区的父亲id
		
		mListView = (ListView) findViewById(R.id.listView1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// position is also an index into mRegionArray, which relies on the array and
				// adapter having been built in the same order.
				Intent data = new Intent();
				data.putExtra("name", mRegionArray[position].name);
				data.putExtra("id", mRegionArray[position].id);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		
		boolean isChaoShan = getIntent().getBooleanExtra("is_chaoshan", false);
		
		if(isChaoShan){//列出所有潮汕地区
			// With a parent id present, the same three cities are listed whatever that id is.
			if(mParentId == -1){
				mRegionArray = new Region[1];
				mRegionArray[0] = new Region();
				mRegionArray[0].id = 86718;
				mRegionArray[0].name = "广东省";
			}else{
				mRegionArray = new Region[3];
				mRegionArray[0] = new Region();
				mRegionArray[0].id = 86719;
				mRegionArray[0].name = "潮州市";
				mRegionArray[1] = new Region();
				mRegionArray[1].id = 87889;
				mRegionArray[1].name = "汕头市";
				mRegionArray[2] = new Region();
				mRegionArray[2].id = 88162;
				mRegionArray[2].name = "揭阳市";
			}
			List<String> list = new ArrayList<String>();
			for(int i=0; i<mRegionArray.length; i++){
				list.add(mRegionArray[i].name);
			}
			ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
	                R.layout.region_setting_item, list);
			mListView.setAdapter(listAdapter);
		}else{
			loadData();
		}
	}

	/**
	 * Asks the server for the regions under mParentId. On success it rebuilds mRegionArray and the
	 * adapter from the "content" array. A failed response, or one with no "content", leaves the
	 * current list as it was.
	 */
	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.findRegionByParentId(mContext, mParentId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(isSuccess(response)){
					JSONArray array = response.optJSONArray("content");
					if(array != null){
						int length = array.length();
						List<String> list = new ArrayList<String>();
						mRegionArray = new Region[length];
						for(int i=0; i<length; i++){
							Region region = new Region();
							mRegionArray[i] = region;
							JSONObject obj = array.optJSONObject(i);
							// optInt and optString fall back to 0 and "" when a field is missing.
							region.id = obj.optInt("id");
							region.name = obj.optString("name");
							list.add(region.name);
						}
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(OriginPlaceSettingActivity.this,
								                R.layout.region_setting_item, list);
						mListView.setAdapter(listAdapter);	
					}
				}
			}
			
		}, errorListener);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; other ids fall through.
		switch(v.getId()){
			case R.id.back:
				setResult(Activity.RESULT_CANCELED);
				finish();
				break;
		}
	}
	
	class Region{
		int id;
		String name;
	}
}
