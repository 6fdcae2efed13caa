/*
 * Shows a product detail screen: a banner of two fixed image URLs in an ImageIndicatorView that is
 * set to cycle on its own, a title, and buttons that open the cart, the seller's shop and the
 * order screen.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.widget.ImageIndicatorView;

import java.util.ArrayList;

public class GoodDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageIndicatorView mIndictorView;
	private ArrayList<String> mBannerUrlList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_detail);
		
		mIndictorView = (ImageIndicatorView) findViewById(R.id.indicate_view);
		
		// The URL list is cleared before being filled, so the banner gets exactly these two
		// images. The drawable passed alongside is the one supplied for them.
		mBannerUrlList.clear();
		mBannerUrlList.add("http://203.0.113.10:801/test/demo/banner/1.jpg");
		mBannerUrlList.add("http://203.0.113.10:801/test/demo/banner/2.jpg");
		mIndictorView.setupLayoutByImageUrl(mBannerUrlList, R.drawable.good_detail_img_default);
		// The broadcast settings (enabled, the count 5, and the interval bounds 2000 and 3000) are
		// all set before loop() and show() start the banner.
		mIndictorView.setBroadcastEnable(true);
		mIndictorView.setBroadCastTimes(5);
		mIndictorView.setBroadcastTimeInterval(2000l, 3000l);
		mIndictorView.loop();
		mIndictorView.show();
		
		((TextView)findViewById(R.id.common_title)).setText(R.string.good_detail);
		
		ImageView right_img = (ImageView) findViewById(R.id.right_img);
		// In the shared header the right-hand icon becomes a cart button that opens
		// ShopCarActivity.
		right_img.setImageResource(R.drawable.button_top_shop);
		right_img.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.enter_into_shop).setOnClickListener(this);
		findViewById(R.id.buy_now).setOnClickListener(this);
		findViewById(R.id.add_into_car).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.right_img:
			startActivity(new Intent(mContext, ShopCarActivity.class));
			break;
		case R.id.enter_into_shop:
			// Opens the shop screen with no extras.
			Intent shopIntent = new Intent();
			shopIntent.setClass(mContext, SellerShopActivity.class);
			startActivity(shopIntent);
			break;
		case R.id.buy_now:
			// Opens the order screen without passing any product data.
			startActivity(new Intent(mContext, OrderGoodActivity.class));
			break;
		default:
			break;
		}
	}

}
