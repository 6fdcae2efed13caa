/*
 * Settings screen whose click handler dispatches by view id. Back closes the screen. Clear cache
 * opens a disk cache over the image folder on external storage and deletes it. Feedback and about
 * open their own screens. Check update asks the server for the latest version and hands it to the
 * UpdateManager built in onCreate. Logout wipes the in-memory user and the stored credentials,
 * then restarts at the login screen.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.tencent.android.tpush.XGPushManager;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.UpdateManager;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.DiskLruCache;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Created once in onCreate; the server callback in checkUpdate passes version data to it, so
	 * it must already exist by then.
	 */
	private UpdateManager mUpdateManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		((TextView) findViewById(R.id.common_title)).setText("设置");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.textViewClearCache).setOnClickListener(this);
		findViewById(R.id.textViewFeedback).setOnClickListener(this);
		findViewById(R.id.textViewAboutUs).setOnClickListener(this);
		findViewById(R.id.textViewCheckUpdate).setOnClickListener(this);
		findViewById(R.id.exit_login).setOnClickListener(this);
		
		mUpdateManager = new UpdateManager(this);
		mUpdateManager.setOnUpdateListener(new UpdateManager.OnUpdateListener() {
			
			@Override
			public void onUpdate(boolean isUpdate) {
				
			}
		});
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
		case R.id.textViewClearCache:
            File dir = new File(Environment.getExternalStorageDirectory(), "image"); // 配置缓存文件目录为存储卡的路径
            if (dir.exists()) {
                try {
                    // The cache is opened over the existing folder only so that delete can be
                    // called on it; an IOException is printed and otherwise ignored.
                    DiskLruCache diskLruCache = DiskLruCache.open(dir, 1, 1, 20 * 1024 * 1024);
					diskLruCache.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Shown in every case, even when the folder is missing or the delete threw.
            ToastUtils.showShort(mContext, "缓存清除完毕");
			
			break;
		case R.id.textViewFeedback:
			startActivity(new Intent(mContext, FeedbackActivity.class));
			
			break;
		case R.id.textViewAboutUs:
			startActivity(new Intent(mContext, AboutActivity.class));
			
			break;
		case R.id.textViewCheckUpdate:
			checkUpdate();
			
			break;
		case R.id.exit_login:
			App.mUser.reset();
			XGPushManager.unregisterPush(mContext);
			XmlSaveUtils save = new XmlSaveUtils(mContext);
			// Emptying the saved mobile, password and userId means SplashActivity finds them empty
			// on its next start, so it shows the intro video instead of logging in automatically.
			save.set("mobile", "");
	        save.set("password", "");
	        save.set("userId", "");
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			// NEW_TASK together with CLEAR_TASK drops every activity in the current task, so Back
			// from the login screen cannot return into the logged-in screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.putExtra("back_exit_app", true);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	private void checkUpdate() {
		showProgress();
		VolleyHelper.findLastAppVersion(mContext, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The UpdateManager is called only for a successful response whose content object
				// has both a non-empty downloadUrl and a versionCode. Any other response does
				// nothing here, and network errors go to the shared errorListener.
				if (isSuccess(response)) {
					JSONObject obj = response.optJSONObject("content");
					if (obj != null) {
						String versionCode = obj.optString("versionCode");
						String apkUrl = obj.optString("downloadUrl");
						if (!TextUtils.isEmpty(apkUrl) && !Util.isEmptyString(versionCode)) {
							mUpdateManager.setUpdateParms(apkUrl, versionCode);
							mUpdateManager.checkUpdate(false);
						}
					}
				}
			}
		}, errorListener);
	}

}
