/*
 * Builds each city row in code as a vertical layout with a grey letter header above a black name.
 * The two text views are stored in a ViewHolder in the row's tag and reused when the list recycles
 * the row. Whether the header shows comes from getPositionForSection, which finds the first row
 * whose sort letters start with the same character. Every row's sortLetters must be non-empty, or
 * charAt(0) throws.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbeno.chaofood.data.SortModel;

import java.util.List;

/**
 * 城市列表: one row per city. The first row of each letter shows the letter above the name.
 * Keeps the caller's list itself, so changes to it show after notifyDataSetChanged.
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list = null;
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateListView(List<SortModel> list) {
		// Replaces the held list rather than its contents, so the caller's new list is the one
		// shown.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			// Paddings are given in dp and cut to whole pixels. At density 1.5, 10 dp is 15 px and
			// 3 dp is 4 px (4.5 cut).
			float density = mContext.getResources().getDisplayMetrics().density;
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			viewHolder = new ViewHolder();
			viewHolder.tvLetter = new TextView(mContext);
			viewHolder.tvLetter.setBackgroundColor(Color.rgb(0xE8, 0xE8, 0xE8));
			viewHolder.tvLetter.setTextColor(Color.GRAY);
			viewHolder.tvLetter.setPadding((int) (10 * density), (int) (3 * density), 0,
					(int) (3 * density));
			viewHolder.tvTitle = new TextView(mContext);
			viewHolder.tvTitle.setTextColor(Color.BLACK);
			// setTextSize with one argument takes sp.
			viewHolder.tvTitle.setTextSize(16);
			viewHolder.tvTitle.setPadding((int) (10 * density), (int) (12 * density), 0,
					(int) (12 * density));
			layout.addView(viewHolder.tvLetter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.addView(viewHolder.tvTitle, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout.setTag(viewHolder);
			view = layout;
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel mContent = list.get(position);

		// 如果当前位置等于该分类首字母的第一次出现的位置，则显示字母
		int section = mContent.getSortLetters().charAt(0);
		// Example: the rows are A Anshan, A Aomen and B Beijing. For row 1 the first A row is 0,
		// so its header hides; row 2 is the first B, so its header shows. A recycled row may still
		// have its header visible, so both branches set the visibility.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(mContent.getName());

		return view;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
	}

	/**
	 * 根据分类的首字母获取其第一次出现的位置
	 * 
	 * @return -1 when no city is indexed under that letter
	 */
	public int getPositionForSection(int section) {
		// Scans from the start on each call, so drawing row n takes up to n comparisons. Each
		// row's letters are upper-cased before being compared with section as a char code.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
}
