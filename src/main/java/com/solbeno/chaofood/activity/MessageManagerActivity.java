/*
 * Two-tab screen: page 0 lists notifications and page 1 lists conversations, both read from
 * DatabaseHelper into inner MessageData lists and shown by the inner MessageAdapter. onCreate
 * loads notifications at once. It then clicks the message tab 200 ms later, and because the page
 * change loads conversations the first time they are shown, the screen opens on the conversation
 * tab. The database add listener refreshes a tab's unread dot and its list, and onResume refreshes
 * both dots and the list of the current tab. Tapping a row opens its detail screen and marks it
 * read in the database.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息管理页面
 * 
 */
public class MessageManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private View mIndicator;
	private ListView mNotificationListview;
	private ListView mMessageListview;
	private TextView mNotificationText;
	private TextView mMessageText;
	/**
	 * Index of the page shown: 0 for notifications, 1 for conversations. It is the start point of
	 * the indicator animation and picks the list onResume reloads.
	 */
	private int mCurPos = 0;
	private ViewPager mViewPager;
	private ArrayList<View> mViewList = new ArrayList<View>();
	private int mPageNum = 1;
	private int mPageSize = 10;
	private MessageAdapter mNotificationAdapter;
	private MessageAdapter mMessageAdapter;
	/**
	 * Both lists are shared with their adapters and are cleared and refilled in place, so the
	 * adapters always hold the current reference.
	 */
	private ArrayList<MessageData> mMessageList = new ArrayList<MessageManagerActivity.MessageData>();
	private ArrayList<MessageData> mNotificationList = new ArrayList<MessageManagerActivity.MessageData>();
	private ImageView mMessageDot;
	private ImageView mNotificationDot;
	/**
	 * Set the first time page 1 is selected, so that selection loads the conversation list once;
	 * later loads come from the listener and onResume.
	 */
	private boolean mIsMessageListShown = false;
	private boolean mIsUpdate = true;
	private DatabaseHelper mInstance;
	private boolean mIsLastPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manager);
		mInstance = DatabaseHelper.getInstance(this);
		mInstance.setOnMessageDataAddListener(new DatabaseHelper.OnDataAddListener() {

			@Override
			public void onDatabaseNotificationAddListener(int type,
					String id, String picUrl, String name,
					String content, String date, int hasRead) {
				// The unread dot is taken from the database's unread state, not from the
				// callback's arguments, which are ignored.
				if (mInstance.hasUnReadNotification()) {
					mNotificationDot.setVisibility(View.VISIBLE);
				} else {
					mNotificationDot.setVisibility(View.INVISIBLE);
				}
                 getNotificationList();
			}

			@Override
			public void onDatabaseMessageAddListener(String newsId,
					String newsDate, String newsContent, String newsUrl,
					String newsName, String newsTitle, String newsTime,
					int status) {
				if (mInstance.hasUnReadMessage()) {
					mMessageDot.setVisibility(View.VISIBLE);
				} else {
					mMessageDot.setVisibility(View.INVISIBLE);
				}
				getMessageList();
			}
		});
		((TextView) findViewById(R.id.common_title))
				.setText(R.string.message_manager);
		findViewById(R.id.back).setOnClickListener(this);
		mIndicator = findViewById(R.id.iv_indicator);
		mNotificationText = (TextView) findViewById(R.id.notification_text);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mMessageDot = (ImageView) findViewById(R.id.message_dot);
		mNotificationDot = (ImageView) findViewById(R.id.notification_dot);
		// Pages are added in order, notifications first, so a page index equals mCurPos.
		mViewList.clear();
		findViewById(R.id.notification_tab).setOnClickListener(this);
		findViewById(R.id.message_tab).setOnClickListener(this);

		View notification_view = LayoutInflater.from(mContext).inflate(
				R.layout.inflat_listview_layout, null);
		mNotificationListview = (ListView) notification_view
				.findViewById(R.id.listview);
		View viewNocontent = notification_view
				.findViewById(R.id.textViewNoContent);
		// An empty list shows the layout's no-content text view instead.
		mNotificationListview.setEmptyView(viewNocontent);
		// Type 1 makes the adapter read mNotificationList; the conversation adapter below uses
		// type 0.
		mNotificationAdapter = new MessageAdapter(1);
		mNotificationListview.setAdapter(mNotificationAdapter);
		mViewList.add(notification_view);

		View message_view = LayoutInflater.from(mContext).inflate(
				R.layout.inflat_listview_layout, null);
		mMessageListview = (ListView) message_view.findViewById(R.id.listview);
		viewNocontent = message_view.findViewById(R.id.textViewNoContent);
		mMessageListview.setEmptyView(viewNocontent);
		mMessageAdapter = new MessageAdapter(0);
		mMessageListview.setAdapter(mMessageAdapter);
		mViewList.add(message_view);

		mChildAdapter = new ChildAdapter();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(mChildAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// Slides the indicator by its own measured width per page. With a width of 360 px,
				// moving from 0 to 1 translates it from 0 to 360 px.
				doAnimation(mIndicator, mCurPos, position,
						mIndicator.getMeasuredWidth());
				mCurPos = position;
				if (mCurPos == 1 && !mIsMessageListShown) {
					mIsMessageListShown = true;
					getMessageList();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Notifications are loaded straight away because page 0 is the first page the pager shows.
		getNotificationList();
		
		// The handler performs a click on the message tab. onClick moves the pager to page 1, and
		// onPageSelected then loads the conversations for the first time.
		mHandler.sendEmptyMessageDelayed(MESSAGE, 200);
	}

	/**
	 * Updates only the first conversation with a matching id, in memory only. The adapter must be
	 * notified for the change to show.
	 */
	private void updateMessageStatus(String id, boolean hasRead) {
		for (int i = 0; i < mMessageList.size(); i++) {
			MessageData msg = mMessageList.get(i);
			if (msg.conversation_id.equals(id)) {
				msg.hasRead = hasRead;
				break;
			}
		}
	}

	/**
	 * Rebuilds the conversation list from the database. The last message is URL-decoded from the
	 * encoded form it is sent in. The date string is parsed as milliseconds before formatting, and
	 * a has_read value of 1 means read.
	 */
	public void getMessageList() {
		ArrayList<HashMap> list = mInstance.getConversationList();
		mMessageList.clear();
		for (int i = 0; i < list.size(); i++) {
			HashMap map = list.get(i);
			MessageData data = new MessageData();
			data.content = (String) map.get("conversation_message");
			try {
				data.content = URLDecoder.decode(data.content, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			data.createTime = TimeUtil.longFormat3(Long
					.parseLong((String) map.get("conversation_date")));
			data.headPic = (String) map.get("conversation_url");
			data.conversation_id = (String) map.get("conversation_id");
			data.name = (String) map.get("conversation_sender_name");
			data.hasRead = Integer.parseInt((String) map.get("has_read")) == 1;
			data.chatName = (String) map.get("conversation_chat_name");
			mMessageList.add(data);
		}
		mMessageAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the notification list. The row's "_id" goes into conversation_id, and the click
	 * handler later passes it as the "id" extra and to updateNotificationStatus.
	 */
	public void getNotificationList() {
		ArrayList<HashMap> list = mInstance.getNotifications();
		mNotificationList.clear();
		for (int i = 0; i < list.size(); i++) {
			HashMap map = list.get(i);
			MessageData data = new MessageData();
			data.content = (String) map.get("notification_content");
			data.createTime = TimeUtil.longFormat3(Long
					.parseLong((String) map.get("notification_date")));
			data.headPic = (String) map.get("notification_url");
			data.messageId = (String) map.get("notification_id");
			data.name = (String) map.get("notification_name");
			data.conversation_id = (String) map.get("_id");
			data.hasRead = Integer.parseInt((String) map.get("has_read")) == 1;
			mNotificationList.add(data);
		}
		mNotificationAdapter.notifyDataSetChanged();
	}

	@Override
	public void loadNetData() {

	}

	/**
	 * Pages are the views held in mViewList. Each view is its own key object, so isViewFromObject
	 * is a plain identity check.
	 */
	class ChildAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(mViewList.get(position));
		}

		@Override
		public void finishUpdate(View view) {

		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.notification_tab:
			// The indicator animates from the current position, and mCurPos is updated before
			// setCurrentItem. The onPageSelected that follows therefore animates from 1 to 1 and
			// does not move it again.
			doAnimation(mIndicator, mCurPos, 0, mIndicator.getMeasuredWidth());
			mCurPos = 0;
			mViewPager.setCurrentItem(mCurPos);
			mNotificationText.setTextColor(getResources().getColor(
					R.color.chao_color));
			mMessageText.setTextColor(getResources().getColor(
					R.color.grayccc));
			break;
		case R.id.message_tab:
			doAnimation(mIndicator, mCurPos, 1, mIndicator.getMeasuredWidth());
			mCurPos = 1;
			mViewPager.setCurrentItem(mCurPos);
			mNotificationText.setTextColor(getResources().getColor(
					R.color.grayccc));
			mMessageText.setTextColor(getResources().getColor(
					R.color.chao_color));
			break;
		}
	}

	private ChildAdapter mChildAdapter;

	/**
	 * Translation offsets are measured from the view's laid-out position, so each animation starts
	 * at oldPos times width. setFillAfter keeps the indicator at its end position once the 200 ms
	 * run finishes.
	 */
	public void doAnimation(View v, int oldPos, int newPos, int width) {
		TranslateAnimation animation = new TranslateAnimation(oldPos * width,
				newPos * width, 0.0f, 0.0f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(200);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	class MessageAdapter extends BaseAdapter {

		/**
		 * 0 selects the conversation list and any other value selects the notification list.
		 */
		private int mType = 1;

		public MessageAdapter(int type) {
			mType = type;
		}

		public int getCount() {
			return mType == 0 ? mMessageList.size() : mNotificationList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row if one is given. Every field and the click listener are set
			// again on each bind, so a reused row opens the item now bound to it.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.notification_item, null);
			}
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView name = (TextView) convertView
					.findViewById(R.id.user_name);
			TextView content = (TextView) convertView
					.findViewById(R.id.content);
			ImageView read_dot = (ImageView) convertView
					.findViewById(R.id.read_dot);
			CircleImageView user_icon = (CircleImageView) convertView
					.findViewById(R.id.user_icon);
			MessageData data;
			if (mType == 0) {
				data = mMessageList.get(position);
				// Conversation rows load the head picture from the network with a placeholder,
				// while notification rows always get one fixed icon.
				VolleyHelper.loadImageByNetworkImageView(data.headPic, user_icon,
						R.drawable.group_owner_icon);
			} else {
				data = mNotificationList.get(position);
				user_icon.setBackgroundResource(R.drawable.icon_my_set);
			}
			name.setText(data.name);
			date.setText(data.createTime);
			content.setText(data.content);
			if (data.hasRead) {
				read_dot.setVisibility(View.INVISIBLE);
			} else {
				read_dot.setVisibility(View.VISIBLE);
			}
			// Values are copied into final locals so the click listener keeps the ones for this
			// position.
			final String msgId = data.conversation_id;
			final String chatName = data.chatName;
			final String icon = data.headPic;
			final String notification_content = data.content;
			final String notification_date = data.createTime;
			final String notification_title = data.name;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					if (mType == 0) {
						Intent intent = new Intent(mContext, MessageDetailActivity.class);
						intent.putExtra("id", msgId);
						intent.putExtra("name", chatName);
						intent.putExtra("icon", icon);
						mActivity.startActivity(intent);
						// Marks the conversation read in the database only. The in-memory flag is
						// refreshed when onResume reloads the current tab.
						mInstance.updateMessageStatus(msgId, 1);
					} else {
						Intent intent = new Intent(mContext, MyMessageDetailActivity.class);
						// mType is never 0 in this branch, so the detail screen receives the
						// notification type.
						intent.putExtra("type", mType);
						intent.putExtra("id", msgId);
						intent.putExtra("content", notification_content);
						intent.putExtra("date", notification_date);
						intent.putExtra("title", notification_title);
						mActivity.startActivity(intent);
						mInstance.updateNotificationStatus(msgId, 1);
					}
				}
			});
			return convertView;
		}
	}

	class MessageData {
		public String chatName;
		public String content;
		public String createTime;
		public String headPic;
		public String name;
		public String conversation_id;
		public String messageId;
		public boolean hasRead;
	}
	
	/**
	 * Only MESSAGE is handled; it switches to the conversation tab by clicking it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				findViewById(R.id.message_tab).performClick();
				break;

			default:
				break;
			}
		};
	};
	
	private static final int MESSAGE = 0;
	private static final int NOTIFICATION = 1;

	protected void onDestroy() {
		super.onDestroy();
		// Clears the database listener so later additions do not reach this destroyed screen.
		mInstance.setOnMessageDataAddListener(null);
	}

	/**
	 * On returning, for example from a detail screen, both dots are reread and the visible tab's
	 * list is rebuilt, so read flags set by row clicks take effect.
	 */
	protected void onResume() {
		super.onResume();
		if (mInstance.hasUnReadMessage()) {
			mMessageDot.setVisibility(View.VISIBLE);
		} else {
			mMessageDot.setVisibility(View.INVISIBLE);
		}
		if (mInstance.hasUnReadNotification()) {
			mNotificationDot.setVisibility(View.VISIBLE);
		} else {
			mNotificationDot.setVisibility(View.INVISIBLE);
		}
		if (mCurPos == 1) {
			getMessageList();
		} else if (mCurPos == 0){
			getNotificationList();
		}
	}
}
