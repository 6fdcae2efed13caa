/*
 * Builds a restaurant review from a star rating, comment text, recommended dish, average spend and
 * up to five photos. Photos come from the camera or the gallery and go through the system crop
 * activity into mBaseSavePath plus imageName. They are then turned upright per their EXIF
 * orientation, shown as removable thumbnails, and their paths are kept in mCommentImagePath.
 * Publishing first uploads any photos and then posts the comment from the upload callback, or
 * posts straight away without photos. A successful post can open sharing to Weibo and WeChat
 * Moments, then returns RESULT_OK. imageName is shared by the dialog, crop and result handlers, so
 * only one photo flow can be in progress at a time.
 */
package com.solbeno.chaofood.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.ImageUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodCommentActivity extends BaseActivity implements View.OnClickListener {

	private RatingBar mRatingBar;
	private TextView mScore;
	private EditText mCommentEdit;
	private EditText mSuggestFoodEdit;
	private EditText mAverFeeEdit;
	private TextView mTextViewCapture;
	private LinearLayout mLayoutPhoto = null;
	private String mRestaurantId;
	/**
	 * The photo row also holds the capture button as its last child, so the button hides when the
	 * row reaches six children.
	 */
	private static final int MAX_COMMENT_PHOTO_COUNT = 5;
	/**
	 * Paths of the photos shown, in the order added; a delete removes its entry, and an upload
	 * happens only when this list is non-empty.
	 */
	private List<String> mCommentImagePath = new ArrayList<String>();
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set on each camera or gallery choice; the camera output, the crop output and addCommentImage
	 * all read this same name.
	 */
	private String imageName;
	private CheckBox mSinaCheck;
	private CheckBox mWeChatCheck;
	/**
	 * First uploaded photo URL; while null, sharing uses the restaurant image instead.
	 */
	private String mShareUrl = null;
	private String mResturantUrl;
	private String mResturantName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRestaurantId = getIntent().getStringExtra("restaurantId");
		mResturantUrl = getIntent().getStringExtra("resturant_img");
		mResturantName = getIntent().getStringExtra("resturant_name");
		Log.e("trace", "mBaseSavePath=" + mBaseSavePath);
		setContentView(R.layout.activity_food_comment);
		mScore = (TextView) findViewById(R.id.score);

		findViewById(R.id.back).setOnClickListener(this);

		TextView right = (TextView) findViewById(R.id.right);
		mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is truncated for display, so 3.5 stars shows 3; publishComment
				// applies the same cast, so the label matches what is sent.
				mScore.setText(((int) rating) + "分");
			}
		});
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.publish);
		right.setOnClickListener(this);
		((TextView) findViewById(R.id.common_title)).setText(R.string.comment_page);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mSuggestFoodEdit = (EditText) findViewById(R.id.suggest_food_edit);
		mAverFeeEdit = (EditText) findViewById(R.id.aver_fee_edit);
		mTextViewCapture = (TextView) findViewById(R.id.upload_bk);
		mTextViewCapture.setOnClickListener(this);
		mLayoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);

		mSinaCheck = (CheckBox) findViewById(R.id.sync_weibo_bk);
		mWeChatCheck = (CheckBox) findViewById(R.id.sync_weixin_bk);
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
		case R.id.right:
			// Comment, recommended dish and average spend are checked in that order, and only the
			// first empty one is reported.
			if (TextUtils.isEmpty(mCommentEdit.getText())) {
				ToastUtils.showShort(this, "请输入您的评价，谢谢");
				mCommentEdit.requestFocus();
			} else {
				String special = mSuggestFoodEdit.getText().toString();
				if (TextUtils.isEmpty(special)) {
					ToastUtils.showShort(mContext, "推荐不能为空");
				} else {
					String price = mAverFeeEdit.getText().toString();
					if (TextUtils.isEmpty(price)) {
						ToastUtils.showShort(mContext, "人均消费不能为空");
					} else {
						// With photos, publishing waits for the upload callback; without photos
						// the comment is posted with no picture.
						if (mCommentImagePath.size() > 0) {
							uploadCommentImages();
						} else {
							publishComment(null);
						}

					}

				}
			}
			break;
		case R.id.upload_bk:
			showPhotoDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog before uploading. On success the callback receives the URLs joined
	 * by commas: for "u1,u2", mShareUrl becomes "u1" and the whole string is sent as the picture
	 * field.
	 */
	private void uploadCommentImages() {
		showProgress();
		VolleyHelper.uploadFileWithCompress(mContext, mCommentImagePath, new VolleyHelper.OnFileUploadListener() {
			@Override
			public void onFileUploadSuccess(boolean isSuccess, String orignUrl) {
				if (isSuccess) {
					String[] urlArray = TextUtils.split(orignUrl, ",");
					mShareUrl = urlArray[0];
					publishComment(orignUrl);
				} else {
					// A refused upload posts nothing: the loading dialog closes and the user is told.
					closeProgress();
					ToastUtils.showShort(mContext, "图片上传失败");
				}
			}
		}, errorListener);
	}

	private void publishComment(final String orignUrl) {
		// The field names of CommentContent become the JSON keys. Gson omits null fields by
		// default, so a comment without photos has no "pic" key.
		CommentContent comment = new CommentContent();
		comment.content = mCommentEdit.getText().toString();
		comment.score = (int) mRatingBar.getRating();
		comment.restaurantId = mRestaurantId;
		comment.memberId = App.mUser.memberId;
		comment.specialFood = mSuggestFoodEdit.getText().toString();
		comment.price = mAverFeeEdit.getText().toString();
		comment.pic = orignUrl;
		Gson gson = new Gson();
		String commentGson = gson.toJson(comment);
		try {
			JSONObject object = new JSONObject(commentGson);
			VolleyHelper.addRestaurantComment(mContext, object, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if (isSuccess(response)) {
						ToastUtils.showShort(mContext, "发表评论成功");
						// The response's "content" value is used as the comment id in the share
						// link.
						String commentId = response.optString("content");
						String imgUrl = mResturantUrl;
						if (mShareUrl != null) {
							imgUrl = mShareUrl;
						}
						String url = "http://203.0.113.10:8087/share/restaurant/shareRestaurantCommentHtm?commentId=" + commentId;
						String content = "我点评了天下潮人客户端的" + mResturantName + "，小伙伴们快来一起围观！";
						// The two checkboxes are independent, so both shares can be started one
						// after the other.
						if (mSinaCheck.isChecked()) {
							AppUtil.showShare(true, SinaWeibo.NAME, false, mContext, "点评", url, imgUrl, content, null);
						}
						if (mWeChatCheck.isChecked()) {
							AppUtil.showShare(true, WechatMoments.NAME, false, mContext, "点评", url, imgUrl, content, null);
						}
						setResult(RESULT_OK);
						finish();
					}
				}
			}, errorListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request body for a comment; Gson serializes it field by field, so renaming a field changes
	 * the key sent.
	 */
	class CommentContent {
		public int score;
		public String content;
		public String restaurantId;
		public String memberId;
		public String specialFood;
		public String price;
		public String pic;
	}

	private void showPhotoDialog() {

		// The custom layout is set on the window after show(), replacing the default alert
		// content.
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alertdialog);
		LinearLayout ll_title = (LinearLayout) window.findViewById(R.id.ll_title);
		ll_title.setVisibility(View.GONE);
		TextView tv_paizhao = (TextView) window.findViewById(R.id.tv_content1);
		tv_paizhao.setText("拍照");
		tv_paizhao.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			public void onClick(View v) {
				// Timestamp name: at 14:25:30.123 on 15 March the pattern gives
				// "0315142530123.png".
				imageName = getNowTime() + ".png";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image into this file instead of returning a
				// thumbnail.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mBaseSavePath, imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				dlg.cancel();
			}
		});
		TextView tv_xiangce = (TextView) window.findViewById(R.id.tv_content2);
		tv_xiangce.setText("相册");
		tv_xiangce.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The gallery path also needs a fresh name, because the crop step writes its
				// output to it.
				imageName = getNowTime() + ".png";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				dlg.cancel();
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private String getNowTime() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO: {
				degree = ImageUtil.readPictureDegree(mBaseSavePath + imageName);
				// The captured file is sent to the crop activity as a 750 px square.
				startPhotoZoom(Uri.fromFile(new File(mBaseSavePath, imageName)), 750);
				break;
			}
			case PHOTO_REQUEST_GALLERY: {
				if (data != null) {
					// The gallery returns a content Uri, which goes straight to cropping.
					startPhotoZoom(data.getData(), 750);
				}
				break;
			}
			// The crop activity has written its output to mBaseSavePath plus imageName.
			case PHOTO_REQUEST_CUT: {
				// 将保存在本地的图片取出并显示在界面上
				addCommentImage(mBaseSavePath + imageName);
				break;
			}
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reads the file-path column from the first row the query returns for the Uri.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private int mDigree;
	int degree = 0;

	/**
	 * Decodes the cropped file. If its EXIF orientation is not 0, it writes a rotated copy under a
	 * new millisecond-named .jpg, so both the thumbnail and the uploaded file are upright. If
	 * saving that copy fails, the photo is not added.
	 */
	private void addCommentImage(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		String path = filePath;
		mDigree = getRotateAngle(filePath);
		if (mDigree != 0) {
			path = mBaseSavePath + System.currentTimeMillis() + ".jpg";
			// checkPhoto may recycle the original bitmap, so show the rotated one
			bitmap = checkPhoto(bitmap);
			try {
				Util.saveBitmap(path, bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.comment_image, mLayoutPhoto, false);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setImageBitmap(bitmap);
		ImageView imageViewDelete = (ImageView) view.findViewById(R.id.imageViewDelete);
		CommentImageInfo info = new CommentImageInfo();
		info.view = view;
		info.imagePath = path;
		imageViewDelete.setTag(info);
		imageViewDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag carries the view and the path, so this removes exactly the tapped
				// thumbnail and the first equal path from the list.
				CommentImageInfo info = (CommentImageInfo) v.getTag();
				mLayoutPhoto.removeView(info.view);
				mCommentImagePath.remove(info.imagePath);
				// Dropping below the limit brings the capture button back.
				if (!mTextViewCapture.isShown()) {
					mTextViewCapture.setVisibility(View.VISIBLE);
				}
			}
		});
		// Inserting before the last child keeps the capture button at the end; with only the
		// button present, the index is 0.
		int index = mLayoutPhoto.getChildCount() - 1;
		mLayoutPhoto.addView(view, index);
		// Adding the fifth photo makes six children, which hides the capture button.
		if (MAX_COMMENT_PHOTO_COUNT + 1 == mLayoutPhoto.getChildCount()) {
			mTextViewCapture.setVisibility(View.GONE);
		}
		mCommentImagePath.add(path);
	}

	class CommentImageInfo {

		View view;
		String imagePath;
	}

	@SuppressLint("SdCardPath")
	private void startPhotoZoom(Uri uri, int size) {
		// Asks for a square 1:1 crop of size pixels, written as a PNG to the same file rather than
		// returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mBaseSavePath, imageName)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * This variant asks for a 340 px square and gets the cropped image back as data in the result
	 * intent, not as a file.
	 */
	private void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// 设置sd卡目录下的图片路径
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 340); // 设置裁剪图片的宽高
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);

	}

	/**
	 * Maps the EXIF orientation to clockwise degrees, e.g. ORIENTATION_ROTATE_90 gives 90. A
	 * missing tag, any other value or an unreadable file gives 0.
	 */
	public int getRotateAngle(String path) {
		int digree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exif != null) {
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.e("trace2", "ori=" + ori);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				digree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				digree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				digree = 270;
				break;
			}
		}
		return digree;
	}

	/**
	 * Rotates by mDigree, so getRotateAngle must have set it first; a 90° turn makes a 3000×4000
	 * image 4000×3000.
	 */
	private Bitmap checkPhoto(Bitmap bitmap) {
		Log.v("", "mDigree = " + mDigree + ", bitmap = " + bitmap);
		Bitmap result = bitmap;
		if (mDigree != 0) {
			Matrix m = new Matrix();
			m.postRotate(mDigree);
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
			Log.v("", "transformed = " + result);
			// The source is recycled only when createBitmap returned a new object, so callers must
			// use the returned bitmap.
			if (bitmap != result) {
				bitmap.recycle();
			}
		}
		return result;
	}
}
