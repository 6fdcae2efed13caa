/*
 * Lets the user pick a circle name and returns it to the caller as the "circleName" extra with
 * RESULT_OK. Names of circles for the typeId extra are fetched page by page and shown in a
 * pull-to-refresh list. Pull-down resets to page 1 and marks the next reply to replace the list;
 * pull-up asks for the next page to be appended unless the last reply said it was the last page.
 * mIsUpdate, mPageNum and mIsLastPage are set by the refresh callbacks and read by parseResponse.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈子名称选择界面
 */
public class CircleNameSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView = null;
	private ArrayAdapter<String> mListAdapter = null;
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * True makes the next reply replace the list, false makes it append; set before each load by
	 * the refresh callbacks.
	 */
	private boolean mIsUpdate = true;
	private boolean mIsLastPage = false;
	/**
	 * -1 when the intent has no typeId extra; it is still sent, as the string "-1".
	 */
	private int mCircleTypeId = -1;
	private List<String> mCircleNameList = new ArrayList<String>();
	/**
	 * Message 0 ends the refresh animation; each load posts it 2 s later so the indicator stops
	 * even when no success reply arrives.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_name);
		((TextView) findViewById(R.id.common_title)).setText("圈子名称选择");
		findViewById(R.id.back).setOnClickListener(this);
		mCircleTypeId = getIntent().getIntExtra("typeId", -1);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
		mListAdapter = new ArrayAdapter<String>(this,
				R.layout.region_setting_item, mCircleNameList);
		mPullToRefreshListView.setAdapter(mListAdapter);

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsUpdate = true;
						mPageNum = 1;
						loadData();
						mHandler.sendEmptyMessageDelayed(0, 2000);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mIsUpdate = false;
						// mIsLastPage comes from the previous reply; e.g. after page 3 reports
						// lastPage, pull-up only ends the refresh and shows a toast, without a
						// request.
						if (mIsLastPage) {
							mHandler.sendEmptyMessage(0);
							ToastUtils.showShort(mContext, "已经是最后一页");
						} else {
							mPageNum++;
							loadData();
							mHandler.sendEmptyMessageDelayed(0, 2000);
						}
					}

				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent data = new Intent();
				// Position indexes mCircleNameList directly, the same list the adapter displays.
				data.putExtra("circleName", mCircleNameList.get(position));
				setResult(RESULT_OK, data);
				finish();

			}
		});
		loadData();
	}

	@Override
	public void loadNetData() {
		VolleyHelper.getCircleContent(mContext, mPageNum, mPageSize,
				App.mUser.memberId, mCircleTypeId + "",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							parseResponse(response);
						}
					}
				}, errorListener);
	}

	private void parseResponse(JSONObject response) {
		mPullToRefreshListView.onRefreshComplete();
		// The list is cleared only once new data has arrived, so a failed pull-down keeps the old
		// names on screen.
		if (mIsUpdate) {
			mCircleNameList.clear();
		}
		JSONObject content = response.optJSONObject("content");

		mIsLastPage = content.optBoolean("lastPage");
		JSONArray items = content.optJSONArray("items");
		// A missing name is added as an empty string; with page size 10, two pull-ups after the
		// first load give up to 30 names.
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			String name = Util.checkNetString(item.optString("name", ""), "");
			mCircleNameList.add(name);
		}
		mListAdapter.notifyDataSetChanged();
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
