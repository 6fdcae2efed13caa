/*
 * Runs the login screen, where a user signs in either with phone number and password or through
 * WeChat or Facebook authorization via ShareSDK. The password path validates input and calls
 * VolleyHelper.login directly. The third-party path sends the authorized Platform to mHandler as
 * message 0, and the handler then calls VolleyHelper.thirdPartLogin. Both successful responses
 * fill the shared App.mUser and call enterMain. enterMain either sends the user to city selection
 * or posts message 1, which the handler turns into opening MainActivity1.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.Achieve;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.XmlSaveUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mTel;
	private EditText mPassword;
	private Button mLogin;
	/**
	 * All three login paths (password, WeChat, Facebook) stop with a toast unless this agreement
	 * box is checked.
	 */
	private CheckBox mCheckBoxAgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The save field must be set here, because enterMain reads the saved city values through
		// it.
		save = new XmlSaveUtils(mContext);
		((TextView) findViewById(R.id.common_title)).setText(R.string.login);
		findViewById(R.id.back).setOnClickListener(this);
		mTel = (EditText) findViewById(R.id.tel);
		mPassword = (EditText) findViewById(R.id.password);
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);

		mCheckBoxAgress = (CheckBox) findViewById(R.id.agree);

		findViewById(R.id.facebook_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
		findViewById(R.id.regist).setOnClickListener(this);
		findViewById(R.id.forget_password).setOnClickListener(this);

		findViewById(R.id.TextPact).setOnClickListener(this);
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

		case R.id.login:
			// Checks run in a fixed order: empty phone, phone format, empty password, then
			// agreement. The first one that fails shows its toast and returns, so no request is
			// sent.
			final String tel = mTel.getText().toString();
			if (TextUtils.isEmpty(tel)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
				return;
			}
			if (!Util.isMobileNo(tel)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
				return;
			}
			final String password = mPassword.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtils.showShort(mContext, R.string.please_input_password);
				return;
			}
			if (!mCheckBoxAgress.isChecked()) {
				ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
				return;
			}
			showProgress();
			VolleyHelper.login(mContext, tel, password, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// Only a response that isSuccess accepts updates the user; otherwise this
					// listener does nothing more.
					if (isSuccess(response)) {
						ToastUtils.showShort(mContext, R.string.login_success);
						App.mUser.isLogin = true;
						// Copies the server's content object into the global App.mUser, so other
						// screens see the logged-in member.
						JSONObject data = response.optJSONObject("content");
						App.mUser.memberId = data.optString("id");
						App.mUser.loginName = data.optString("loginName");
						App.mUser.mobile = data.optString("mobile");
						App.mUser.headPic = data.optString("headPic");
						// The list is cleared before it is refilled, so achievements from an
						// earlier login do not remain. Entries that are not objects are skipped,
						// and missing fields default to false, "" or -1.
						App.mUser.mAchieveList.clear();
						App.mUser.title = data.optString("title");
						JSONArray array = data.optJSONArray("achieve");
						if (array != null && array.length() > 0) {
							int len = array.length();
							for (int i = 0; i < len; i++) {
								JSONObject level = array.optJSONObject(i);
								if (level != null) {
									Achieve achieve = new Achieve();
									achieve.getYes = level.optBoolean("getYes", false);
									achieve.iconUrl = level.optString("iconUrl", "");
									achieve.iconUrlGrey = level.optString("iconUrlGrey", "");
									achieve.id = level.optInt("id", -1);
									achieve.name = level.optString("name", "");
									achieve.testId = level.optInt("testId", -1);
									App.mUser.mAchieveList.add(achieve);
								}
							}
						}

						// Stores the phone number and password exactly as typed, under the keys
						// "mobile" and "password".
						XmlSaveUtils save = new XmlSaveUtils(mContext);
						save.set("mobile", tel);
						save.set("password", password);
						enterMain();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.i("devuser", "VolleyError:" + error.getMessage());
					// Logs the error, then hands it to the shared errorListener so the handling
					// matches other requests.
					errorListener.onErrorResponse(error);
				}
			});
			break;

		case R.id.regist:
			AppUtil.enterRegist(mActivity);
			break;
		case R.id.forget_password:
			AppUtil.enterFindPassword(mActivity);
			break;
		case R.id.weixin_login:
			if (!mCheckBoxAgress.isChecked()) {
				ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
				return;
			}
			Platform WeChatPlat = ShareSDK.getPlatform("Wechat");// 微信
			WeChatPlat.SSOSetting(true);
			WeChatPlat.authorize();
			// onComplete does no login work itself. It posts the platform to mHandler as what 0
			// with arg2 1, which marks WeChat, so the follow-up request runs on the handler's
			// main-thread looper.
			WeChatPlat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int arg1, Throwable t) {
					ToastUtils.showShort(mContext, "授权登陆失败");
				}

				@Override
				public void onComplete(Platform plat, int arg1, HashMap<String, Object> hash) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg2 = 1;
					msg.obj = plat;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel(Platform plat, int arg1) {
				}
			});
			break;
		case R.id.facebook_login:
			if (!mCheckBoxAgress.isChecked()) {
				ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
				return;
			}
			Platform faceBookPlat = ShareSDK.getPlatform("Facebook"); // 脸书登陆
			faceBookPlat.SSOSetting(true);
			faceBookPlat.authorize();
			faceBookPlat.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int arg1, Throwable t) {
					ToastUtils.showShort(mContext, "授权登陆失败");
				}

				@Override
				public void onComplete(Platform plat, int arg1, HashMap<String, Object> hash) {
					Message msg = new Message();
					msg.what = 0;
					// arg2 2 marks Facebook; the handler treats any type other than 1 as Facebook.
					msg.arg2 = 2;
					msg.obj = plat;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel(Platform arg0, int arg1) {
				}
			});
			break;

		case R.id.TextPact:// 品潮服务协议
			startActivity(new Intent(mContext, AgreementActivity.class));
			break;
		}

	}

	private XmlSaveUtils save;// 保存登陆账号数据
	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper.
	 * what 0 means third-party authorization finished, and what 1 means go to the main screen.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int n = msg.what;
			final Platform plat = (Platform) msg.obj;
			if (n == 0) {
				ToastUtils.showShort(mContext, "授权登陆成功");
				plat.getDb().getToken();
				String userName = plat.getDb().getUserName();
				String userIcon = plat.getDb().getUserIcon();
				int type = msg.arg2;
				String _userID = "";
				// The type picks the platform db key that holds the unique ID: "unionid" for type
				// 1, "_userID" for anything else.
				if (type == 1) {
					_userID = plat.getDb().get("unionid");// 微信唯一ID
				} else {
					_userID = plat.getDb().get("_userID");// 脸书唯一ID
				}

				String loginName = null;
				// The display name is URL-encoded as UTF-8 before it is sent, so "a b" becomes
				// "a+b". If the encoding threw, loginName would stay null.
				try {
					loginName = URLEncoder.encode(userName, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A final copy of the ID is made so the anonymous listener below can save it.
				final String uid = _userID;
				showProgress();
				VolleyHelper.thirdPartLogin(mContext, _userID, loginName, userIcon, type, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (isSuccess(response)) {
							ToastUtils.showShort(mContext, R.string.login_success);
							App.mUser.isLogin = true;
							JSONObject data = response.optJSONObject("content");
							App.mUser.memberId = data.optString("id");
							// Unlike the password path, loginName is URL-decoded here and
							// memberType is also read.
							App.mUser.loginName = URLDecoder.decode(data.optString("loginName"));
							App.mUser.mobile = data.optString("mobile");
							App.mUser.headPic = data.optString("headPic");
							App.mUser.mAchieveList.clear();
							App.mUser.title = data.optString("title");
							App.mUser.memberType = data.optInt("memberType");
							JSONArray array = data.optJSONArray("achieve");
							if (array != null && array.length() > 0) {
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject level = array.optJSONObject(i);
									if (level != null) {
										Achieve achieve = new Achieve();
										achieve.getYes = level.optBoolean("getYes", false);
										achieve.iconUrl = level.optString("iconUrl", "");
										achieve.iconUrlGrey = level.optString("iconUrlGrey", "");
										achieve.id = level.optInt("id", -1);
										achieve.name = level.optString("name", "");
										achieve.testId = level.optInt("testId", -1);
										App.mUser.mAchieveList.add(achieve);
									}
								}
							}
							// A third-party login stores only the platform user ID, under
							// "userId", and no phone or password.
							XmlSaveUtils save = new XmlSaveUtils(mContext);
							save.set("userId", uid);
							enterMain();
						}
					}
				}, errorListener);

			} else if (n == 1) {
				// Message 1 comes from enterMain's delayed send. NEW_TASK with CLEAR_TASK empties
				// the back stack, so Back does not return to login.
				Intent intent = new Intent();
				intent.setClass(mContext, MainActivity1.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued third-party message (what 0) so it is not handled after the activity is
		// gone.
		mHandler.removeMessages(0);
	}

	/**
	 * Runs after either login succeeds. It restores the saved and GPS city from preferences, then
	 * routes to city selection or to the main screen.
	 */
	private void enterMain() {
		App.mUser.cityName = save.getShare().getString("cityName", null);
		App.mUser.cityId = save.getShare().getString("cityId", null);
		App.mUser.gpsCityName = save.getShare().getString("gpscityName", null);
		// isLocationCity is true only when the GPS city name is non-null and equal to the chosen
		// city name. For example, "A" and "A" gives true, while a null GPS name gives false.
		if (App.mUser.gpsCityName != null && App.mUser.gpsCityName.equals(App.mUser.cityName)) {
			App.mUser.isLocationCity = true;
		} else {
			App.mUser.isLocationCity = false;
		}
		// With no saved city, the user goes to CitySelectActivity with the task cleared instead of
		// the main screen.
		if (TextUtils.isEmpty(App.mUser.cityName)) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClass(mContext, CitySelectActivity.class);
			startActivity(intent);
			finish();
		} else {
			// The position is sent only when both coordinates exceed 3 and a current location city
			// id exists. The null listeners mean the outcome is not handled.
			if (App.mUser.latitude > 3 && App.mUser.longtitude > 3 && App.mCurLocationCityId != null) {
				VolleyHelper.updatePosition(mContext, App.mUser.memberId, App.mUser.longtitude,
						App.mUser.latitude, App.mCurLocationCityId, null, null);
			}

			// The main screen opens 2000 ms later, when the handler receives message 1.
			mHandler.sendEmptyMessageDelayed(1, 2000);
		}
	}

}
