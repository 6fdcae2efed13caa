package com.solbeno.chaofood.data;

import android.content.Context;

import com.solbeno.chaofood.bean.FoodTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the restaurant types by name in the type popup, as SelectedAdapter shows its strings.
 */
public class FoodTypeAdapter extends SelectedAdapter {

    private ArrayList<String> mNames;

    public FoodTypeAdapter(Context context) {
        this(context, new ArrayList<String>());
    }

    private FoodTypeAdapter(Context context, ArrayList<String> names) {
        super(context, names);
        mNames = names;
    }

    /**
     * Shows exactly the given types: the names are refilled, not appended to, so giving the same
     * list again after refilling it does not show the entries twice.
     */
    public void addData(List<FoodTypeBean> data) {
        mNames.clear();
        for (FoodTypeBean bean : data) {
            mNames.add(bean.name);
        }
        notifyDataSetChanged();
    }

    @Override
    public void setSelectItemIndex(int selectIndex) {
        super.setSelectItemIndex(selectIndex);
        notifyDataSetChanged();
    }
}
