/*
 * Item view that inflates the food item layout into itself and keeps its name, logo, rating bar
 * and index in a SuggestFoodViewHolder stored as the tag. On every size change it maps its height
 * linearly onto the name's text size and the darkness of the name's background.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ViewUtil;

public class SuggestFoodLayout extends RelativeLayout {	
	private float mTextZoomScale = 0;
	private float mAlphaZoomScale = 0;
	private float mMinTextSize = 16;
	private float mMaxTextSize = 23;
	private int mMinAlpha = 0;
	private int mMaxAlpha = 178;
	private float mMaxHeight = 0;
	private float mMinHeight = 0;
	
	public static class SuggestFoodViewHolder {
		public TextView textViewName;
		public NetworkImageView imageViewLogo;
		public RatingBar ratingBar;
		public int index;
	}
	
	public SuggestFoodLayout(Context context, int index) {
		super(context);		
		LayoutInflater.from(context).inflate(R.layout.find_delicious_item, this, true);
		initView(index);
		
		mMaxHeight = ViewUtil.dip2px(context, 200);
		mMinHeight = ViewUtil.dip2px(context, 94);
		
		// Slopes are fixed here, before any size change. Example: a height of mMinHeight gives 16
		// sp text and mMaxHeight gives 23 sp; heights outside that range follow the same line.
		mTextZoomScale = (mMaxTextSize - mMinTextSize) / (mMaxHeight - mMinHeight);
		// The slope is negative, so the black behind the name has alpha 178 at mMinHeight and 0 at
		// mMaxHeight.
		mAlphaZoomScale = (mMinAlpha - mMaxAlpha) / (mMaxHeight - mMinHeight);
	}	
	
	private void initView(int index){
		SuggestFoodViewHolder holder = new SuggestFoodViewHolder();
		holder.textViewName = (TextView) findViewById(R.id.name);
		holder.imageViewLogo = (NetworkImageView) findViewById(R.id.logo);
		holder.ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		holder.index = index;
		setTag(holder);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reads the holder set by initView; with no such tag the sizes are left untouched.
		SuggestFoodViewHolder holder = (SuggestFoodViewHolder) getTag();
		if (holder != null && holder.textViewName != null) {
			float textSize = mMinTextSize + mTextZoomScale * (h - mMinHeight);			
			holder.textViewName.setTextSize(textSize);
			
			int textAlpha = (int) (mMinAlpha + mAlphaZoomScale * (h - mMaxHeight));
			holder.textViewName.setBackgroundColor(Color.argb(textAlpha, 0, 0, 0));
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
