package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片: takes a photo with the camera or picks one from the gallery, and returns RESULT_OK with
 * the local file path as "filePath". Cancel or back returns RESULT_CANCELED.
 */
public class ChooseImageActivity extends BaseActivity implements View.OnClickListener {

	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

	/**
	 * The camera writes the photo to this file under mBaseSavePath.
	 */
	private String mImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_image);

		((TextView) findViewById(R.id.common_title)).setText(R.string.choose_image);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.take_photo).setOnClickListener(this);
		findViewById(R.id.choose_photo).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo: {
			mImagePath = mBaseSavePath + System.currentTimeMillis() + ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath)));
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			break;
		}
		case R.id.choose_photo: {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			break;
		}
		case R.id.back:
		case R.id.btnCancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * A cancelled camera or gallery leaves this screen open, so another choice can be made.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			returnFilePath(mImagePath);
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				String path = getRealPathFromURI(uri);
				if (Util.isEmptyString(path)) {
					path = copyToFile(uri);
				}
				if (path != null) {
					returnFilePath(path);
				}
			}
			break;
		default:
			break;
		}
	}

	private void returnFilePath(String filePath) {
		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The file behind a gallery Uri, or null when the provider has no file path for it.
	 */
	private String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (column_index >= 0 && cursor.moveToFirst()) {
			path = cursor.getString(column_index);
		}
		cursor.close();
		return path;
	}

	/**
	 * Copies the picked image into a file under mBaseSavePath; null if it cannot be read.
	 */
	private String copyToFile(Uri uri) {
		String path = mBaseSavePath + System.currentTimeMillis() + ".jpg";
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return path;
	}

}
