/*
 * Builds each chat row in code rather than from a layout: a vertical box with a centred grey time
 * over a horizontal row that holds the head picture and the text bubble. Views are made once per
 * recycled row and kept in a ViewHolder tag. Each bind refills them and rebuilds the row's order
 * and colours from the message's isSend flag. The list shown is the one last passed to setData.
 */
package com.solbeno.chaofood.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 私信聊天记录: one bubble per message under its time. The user's own messages sit on the right
 * with the head picture after the bubble, the other side's on the left with it before.
 */
public class MessageAdapter extends BaseAdapter {
	private Context mContext;
	private Resources mResources;
	/**
	 * Starts empty so getCount works before setData; setData then replaces it with the caller's
	 * list.
	 */
	private List<MessageData> mData = new ArrayList<MessageData>();

	public MessageAdapter(Context context) {
		mContext = context;
		mResources = context.getResources();
	}

	/**
	 * Keeps the caller's list itself, so rows the caller adds show after notifyDataSetChanged.
	 */
	public void setData(List<MessageData> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so the position is used as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Sizes are given in dp and scaled by screen density; at a density of 2, the 10 dp
			// padding is 20 px, the head picture 80 px square and the bubble at most 440 px wide.
			float density = mResources.getDisplayMetrics().density;
			int padding = (int) (10 * density);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding / 2, padding, padding / 2);
			holder = new ViewHolder();
			holder.date = new TextView(mContext);
			holder.date.setTextSize(12);
			holder.date.setTextColor(Color.GRAY);
			holder.date.setGravity(Gravity.CENTER);
			holder.row = new LinearLayout(mContext);
			holder.row.setOrientation(LinearLayout.HORIZONTAL);
			holder.icon = new CircleImageView(mContext);
			holder.icon.setLayoutParams(new LinearLayout.LayoutParams((int) (40 * density),
					(int) (40 * density)));
			holder.content = new TextView(mContext);
			holder.content.setTextSize(15);
			holder.content.setMaxWidth((int) (220 * density));
			holder.content.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			contentParams.leftMargin = padding;
			contentParams.rightMargin = padding;
			holder.content.setLayoutParams(contentParams);
			layout.addView(holder.date, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(holder.row, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageData data = mData.get(position);
		// date must be a decimal number as text; anything else makes Long.parseLong throw a
		// NumberFormatException.
		holder.date.setText(TimeUtil.longFormat3(Long.parseLong(data.date)));
		String content = data.content;
		try {
			// Messages are stored URL-encoded, as they were sent.
			content = URLDecoder.decode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		holder.content.setText(content);
		VolleyHelper.loadImageByNetworkImageView(data.url, holder.icon, R.drawable.default_user_icon);
		// A recycled row may hold the views in the other side's order, so they are removed and
		// re-added on each bind; adding them again without this would throw, because a view can
		// have only one parent.
		holder.row.removeAllViews();
		if (data.isSend) {
			holder.row.setGravity(Gravity.RIGHT);
			// Both colours are set in each branch so a recycled row never keeps the other side's
			// style.
			holder.content.setBackgroundColor(mResources.getColor(R.color.chao_color));
			holder.content.setTextColor(mResources.getColor(R.color.white));
			holder.row.addView(holder.content);
			holder.row.addView(holder.icon);
		} else {
			holder.row.setGravity(Gravity.LEFT);
			holder.content.setBackgroundColor(mResources.getColor(R.color.white));
			holder.content.setTextColor(mResources.getColor(R.color.black));
			holder.row.addView(holder.icon);
			holder.row.addView(holder.content);
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		LinearLayout row;
		CircleImageView icon;
		TextView content;
	}
}
