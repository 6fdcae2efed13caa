package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;

/**
 * 我要开店: the shop-opening form (shop name, contact name and phone), laid out like
 * GroupVerifyActivity. The server has no endpoint for it, so a complete form is not sent: the user
 * is told to finish the request through the customer service phone shown below the form.
 */
public class SellerVerifyActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEditTextShopName = null;
	private EditText mEditTextYourName = null;
	private EditText mEditTextPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_verify);

		((TextView) findViewById(R.id.common_title)).setText(R.string.seller_verify);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		findViewById(R.id.textViewPhone).setOnClickListener(this);

		mEditTextShopName = (EditText) findViewById(R.id.shop_name);
		mEditTextYourName = (EditText) findViewById(R.id.your_name);
		mEditTextPhone = (EditText) findViewById(R.id.contact);
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			onSubmit();
			break;
		case R.id.textViewPhone: {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:4000000000"));
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Checks shop name, contact name and phone in that order; the first empty one shows a toast
	 * and takes the focus.
	 */
	private void onSubmit() {
		if (TextUtils.isEmpty(mEditTextShopName.getText())) {
			ToastUtils.showShort(mContext, "请输入店铺名称");
			mEditTextShopName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(mEditTextYourName.getText())) {
			ToastUtils.showShort(mContext, "请输入联系人");
			mEditTextYourName.requestFocus();
			return;
		}
		if (TextUtils.isEmpty(mEditTextPhone.getText())) {
			ToastUtils.showShort(mContext, "请输入联系电话");
			mEditTextPhone.requestFocus();
			return;
		}
		ToastUtils.showShort(mContext, "开店申请请拨打客服电话办理");
	}

}
