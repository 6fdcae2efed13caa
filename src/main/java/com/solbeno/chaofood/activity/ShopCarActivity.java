/*
 * Shopping cart screen that only sets its layout, its title and the right button's text; it loads
 * nothing from the network.
 */
package com.solbeno.chaofood.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solbeno.chaofood.R;

/**
 * 购物车
 *
 */
public class ShopCarActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_car);
		
		((TextView) findViewById(R.id.common_title)).setText(R.string.my_shop_car);
		((TextView) findViewById(R.id.right)).setText(R.string.edit);
	}
	
	@Override
	public void loadNetData() {
		
	}

}
