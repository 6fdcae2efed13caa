/*
 * Base for the data-loading fragments. onCreateView caches the host BaseActivity and the
 * application context, so subclasses must call it before using either. loadData sends work to
 * loadNetData or loadLocalData depending on App.mHasNetwork. isSuccess and errorListener both
 * close the host's progress indicator and toast a server message or a Volley error. Subclasses can
 * also receive a RefreshLocationListener to call before reloading.
 */
package com.solbeno.chaofood.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.BaseActivity;
import com.solbeno.chaofood.interfaces.IDataLoad;
import com.solbeno.chaofood.utils.ToastUtils;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements IDataLoad {
	/**
	 * The host cast to BaseActivity; it is used to show and close the progress indicator.
	 */
	protected BaseActivity mActivity;
	/**
	 * The application context, not the activity; subclasses use it for toasts, inflation and
	 * requests.
	 */
	protected Context mContext;
	/**
	 * Optional and null until setRefreshLocationListener is called, so callers must check it.
	 */
	protected RefreshLocationListener mRefreshLocationListener;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Throws ClassCastException if the host activity is not a BaseActivity.
		mActivity = (BaseActivity) this.getActivity();
		mContext = getActivity().getApplicationContext();
		// Fragment's default returns null, so subclasses build and return their own view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Picks the source from the app-wide network flag at call time.
	 */
	protected void loadData() {
			if (App.mHasNetwork) {
				loadNetData();
			} else {
				loadLocalData();
			}
	}
	

	/********************************
	 * Description: 请求本地数据，子类按需覆写此方法
	 * ********************************/
	protected void loadLocalData() {

	}

	protected void showProgress() {
		if (mActivity != null) {
			mActivity.showProgress();
		}
	}

	/**
	 * Package-private, so subclasses can wrap it with their own error listener and call it last.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError e) {
			// Progress is closed before any toast; mActivity must already be set by onCreateView.
			mActivity.closeProgress();

			if (e instanceof TimeoutError) {
				ToastUtils.showShort(mContext, R.string.error_timeout);
			} else if (e instanceof AuthFailureError) {
				ToastUtils.showShort(mContext, R.string.error_auth_failure);
			} else if (e instanceof ServerError) {
				ToastUtils.showShort(mContext, R.string.error_server);
			} else if (e instanceof NoConnectionError) {
				// NoConnectionError is a subclass of NetworkError, so it is checked first
				ToastUtils.showShort(mContext, R.string.error_no_connection);
			} else if (e instanceof NetworkError) {
				ToastUtils.showShort(mContext, R.string.error_network);
			} else {// ParseError and other errors
				ToastUtils.showShort(mContext, e.getMessage());
			}
		}
	};

	/**
	 * Logs the whole response, closes progress and reads "success", which defaults to false.
	 * {"success":false,"msg":"x"} toasts x and returns false, while {} returns false with no
	 * toast.
	 */
	protected boolean isSuccess(JSONObject json) {
		Log.e("BaseFragment", "arg0=" + json.toString());
		mActivity.closeProgress();
		boolean result = json.optBoolean("success", false);
		if (!result) {
			// The null fallback means a missing msg gives no toast.
			String msg = json.optString("msg", null);
			if (!TextUtils.isEmpty(msg)) {
				ToastUtils.showShort(mContext, msg);
			}
		}
		return result;

	}

	@Override
	public void onDestroyView() {
		mHandler.removeMessages(0);
		// Progress is closed only while the fragment is still attached to an activity.
		if (this.getActivity() != null) {
			mActivity.closeProgress();
		}
		super.onDestroyView();
	}

	/**
	 * Closes the host's progress on any message; onDestroyView drops its pending messages with
	 * what 0.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mActivity.closeProgress();
			super.handleMessage(msg);
		}
	};
	
	public void setRefreshLocationListener(RefreshLocationListener listener) {
		this.mRefreshLocationListener = listener;
	}
	
	/**
	 * Hook that subclasses call on pull-down, before they reload.
	 */
	public interface RefreshLocationListener{
		void refreshLocation();
	}
}
