/*
 * Shared base for the app's screens. onCreate builds an application context, an XML settings
 * helper, a save folder on storage and a loading dialog, and registers a database listener that
 * calls updateMessageDot on every added notification or message. Subclasses call loadData, which
 * runs loadNetData from IDataLoad when App.mHasNetwork is set and loadLocalData otherwise. They
 * wrap requests in showProgress, and pass JSON replies to isSuccess, which closes the dialog and
 * toasts the server's msg on failure. onDestroy closes the dialog, drops the listener if it is
 * still this screen's own, and asks RequestManager to cancel requests for this activity.
 */
package com.solbeno.chaofood.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.DatabaseHelper;
import com.solbeno.chaofood.interfaces.IDataLoad;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.RequestManager;
import com.solbeno.chaofood.widget.LoadingDialog;

import java.io.File;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements IDataLoad {

	public static final String tag = "tags";

	/**
	 * Cleared in onDestroy; closeProgress checks it so the dialog of a destroyed screen is never
	 * dismissed.
	 */
	private boolean mIsActivityAlive = true;

	/**
	 * The application context set in onCreate; mActivity holds the screen itself and is set to
	 * null in onDestroy.
	 */
	protected Context mContext;

	protected BaseActivity mActivity;

	protected String mBaseSavePath;

	protected XmlSaveUtils mXmlSaveUtils;

	private LoadingDialog loadingDialog;

	protected DatabaseHelper mInstance;
	/**
	 * Kept so onRestart can register the same object again and onDestroy can compare against it.
	 */
	private DatabaseHelper.OnDataAddListener mDotListener;

	private GestureDetector mGestureDetector;
	private Dialog mDialog;

	/**
	 * Hook run on each database addition through mDotListener; empty here, overridden by screens
	 * that show an unread marker.
	 */
	protected void updateMessageDot() {

	}

	/**
	 * Closes the loading dialog, then toasts a text chosen by error type. NoConnectionError must
	 * be tested before NetworkError because in Volley it is a subclass of it; swapping the two
	 * would hide the no-connection text.
	 */
	protected Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError err) {
			closeProgress();
			if (err instanceof TimeoutError) {
				ToastUtils.showShort(mContext, R.string.error_timeout);
			} else if (err instanceof AuthFailureError) {
				ToastUtils.showShort(mContext, R.string.error_auth_failure);
			} else if (err instanceof ServerError) {
				ToastUtils.showShort(mContext, R.string.error_server);
			} else if (err instanceof NoConnectionError) {
				ToastUtils.showShort(mContext, R.string.error_no_connection);
			} else if (err instanceof NetworkError) {
				ToastUtils.showShort(mContext, R.string.error_network);
			} else {
				// Any other type falls back to the error's own message text.
				ToastUtils.showShort(mContext, err.getMessage());
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this.getApplicationContext();
		mActivity = this;
		mXmlSaveUtils = new XmlSaveUtils(mContext);
		// Gives <base path>/chaofood/ with a trailing slash, so file names can be appended
		// directly; mkdirs also creates any missing parent folders.
		mBaseSavePath = AppUtil.getBaseSavePath(mContext) + "/" + "chaofood" + "/";
		File dirFile = new File(mBaseSavePath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		loadingDialog = new LoadingDialog(this, R.style.AlertDialog);
		mInstance = DatabaseHelper.getInstance(mContext);
		// mDotListener is assigned in the same expression so later re-registration and the
		// comparison in onDestroy use this exact object; both callbacks ignore the row data and
		// only refresh the dot.
		mInstance.setOnMessageDataAddListener(mDotListener = new DatabaseHelper.OnDataAddListener() {

			@Override
			public void onDatabaseNotificationAddListener(int type, String id,
					String picUrl, String name, String content, String date,
					int hasRead) {
				updateMessageDot();
			}

			@Override
			public void onDatabaseMessageAddListener(String conversationId, String date,
					String message, String url, String name, String sendId,
					String receiveId, int hasRead) {
				updateMessageDot();

			}
		});
	}

	/**
	 * The source is chosen on each call from the global network flag; a screen that needs no
	 * offline view can leave loadLocalData empty.
	 */
	protected void loadData() {
		if (App.mHasNetwork) {
			loadNetData();
		} else {
			loadLocalData();
		}
	}

	protected void loadLocalData() {

	}

	/**
	 * Closes the loading dialog first, then returns true only when "success" is true; a missing
	 * field counts as false. On failure a non-empty "msg" is toasted, so
	 * {"success":false,"msg":""} returns false with no toast.
	 */
	protected boolean isSuccess(JSONObject response) {
		boolean b = false;
		closeProgress();
		Log.e("minrui", "arg0=" + response.toString());
		if (response.optBoolean("success", false)) {
			b = true;
		} else {
			String msg = response.optString("msg", null);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(mContext, msg);
			}
		}
		return b;
	}

	/**
	 * Same check as isSuccess(JSONObject), but when isCloseProgress is false the loading dialog
	 * stays open for the caller.
	 */
	protected boolean isSuccess(JSONObject response, boolean isCloseProgress) {
		boolean b = false;
		if (isCloseProgress) {
			closeProgress();
		}
		Log.e("minrui", "arg0=" + response.toString());
		if (response.optBoolean("success", false)) {
			b = true;
		} else {
			String msg = response.optString("msg", null);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(mContext, msg);
			}
		}
		return b;
	}

	/**
	 * Back on this screen, its listener again gets the database's additions (the message dot).
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mInstance.setOnMessageDataAddListener(mDotListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeProgress();
		loadingDialog = null;
		closeDialog();
		// The helper holds one listener: only this screen's own is cleared, not one a screen
		// shown since has set.
		if (mInstance.getOnMessageDataAddListener() == mDotListener) {
			mInstance.setOnMessageDataAddListener(null);
		}
		mIsActivityAlive = false;
		mActivity = null;
		RequestManager.cancelAll(this);
	}

	private void closeDialog() {
		if (mDialog != null && mActivity != null) {
			mDialog.dismiss();
		}
	}

	public void showProgress() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
	}

	public void closeProgress() {
		if (mIsActivityAlive && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public boolean isProgressShow() {
		if (loadingDialog == null) {
			return false;
		} else {
			return loadingDialog.isShowing();
		}
	}

}
