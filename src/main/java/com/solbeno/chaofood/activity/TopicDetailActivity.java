/*
 * Shows a topic screen whose title works as a drop-down selector. Tapping the title opens a popup
 * listing the strings of topic_choose_array. Picking one writes that string into the title and
 * dismisses the popup. Below the title sits a pull-to-refresh list fed by the inner
 * TopicContentAdapter: pulling down calls loadNetData, and pulling up does nothing. onClick sends
 * the back view to finish and the title to showPopuwindow. initPopView builds the popup content
 * once, while each title tap wraps it in a new PopupWindow.
 */
package com.solbeno.chaofood.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;

/**
 * 话题详情
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private TopicContentAdapter mTopicContentAdapter;
	private TextView mTextViewTitle = null;
	private PopupWindow mPopupwindow;
	private View mPopupView;
	private String[] mTopicChooseArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_detail);

		mTextViewTitle = (TextView) findViewById(R.id.common_title);
		mTextViewTitle.setText(R.string.all_topic);
		mTextViewTitle.setTextColor(getResources().getColor(R.color.blue));
		// Puts project_arrow on the right side of the title. The four arguments are left, top,
		// right and bottom, and 0 means no drawable.
		mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.project_arrow, 0);
		mTextViewTitle.setOnClickListener(this);

		CheckBox rightRadio = (CheckBox) findViewById(R.id.right_check);
		rightRadio.setVisibility(View.VISIBLE);

		findViewById(R.id.back).setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadNetData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}
				});
		mTopicContentAdapter = new TopicContentAdapter();
		mPullToRefreshListView.setAdapter(mTopicContentAdapter);

		loadData();

		// initPopView has to run before any title tap, because showPopuwindow wraps mPopupView and
		// the item listener reads mTopicChooseArray.
		initPopView();
	}

	@Override
	public void loadNetData() {
	}

	private void initPopView() {
		mPopupView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView
				.findViewById(R.id.popuwindow_listview);
		mTopicChooseArray = getResources().getStringArray(
				R.array.topic_choose_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.popuwindow_item, R.id.name, mTopicChooseArray);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				default:
					break;
				}

				// mPopupwindow is non-null here because items can only be clicked once
				// showPopuwindow has created and shown it. position indexes mTopicChooseArray
				// directly because the popup adapter lists that same array in order.
				mTextViewTitle.setText(mTopicChooseArray[position]);
				mPopupwindow.dismiss();
			}
		});
	}

	public void showPopuwindow( View clickView) {

		// Each tap builds a new PopupWindow around the same mPopupView that initPopView inflated
		// once.
		mPopupwindow = new PopupWindow(mPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		// The background drawable is set together with outside-touchable so that a touch outside
		// the popup dismisses it. Being focusable lets the popup's list receive input.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());

		// The fixed width of 300 pixels replaces the WRAP_CONTENT width given in the constructor,
		// while the height still wraps the list.
		mPopupwindow.setWidth(300);

		mPopupwindow.showAsDropDown(clickView);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.common_title:
			showPopuwindow(v);

			break;

		default:
			break;
		}
	}

	class TopicContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Always reports 8 rows, so getView is called for positions 0 to 7, and getItem and
			// getItemId just echo the position.
			return 8;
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
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered. The ViewHolder stored as
			// the tag saves the findViewById lookups when a row is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.topic_item, null);
				holder = new ViewHolder();
				holder.user_icon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				holder.topic_item_title = (TextView) convertView
						.findViewById(R.id.topic_item_title);
				holder.topic_item_content = (TextView) convertView
						.findViewById(R.id.topic_item_content);
				holder.topic_item_date = (TextView) convertView
						.findViewById(R.id.topic_item_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.topic_item_title.setText("adsbas");
			holder.topic_item_content.setText("adsbas");
			holder.topic_item_date.setText("4-17");
			// The background is set in both branches because rows are recycled. A view reused from
			// position 0 would otherwise keep its white background at another position.
			if (position == 0) {
				convertView.setBackgroundResource(R.color.white);
			} else {
				convertView.setBackgroundResource(R.color.transparent);
			}

			return convertView;
		}

	}

	/**
	 * Caches the child views of one topic_item row and is stored as that row's tag.
	 */
	class ViewHolder {
		ImageView user_icon;
		TextView topic_item_title;
		TextView topic_item_content;
		TextView topic_item_date;
	}
}
