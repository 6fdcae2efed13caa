package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 编辑资料: shows my avatar, login name, mobile, self-introduction and home town, and opens the
 * editor of each; the editors save by themselves, and this screen reloads my data from the server
 * each time it comes back. A new avatar comes from ChooseImageActivity, is uploaded and saved here
 * as headPic.
 */
public class PersonalInfoModifyActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_CODE_MOBILE = 0;
	private static final int REQUEST_CODE_CHOOSE_IMAGE = 1;

	/**
	 * Home town levels as mine/mineData returns them, see PersonFromSettingActivity.
	 */
	private static final String[] REGION_KEYS = new String[] {"regionProvince", "regionCity", "regionCounty", "regionStreet"};

	private CircleImageView mCircleImageView;
	private TextView mTextViewName;
	private TextView mTextViewMobile;
	private TextView mTextViewIntroduce;
	private TextView mTextViewFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info_modify);

		((TextView) findViewById(R.id.common_title)).setText(R.string.personal_info_modify);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.layout_name).setOnClickListener(this);
		findViewById(R.id.layout_mobile).setOnClickListener(this);
		findViewById(R.id.layout_introduce).setOnClickListener(this);
		findViewById(R.id.layout_from).setOnClickListener(this);
		findViewById(R.id.layout_password).setOnClickListener(this);

		mCircleImageView = (CircleImageView) findViewById(R.id.user_icon);
		mTextViewName = (TextView) findViewById(R.id.user_name);
		mTextViewMobile = (TextView) findViewById(R.id.mobile);
		mTextViewIntroduce = (TextView) findViewById(R.id.user_introduce);
		mTextViewFrom = (TextView) findViewById(R.id.person_from);
		showInfo();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	/**
	 * Fills the views from App.mUser.
	 */
	private void showInfo() {
		VolleyHelper.loadImageByNetworkImageView(Util.getImgNetUrl(App.mUser.headPic), mCircleImageView,
				R.drawable.default_user_icon);
		mTextViewName.setText(App.mUser.loginName);
		mTextViewMobile.setText(App.mUser.mobile);
		mTextViewIntroduce.setText(App.mUser.description);
	}

	/**
	 * Reads my data as MyFragment does (mine/mineCircleView, name and description URL-decoded) and
	 * keeps it in App.mUser, which the editors start from; the home town comes from mine/mineData.
	 */
	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getMyInfo(mContext, App.mUser.memberId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					JSONObject object = response.optJSONObject("content");
					App.mUser.headPic = object.optString("headPic");
					try {
						App.mUser.loginName = URLDecoder.decode(object.optString("memberName", ""), "utf-8");
						App.mUser.description = URLDecoder.decode(
								Util.checkNetString(object.optString("description", ""), ""), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					showInfo();
				}
			}
		}, errorListener);
		VolleyHelper.getMineData(mContext, App.mUser.memberId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					JSONObject content = response.optJSONObject("content");
					// e.g. "广东省" + "潮州市" + "湘桥区"; levels not set are skipped.
					StringBuilder from = new StringBuilder();
					for (String key : REGION_KEYS) {
						JSONObject obj = content.optJSONObject(key);
						if (obj != null) {
							from.append(obj.optString("name", ""));
						}
					}
					mTextViewFrom.setText(from.toString());
				}
			}
		}, errorListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.layout_head:
			startActivityForResult(new Intent(this, ChooseImageActivity.class), REQUEST_CODE_CHOOSE_IMAGE);
			break;
		case R.id.layout_name: {
			Intent intent = new Intent(this, EditContentActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
		case R.id.layout_mobile: {
			Intent intent = new Intent(this, EditContentActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, REQUEST_CODE_MOBILE);
			break;
		}
		case R.id.layout_introduce:
			startActivity(new Intent(this, UserIntroduceEditActivity.class));
			break;
		case R.id.layout_from:
			startActivity(new Intent(this, PersonFromSettingActivity.class));
			break;
		case R.id.layout_password:
			startActivity(new Intent(this, PasswordModifyActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * mine/mineCircleView has no mobile, so the saved number is taken from the editor's "content"
	 * (PasswordModifyActivity identifies the account by App.mUser.mobile); the saved login follows
	 * it, as the next start logs in with it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUEST_CODE_MOBILE:
				App.mUser.mobile = data.getStringExtra("content");
				mXmlSaveUtils.set("mobile", App.mUser.mobile);
				mTextViewMobile.setText(App.mUser.mobile);
				break;
			case REQUEST_CODE_CHOOSE_IMAGE:
				String filePath = data.getStringExtra("filePath");
				if (filePath != null) {
					uploadHeadPic(filePath);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the picture, then saves its address as my headPic; App.mUser.headPic follows only
	 * once the server has stored it, so my page shows the new avatar.
	 */
	private void uploadHeadPic(String filePath) {
		showProgress();
		VolleyHelper.uploadFile(mContext, filePath, new VolleyHelper.OnFileUploadListener() {
			@Override
			public void onFileUploadSuccess(boolean bSuccess, final String url) {
				if (!bSuccess) {
					closeProgress();
					ToastUtils.showShort(mContext, "头像上传失败");
					return;
				}
				VolleyHelper.modifyPersonalInfo(mContext, App.mUser.memberId, null, url, null, -1, -1, -1, -1, null, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								if (isSuccess(response)) {
									App.mUser.headPic = url;
									showInfo();
								}
							}
						}, errorListener);
			}
		}, errorListener);
	}

}
