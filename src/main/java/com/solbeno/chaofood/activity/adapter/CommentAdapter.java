/*
 * Lists comment replies. Each row URL-decodes its content into an MTextView, then splits the
 * decoded replyTitle on '|' to fill the who and to labels. Tapping a row's continue-reply area
 * posts an EventBusBean tagged "List" that carries a clone of that row's item and this adapter.
 * Rows change only through addData and clearData.
 */
package com.solbeno.chaofood.activity.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.bean.CommentBoList;
import com.solbeno.chaofood.bean.EventBusBean;
import com.solbeno.chaofood.utils.ViewHolder;
import com.solbeno.chaofood.widget.MTextView;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<CommentBoList>  ListBean = new ArrayList<CommentBoList>() ;

	LayoutInflater inflater;
	Context context;
	/**
	 * Holds this adapter so the anonymous click listener in getView can pass it, since inside that
	 * listener this refers to the listener.
	 */
	private CommentAdapter thisAdapter;
	public CommentAdapter(Context context) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		thisAdapter = this;
	}

	@Override
	public int getCount() {
		return ListBean.size();
	}

	@Override
	public Object getItem(int position) {
		return ListBean.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position,View view, ViewGroup parent) {
		if (view==null) {
			view = inflater.inflate(R.layout.comment_reply_item_layout,null);
		}

		MTextView mTextView = ViewHolder.get(view, R.id.mTextView);

		try {
			setText(mTextView,URLDecoder.decode(ListBean.get(position).content,"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		TextView who = ViewHolder.get(view, R.id.who);
		TextView to = ViewHolder.get(view, R.id.to);
		TextView time = ViewHolder.get(view, R.id.time);

		LinearLayout ll_contine_reply = ViewHolder.get(view, R.id.ll_contine_reply);
		ll_contine_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A clone is posted so the receiver gets its own copy. The copy is shallow,
					// which is enough because CommentBoList holds only ints and Strings.
					EventBus.getDefault().post(new EventBusBean("List", (CommentBoList) ListBean.get(position).clone(),thisAdapter));
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		});

		String replyTitle = null;
		try {
			replyTitle = URLDecoder.decode(ListBean.get(position).replyTitle,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String titles[] = null;
		if (replyTitle != null) {
			// split takes a regular expression, so the pipe must be escaped; "a|b|c" yields [a, b,
			// c].
			titles = replyTitle.split("\\|");
		}
		// At least three parts are needed. Part 0 goes to who and part 2 to to, and part 1 is not
		// shown, so for "a|b|c" who reads a and to reads c.
		if (titles != null && titles.length >2) {
			who.setText(titles[0]);
			to.setText(titles[2]);
		}

		return view;
	}

	private void setText(MTextView mTextView, String text) {
		SpannableString ss = new SpannableString(text);
		mTextView.setMText(ss);
		mTextView.setTextSize(12);
		mTextView.setTextColor(context.getResources().getColor(R.color.comment_color));
		mTextView.invalidate();
	}


	/**
	 * Appends every item and refreshes the list. An empty list adds nothing but still notifies.
	 */
	public void addData(List<CommentBoList> t){
		ListBean.addAll(t);
		notifyDataSetChanged();
	}

	public void addData(CommentBoList t){
		ListBean.add(t);
		notifyDataSetChanged();
	}

	/**
	 * Unlike both addData methods, this does not call notifyDataSetChanged, so the view updates
	 * only when a later addData notifies.
	 */
	public void clearData(){
		ListBean.clear();
	}
}
