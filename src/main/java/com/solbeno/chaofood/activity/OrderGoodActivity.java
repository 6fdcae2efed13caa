/*
 * Shows an order screen whose consignee name and address lines hold only their fixed labels, with
 * a fixed phone number. No data is loaded. The back button is the only handled click.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;

public class OrderGoodActivity extends BaseActivity implements View.OnClickListener{
	private TextView mName;
	private TextView mAddress;
	private TextView mTel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_good);
		
		TextView title = (TextView) findViewById(R.id.common_title);
		title.setText(R.string.order_good);
		
		findViewById(R.id.back).setOnClickListener(this);
		
		mName = (TextView) findViewById(R.id.name);
		mName.setText("收货人：");
		
		mAddress = (TextView) findViewById(R.id.address);
		mAddress.setText("收货地址：");
		
		mTel = (TextView) findViewById(R.id.tel);
		mTel.setText("13800000000");
	}

	/**
	 * Empty: this screen fetches nothing.
	 */
	@Override
	public void loadNetData() {
		
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

}
