/*
 * Shows full-screen images from the "image_url_list" extra, starting at "current_item_index"
 * (default 0), and closes when any image is tapped. A progress dialog is shown while opening and
 * is closed by a delayed handler message.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.widget.ImageIndicatorView;

import java.util.ArrayList;

public class CommentLargeImageActivity extends BaseActivity {
	
	private ArrayList<String> mImageUrlList = null;
	private ImageIndicatorView mImageIndicatorView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_comment_large_image);
	
		mImageIndicatorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
		mImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
			@Override
			public void OnItemClick(View view, int position) {
				finish();
			}
		});
		
		mImageUrlList = getIntent().getStringArrayListExtra("image_url_list");
		
		int curItemIndex = getIntent().getIntExtra("current_item_index", 0);
		
		// Without a URL list nothing is set up, but the timed progress dialog still runs.
		if(mImageUrlList != null){
			mImageIndicatorView.setupLayoutByImageUrlEx(mImageUrlList, R.drawable.default_img_preview);
			mImageIndicatorView.setCurrentItem(curItemIndex);
			mImageIndicatorView.show();
		}
		
		// The dialog is closed after 3 seconds by the handler, no matter how far the images have
		// loaded.
		showProgress();
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	@Override
	public void loadNetData() {
		
	}
	
	/**
	 * Every message closes the progress dialog, whatever its what value.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeProgress();
			super.handleMessage(msg);
		}
	};
}
