/*
 * Collects a group's verification request: four text fields plus two images picked through
 * ChooseImageActivity. Picked images come back in onActivityResult, which shows a preview and
 * keeps the file path. The submit button runs onSubmit, which checks the required inputs in a
 * fixed order and sends the data as JSON through VolleyHelper.circleAuditAdd. The phone label
 * opens the dialer with a fixed number.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupVerifyActivity extends BaseActivity implements
        View.OnClickListener {

	/**
	 * The request code tells onActivityResult which image slot a returned file belongs to.
	 */
	private static final int REQUEST_CODE_CHOOSE_PERSONAL_IMAGE = 0;
	private static final int REQUEST_CODE_CHOOSE_CLUB_IMAGE = 1;

    private ImageView mImageViewPersonalImage = null;
    private ImageView mImageViewClubImage = null;

    /**
     * Stay null until a picked image comes back. onSubmit refuses to send while either is null.
     */
    private String mPersonalImagePath = null;
    private String mGroupImagePath = null;

    private EditText mEditTextGroupName = null;
    private EditText mEditTextDuty = null;
    private EditText mEditTextYourName = null;
    private EditText mEditTextPhone = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_group_verify);

        ((TextView) findViewById(R.id.common_title)).setText(R.string.group_business_veri);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.textViewPhone).setOnClickListener(this);

        mImageViewPersonalImage = (ImageView) findViewById(R.id.personal_verify_bk);
        mImageViewPersonalImage.setOnClickListener(this);

        mImageViewClubImage = (ImageView) findViewById(R.id.veriy_layout_bk);
        mImageViewClubImage.setOnClickListener(this);

        mEditTextGroupName = (EditText) findViewById(R.id.group_name);
        // The duty field is bound to the view with id group_id and is the only field onSubmit does
        // not require.
        mEditTextDuty = (EditText) findViewById(R.id.group_id);
        mEditTextYourName = (EditText) findViewById(R.id.your_name);
        mEditTextPhone = (EditText) findViewById(R.id.contact);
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

            case R.id.personal_verify_bk:
            	{
	            	// Each case has its own braces so each can declare its own local intent
	            	// variable.
	            	Intent intent = new Intent(this, ChooseImageActivity.class);
	            	startActivityForResult(intent, REQUEST_CODE_CHOOSE_PERSONAL_IMAGE);
            	}
            	break;

            case R.id.veriy_layout_bk:
            	{
	                Intent intent = new Intent(this, ChooseImageActivity.class);
	                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CLUB_IMAGE);
            	}
                break;

            case R.id.submit:
                onSubmit();
                break;

            case R.id.textViewPhone:
            	{
	                // ACTION_DIAL opens the dialer with the number filled in. It does not place
	                // the call.
	                Intent intent = new Intent(Intent.ACTION_DIAL);
	                intent.setData(Uri.parse("tel:4000000000"));
	                startActivity(intent);
            	}
                break;

            default:
                break;
        }
    }

    private void onSubmit() {

        // Checks run in this order: group name, your name, phone, personal image, group image. The
        // first failure shows a toast, focuses the field if it is a text field, and returns.
        // TextUtils.isEmpty only rejects zero length, so text of only spaces passes.
        String groupName = mEditTextGroupName.getText().toString();
        if (TextUtils.isEmpty(mEditTextGroupName.getText().toString())) {
        	ToastUtils.showShort(mContext, "请输入社团\\商会名称");
        	mEditTextGroupName.requestFocus();
        	return;
        }

        String yourName = mEditTextYourName.getText().toString();
        if (TextUtils.isEmpty(mEditTextYourName.getText().toString())) {
        	ToastUtils.showShort(mContext, "请输入您的姓名");
        	mEditTextYourName.requestFocus();
        	return;
        }

        String phone = mEditTextPhone.getText().toString();
        if (TextUtils.isEmpty(mEditTextPhone.getText().toString())) {
        	ToastUtils.showShort(mContext, "请输入联系方式");
        	mEditTextPhone.requestFocus();
        	return;
        }

        if (mPersonalImagePath == null) {
        	ToastUtils.showShort(mContext, "请进行个人身份验证");
        	return;
        }

        if (mGroupImagePath == null) {
        	ToastUtils.showShort(mContext, "请进行社团\\商会资质验证");
        	return;
        }

        // Not validated, so an empty string is sent when the field is left blank.
        String duty = mEditTextDuty.getText().toString();

        JSONObject content = new JSONObject();
        try {
			content.putOpt("name", groupName);
			content.putOpt("duties", duty);
			content.putOpt("personName", yourName);
			content.putOpt("phone", phone);
			// The image values sent are the local file paths returned by the picker.
			content.putOpt("personAuthent", mPersonalImagePath);
			content.putOpt("collegeAuthent", mGroupImagePath);
			// The request is sent inside the try block, so a JSONException while building the
			// object means nothing is sent. On success a toast is shown and the screen stays open.
			VolleyHelper.circleAuditAdd(mContext,content,new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					if (isSuccess(response)) {
						ToastUtils.showShort(mContext, "提交社团\\商会资质验证成功");
					}
				}
				
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// The shared listener tells the user the request failed.
					errorListener.onErrorResponse(error);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled pick or a result without data returns early, which also skips the super call
    	// at the end.
    	if ((resultCode != RESULT_OK) || (data == null)) {
    		return;
    	}

   		String filePath;

    	switch (requestCode) {
    	case REQUEST_CODE_CHOOSE_PERSONAL_IMAGE:
    		// A null "filePath" extra leaves the earlier preview and path for that slot unchanged.
    		filePath = data.getStringExtra("filePath");
    		if (filePath != null) {
                // The bitmap from Util.decodeForView for this view is shown as the preview. The
                // path is stored only after that, for onSubmit to send.
                Bitmap bitmap = Util.decodeForView(filePath, mImageViewPersonalImage);
                mImageViewPersonalImage.setImageBitmap(bitmap);
    		    mPersonalImagePath = filePath;
    		}
    		break;

    	case REQUEST_CODE_CHOOSE_CLUB_IMAGE:
    		filePath = data.getStringExtra("filePath");
    		if (filePath != null) {
                Bitmap bitmap = Util.decodeForView(filePath, mImageViewClubImage);
                mImageViewClubImage.setImageBitmap(bitmap);
    		    mGroupImagePath = filePath;
    		}
    		break;

    	default:
    		break;
    	}

    	super.onActivityResult(requestCode, resultCode, data);
    }

}
