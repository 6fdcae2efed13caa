package com.solbeno.chaofood.data;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.bean.FoodTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the restaurant types by name in the type popup, coloring the row at mSelectedIndex with
 * chao_color and every other row black.
 */
public class FoodTypeAdapter extends BaseAdapter {

    private List<FoodTypeBean> mData = new ArrayList<FoodTypeBean>();
    private Context mContext;
    private Resources mResources;
    private int mSelectedIndex = 0;

    public FoodTypeAdapter(Context context) {
        mContext = context;
        mResources = context.getResources();
    }

    /**
     * Shows exactly the given list: the adapter keeps the caller's list itself, so giving it the
     * same list again after refilling it does not show the entries twice.
     */
    public void addData(List<FoodTypeBean> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setSelectItemIndex(int selectIndex) {
        mSelectedIndex = selectIndex;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.popuwindow_item, null);
        }
        TextView t = (TextView)convertView.findViewById(R.id.name);
        if(position == mSelectedIndex) {
            t.setTextColor(mResources.getColor(R.color.chao_color));
        } else {
            t.setTextColor(mResources.getColor(R.color.black));
        }
        t.setText(mData.get(position).name);

        return convertView;
    }
}
