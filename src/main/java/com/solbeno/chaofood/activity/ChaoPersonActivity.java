/*
 * Shows a paged, pull-to-refresh list of people from the server, filtered by a member type picked
 * from a drop-down popup on the title bar. onCreate wires the title bar, the list and the popup,
 * then calls loadData; loadNetData requests the page described by the shared fields mPageNum,
 * mPageSize and memberType. A successful response either replaces or extends mPersonList,
 * depending on mIsUpdate, and ChaoPersonAdapter draws that list. The refresh spinner is closed by
 * a Handler message on a fixed delay, not when the response arrives.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaoPersonActivity extends BaseActivity implements View.OnClickListener {

	private View mPopupView;
	private PopupWindow popupwindow;
	private TextView mRightText;
	private PullToRefreshListView mPullToRefreshListView;
	private ChaoPersonAdapter mChaoPersonAdapter;
	/**
	 * One-based page index: reset to 1 on pull-down or filter change, raised by one on each
	 * pull-up that is not past the last page.
	 */
	private int mPageNum = 1;
	private int mPageSize = 10;
	/**
	 * Starts at 3, the value popup position 0 maps to, so the first load matches the first popup
	 * entry.
	 */
	private int memberType = 3;
	/**
	 * True makes the next successful response clear mPersonList before adding rows; false appends
	 * them to the current rows.
	 */
	private boolean mIsUpdate = true;
	/**
	 * Taken from the server's lastPage flag on each successful response and checked before a
	 * pull-up requests another page.
	 */
	private boolean mIsLastPage = false;
	private ArrayList<Person> mPersonList = new ArrayList<Person>();
	/**
	 * Message 0 is the only one handled; it stops the pull-to-refresh indicator.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;

			default:
				break;
			}
		};

	};
	private String[] mChaosArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chao_person);
		mChaosArray = getResources().getStringArray(R.array.chao_array);
		findViewById(R.id.back).setOnClickListener(this);
		mRightText = (TextView) findViewById(R.id.right);
		mRightText.setText(R.string.all);
		mRightText.setVisibility(View.VISIBLE);
		Drawable drawable = getResources().getDrawable(R.drawable.arrow_down);
		mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		mRightText.setOnClickListener(this);
		((TextView) findViewById(R.id.common_title)).setText(R.string.chao_person);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
		View viewNocontent = findViewById(R.id.textViewNoContent);
		mPullToRefreshListView.setEmptyView(viewNocontent);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = true;
				mPageNum = 1;
				loadData();
				// The indicator closes after 2000 ms whether or not the request has finished by
				// then.
				mHandler.sendEmptyMessageDelayed(0, 2000);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate = false;
				// On the last page no request is made and mPageNum is not raised, so a later
				// pull-up cannot skip past the end.
				if (mIsLastPage) {
					mHandler.sendEmptyMessage(0);
					ToastUtils.showShort(mContext, "已经是最后一页");
				} else {
					// For example, with mPageNum at 1, this requests page 2 and, as mIsUpdate is
					// false, appends its rows.
					mPageNum++;
					loadData();
					mHandler.sendEmptyMessageDelayed(0, 2000);
				}
			}

		});
		mChaoPersonAdapter = new ChaoPersonAdapter();
		mPullToRefreshListView.setAdapter(mChaoPersonAdapter);
		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.popuwindow_item, R.id.name,
				mChaosArray);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mRightText.setText(mChaosArray[position]);
				popupwindow.dismiss();
				// Position 0 maps to 3, 1 to 1, 2 to 2 and 3 to 0; any other position leaves
				// memberType unchanged.
				switch (position) {
				case 0:
					memberType = 3;
					break;
				case 1:
					memberType = 1;
					break;
				case 2:
					memberType = 2;
					break;
				case 3:
					memberType = 0;
					break;
				default:
					break;
				}
				// a new filter starts again from the first page
				mIsUpdate = true;
				mPageNum = 1;
				loadData();
			}
		});
		loadData();
	}

	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getChaoPersonByPage(mContext, mPageNum, mPageSize, memberType, App.mUser.memberId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							JSONObject content = response.optJSONObject("content");
							// A missing lastPage key reads as false, so pull-up keeps requesting
							// further pages.
							mIsLastPage = content.optBoolean("lastPage");
							JSONArray items = content.optJSONArray("items");
							// The clear happens only inside the success branch, so a failed
							// refresh leaves the old rows on screen.
							if (mIsUpdate) {
								mPersonList.clear();
							}
							for (int i = 0; i < items.length(); i++) {
								JSONObject item = items.optJSONObject(i);
								Person person = new Person();
								person.loginName = item.optString("loginName", "");
								// A missing regionType becomes 0, which the adapter shows with the
								// grey label.
								person.type = item.optInt("regionType", 0);
								person.distance = item.optString("distance", "");
								person.id = item.optString("id");
								person.headPic =item.optString("headPic");
								mPersonList.add(person);
							}
							mChaoPersonAdapter.notifyDataSetChanged();
						}

					}
				}, errorListener);
	}

	/**
	 * One row's data; loginName and id are also passed to the detail screen when the row is
	 * clicked.
	 */
	class Person {
		public String loginName;
		public String headPic;
		public String distance;
		public int type;
		public String id;
	}

	/**
	 * getItem and getItemId both return the position itself; getView reads the Person straight
	 * from mPersonList.
	 */
	class ChaoPersonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mPersonList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChaoPersonHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chao_person_item, parent, false);
				holder = new ChaoPersonHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.img = (CircleImageView) convertView.findViewById(R.id.img);
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			} else {
				holder = (ChaoPersonHolder) convertView.getTag();
			}
			// Declared final so the click listener below captures this row's person; the listener
			// is set again on every bind because recycled views would otherwise open the previous
			// row's person.
			final Person person = mPersonList.get(position);
			holder.name.setText(person.loginName);
			holder.distance.setText("距离：" + person.distance + "公里");
			// Type 1 gets the blue label and type 2 the yellow one; every other value gets the
			// grey label.
			if (person.type == 1) {
				holder.label.setText("潮人");
				holder.label.setTextColor(getResources().getColor(R.color.blue_text));
				holder.label.setBackgroundResource(R.drawable.bg_label_blue);
			} else if (person.type == 2) {
				holder.label.setText("非潮人");
				holder.label.setTextColor(getResources().getColor(R.color.orange_text));
				holder.label.setBackgroundResource(R.drawable.bg_label_yellow);
			} else {
				holder.label.setText("未知");
				holder.label.setTextColor(getResources().getColor(R.color.grayccc));
				holder.label.setBackgroundResource(R.drawable.bg_label_grey);
			}
			VolleyHelper.loadImageByNetworkImageView(person.headPic, holder.img, R.drawable.group_owner_icon);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChaoPersonalInfoActivity.class);
					intent.putExtra("name", person.loginName);
					intent.putExtra("userId", person.id);
					mActivity.startActivity(intent);

				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.right:
			showPopuwindow(v);
			break;
		default:
			break;
		}
	}

	public void showPopuwindow(View clickView) {
		// A new PopupWindow is built on every tap around the single mPopupView inflated in
		// onCreate, and the field always holds the newest one, which the item listener dismisses.
		popupwindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupwindow.setFocusable(true);
		popupwindow.setOutsideTouchable(true);
		// Giving the popup a background together with outside-touchable lets a touch outside it
		// close the popup.
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setWidth(300);
		// The width is fixed at 300 pixels and the popup is shifted 100 pixels left of the
		// title-bar text.
		popupwindow.showAsDropDown(clickView, -100, 0);
	}

	/**
	 * Holds the row's child views so getView looks them up only once per inflated row.
	 */
	private static class ChaoPersonHolder {
		public TextView name;
		public TextView label;
		public TextView distance;
		public CircleImageView img;
	}
}
