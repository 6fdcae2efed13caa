package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表话题: text and up to three photos picked through ChooseImageActivity. The photos are uploaded
 * first, then the post goes to circle/addCircle ("发布动态") as {createrId, description, picUrl,
 * circleId}: the circle is the "id" extra a circle's detail passes, and none from the circles page.
 * Having no "name", the body is told apart from a new circle's.
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_CHOOSE_IMAGE = 0;
	/**
	 * The add button is hidden while this many photos are attached.
	 */
	private static final int MAX_TOPIC_PHOTO_COUNT = 3;

	private EditText mEditTextContent = null;
	private LinearLayout mLayoutPhoto = null;
	private ImageView mImageViewAdd = null;
	private List<String> mImagePathList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topic);

		((TextView) findViewById(R.id.common_title)).setText(R.string.publish_topic);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.editTextContent);
		mLayoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
		mImageViewAdd = (ImageView) findViewById(R.id.add_img);
		mImageViewAdd.setOnClickListener(this);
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
		case R.id.add_img:
			startActivityForResult(new Intent(this, ChooseImageActivity.class), REQUEST_CODE_CHOOSE_IMAGE);
			break;
		case R.id.right:
			if (TextUtils.isEmpty(mEditTextContent.getText())) {
				ToastUtils.showShort(mContext, "请输入话题内容");
				mEditTextContent.requestFocus();
			} else if (mImagePathList.size() > 0) {
				uploadImages();
			} else {
				publishTopic(null);
			}
			break;
		default:
			break;
		}
	}

	private void uploadImages() {
		showProgress();
		VolleyHelper.uploadFileWithCompress(mContext, mImagePathList, new VolleyHelper.OnFileUploadListener() {
			@Override
			public void onFileUploadSuccess(boolean isSuccess, String url) {
				if (isSuccess) {
					// url lists the uploaded photos comma-separated, e.g. "a.jpg,b.jpg".
					publishTopic(url);
				} else {
					closeProgress();
					ToastUtils.showShort(mContext, "图片上传失败");
				}
			}
		}, errorListener);
	}

	private void publishTopic(String picUrl) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("createrId", App.mUser.memberId);
			obj.put("description", mEditTextContent.getText().toString());
			// Left out when there are no photos.
			obj.putOpt("picUrl", picUrl);
			obj.putOpt("circleId", getIntent().getStringExtra("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showProgress();
		VolleyHelper.addCircle(mContext, obj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					ToastUtils.showShort(mContext, "发表成功");
					finish();
				}
			}
		}, errorListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_CHOOSE_IMAGE && resultCode == RESULT_OK && data != null) {
			String filePath = data.getStringExtra("filePath");
			if (filePath != null) {
				addImage(filePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds a thumbnail before the add button; its delete mark removes the photo again.
	 */
	private void addImage(final String filePath) {
		final View view = LayoutInflater.from(this).inflate(R.layout.comment_image, mLayoutPhoto, false);
		ImageView image = (ImageView) view.findViewById(R.id.imageView1);
		image.setImageBitmap(Util.decodeForView(filePath, image));
		view.findViewById(R.id.imageViewDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLayoutPhoto.removeView(view);
				mImagePathList.remove(filePath);
				mImageViewAdd.setVisibility(View.VISIBLE);
			}
		});
		mLayoutPhoto.addView(view, mLayoutPhoto.getChildCount() - 1);
		mImagePathList.add(filePath);
		if (mImagePathList.size() == MAX_TOPIC_PHOTO_COUNT) {
			mImageViewAdd.setVisibility(View.GONE);
		}
	}

}
