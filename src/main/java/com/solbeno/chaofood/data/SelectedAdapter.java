/*
 * Feeds a list of strings into popup rows inflated from R.layout.popuwindow_item. The row at the
 * selected index is shown in chao_color and every other row in black. The selection starts at 0
 * and is changed with setSelectItemIndex, which does not refresh the list itself.
 */
package com.solbeno.chaofood.data;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.chaofood.R;

import java.util.ArrayList;

public class SelectedAdapter extends BaseAdapter {

    private ArrayList<String> mData;
    private Context mContext;
    private Resources mResources;
    private int mSelectedIndex = 0;

    /**
     * Keeps the caller's list, not a copy, so later changes to it show on the next refresh.
     */
    public SelectedAdapter(Context context, ArrayList<String> data) {
        mData = data;
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Copies the array into a new list, so later changes to the array are not seen.
     */
    public SelectedAdapter(Context context, String[] chaosArray) {
        mData = new ArrayList<String>();
        for(int i=0;i<chaosArray.length;i++) {
            mData.add(chaosArray[i]);
        }
        mContext = context;

        mResources = context.getResources();
    }

    public void setSelectItemIndex(int selectIndex) {
        mSelectedIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns the position itself, not the string stored at that position.
     */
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
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popuwindow_item, null);
        }
        TextView t = (TextView)convertView.findViewById(R.id.name);
        // Both branches set the color because a recycled convertView keeps the color of the row it
        // showed before.
        if(position == mSelectedIndex) {
            t.setTextColor(mResources.getColor(R.color.chao_color));
        } else {
            t.setTextColor(mResources.getColor(R.color.black));
        }
        t.setText(mData.get(position));

        return convertView;
    }
}
