/*
 * Drives the registration screen. For a normal sign-up, onClick checks the phone number, name,
 * both passwords, the verification code and the agreement checkbox in that order, shows a toast
 * for the first check that fails, then calls VolleyHelper.regist and, if that succeeds, logs in
 * with the same mobile and password. One Handler has two jobs: message 0 runs a countdown on the
 * verification-code button, and message 1 brings a ShareSDK Platform from a Wechat or Facebook
 * authorization callback back to the handler, which sends the third-party login. Both login paths
 * fill the shared App.mUser, save values through XmlSaveUtils, and open the next screen with the
 * task cleared.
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
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.Achieve;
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
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	// 验证码
	private TextView mValidateCode;
	// 确认
	private Button mConfirmBtn;

	// 手机号码
	private EditText mTel;
	// 用户名
	private EditText mLoginName;
	// 密码1
	private EditText mPassword1;
	// 密码2
	private EditText mPassword2;
	// 验证码
	private EditText mVericode;

	/**
	 * Agreement checkbox; the regist, Wechat and Facebook paths each proceed only while it is
	 * checked.
	 */
	private CheckBox mCheckBoxAgress;

	/**
	 * Seconds left on the verification-code countdown. It is set to 60 when a code is requested
	 * and lowered by mHandler on each tick; at 0 the button is enabled again.
	 */
	private int mTimeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);

		mValidateCode = (TextView) findViewById(R.id.validateCode);
		mValidateCode.setOnClickListener(this);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.TextPact).setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.common_title);
		titleTextView.setText(R.string.regist);
		mConfirmBtn = (Button) findViewById(R.id.confirm);
		mConfirmBtn.setOnClickListener(this);

		mTel = (EditText) findViewById(R.id.tel);
		mLoginName = (EditText) findViewById(R.id.username);
		mPassword1 = (EditText) findViewById(R.id.password);
		mPassword2 = (EditText) findViewById(R.id.password_again);
		mVericode = (EditText) findViewById(R.id.veri);
		mCheckBoxAgress = (CheckBox) findViewById(R.id.agree);

		findViewById(R.id.facebook_login).setOnClickListener(this);
		findViewById(R.id.weixin_login).setOnClickListener(this);
	}

	@Override
	public void loadNetData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending countdown ticks and third-party login messages so the handler does not
		// update views after the activity is gone.
		mHandler.removeMessages(0);
		mHandler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.validateCode:
			final String mobile1 = mTel.getText().toString();
			if (TextUtils.isEmpty(mobile1)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
			} else if (!Util.isMobileNo(mobile1)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
			} else {
				Log.i("wanglei", "1");
				// The type argument 1 is passed through unchanged. If the response is not a
				// success, the countdown is stopped and the button restored at once; on success
				// the countdown keeps running.
				VolleyHelper.sendVerifyCode(mContext, mobile1, 1,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jo) {
								if (isSuccess(jo)) {
									Log.i("wanglei", "2");
								} else {
									Log.i("wanglei", "3");
									mHandler.removeMessages(0);
									mValidateCode
											.setText(R.string.validate_code);
									mValidateCode
											.setBackgroundResource(R.drawable.border_chao_fill_padding);
									mValidateCode.setClickable(true);
								}
							}
						}, errorListener);

				// The button is disabled and the countdown started as soon as the request is
				// queued, without waiting for the reply, so further taps cannot send another
				// request meanwhile.
				mValidateCode.setBackgroundResource(R.drawable.border_grey_fill);
				mValidateCode.setClickable(false);
				mTimeCount = 60;
				// Example: with mTimeCount 60, the first message shows "(60)秒" and leaves 59; one
				// tick follows each second, and after 60 ticks the count reaches 0, so the next
				// message restores the button about 60 seconds after the tap.
				mHandler.sendEmptyMessage(0);
				Log.i("wanglei", "4");
			}
			break;
		case R.id.confirm:
			final String mobile = mTel.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				ToastUtils.showShort(mContext, R.string.please_input_mobile);
			} else if (!Util.isMobileNo(mobile)) {
				ToastUtils.showShort(mContext, R.string.invalid_mobile);
			} else {
				String loginName = null;
				// The name is URL-encoded before it is checked and sent. If encoding throws,
				// loginName stays null, TextUtils.isEmpty treats null as empty, and the "please
				// input name" toast is shown.
				try {
					loginName = URLEncoder.encode(mLoginName.getText()
							.toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(loginName)) {
					ToastUtils.showShort(mContext, R.string.please_input_name);
				} else {
					final String password = mPassword1.getText().toString();
					if (TextUtils.isEmpty(password)) {
						ToastUtils.showShort(mContext,
								R.string.please_input_password);
					} else {
						String password2 = mPassword2.getText().toString();
						if (TextUtils.isEmpty(password2)) {
							ToastUtils.showShort(mContext,
									R.string.please_input_password);
						} else if (!password.equals(password2)) {
							ToastUtils.showShort(mContext,
									R.string.please_input_right_password);
						} else {
							String verifyCode = mVericode.getText().toString();
							if (TextUtils.isEmpty(verifyCode)) {
								ToastUtils.showShort(mContext,
										R.string.please_input_vericode);
							} else if (!mCheckBoxAgress.isChecked()) {
								// Agreement prompt given as a literal string rather than a string
								// resource; the two third-party branches use the same text.
								ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
							} else {
								showProgress();
								VolleyHelper.regist(mContext, mobile,
										loginName, password, verifyCode,
										new Response.Listener<JSONObject>() {
											@Override
											public void onResponse(
													JSONObject jo) {
												if (isSuccess(jo)) {
													ToastUtils
															.showShort(
																	mContext,
																	R.string.regist_success);
													// Login uses the raw mobile and password, not the
													// encoded name, so the account just created is
													// signed in at once.
													login(mobile, password);
												}
											}
										}, errorListener);
							}
						}
					}
				}
			}
			break;
		case R.id.weixin_login: {
			// Authorization starts only while the agreement is checked; otherwise only the
			// agreement toast is shown.
			if (mCheckBoxAgress.isChecked()) {

				Platform WeChatPlat = ShareSDK.getPlatform("Wechat");
				WeChatPlat.SSOSetting(true);
				WeChatPlat.authorize();
				PlatformActionListener WeChatListener = new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						ToastUtils.showShort(mContext, "授权登陆失败");
					}
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

						// The result is passed to mHandler as message 1 with arg2 = 1, which marks
						// Wechat. For this value the handler reads "unionid" as the user id and
						// sends 1 as the platform type.
						Message msg = new Message();
						msg.what = 1;
						msg.arg2 = 1;
						msg.obj = platform;
						mHandler.sendMessage(msg);
					}
					@Override
					public void onCancel(Platform platform, int i) {
					}
				};
				WeChatPlat.setPlatformActionListener(WeChatListener);

			} else {
				ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
			}
		}
			break;
		case R.id.facebook_login: {
			if (mCheckBoxAgress.isChecked()) {
				Platform faceBookPlat = ShareSDK.getPlatform("Facebook");
				faceBookPlat.SSOSetting(true);
				faceBookPlat.authorize();
				PlatformActionListener FaceBookListener = new PlatformActionListener() {
					@Override
					public void onError(Platform platform, int i, Throwable throwable) {
						ToastUtils.showShort(mContext, "授权登陆失败");
					}
					@Override
					public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
						Message msg = new Message();
						msg.what = 1;
						// arg2 = 2 marks Facebook. For this value the handler takes getUserId() as
						// the id and sends 2 as the platform type.
						msg.arg2 = 2;
						msg.obj = platform;
						mHandler.sendMessage(msg);
					}
					@Override
					public void onCancel(Platform platform, int i) {
					}
				};
				faceBookPlat.setPlatformActionListener(FaceBookListener);


			} else {
				ToastUtils.showShort(mContext, "请勾选《品潮服务协议》");
			}
		}
		break;
		case R.id.TextPact:
			startActivity(new Intent(mContext, AgreementActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The field is set when the activity is constructed, so the handler is bound to the looper of
	 * the thread that builds the activity, and the view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Countdown tick. Each message with a positive count updates the label and schedules
			// the next tick one second later; at zero no new tick is queued and the chain ends.
			if (msg.what == 0) {
				if (mTimeCount > 0) {
					mValidateCode.setText("(" + mTimeCount + ")秒");
					mTimeCount--;
					mHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					mValidateCode.setText(R.string.validate_code);
					mValidateCode
							.setBackgroundResource(R.drawable.border_chao_fill_padding);
					mValidateCode.setClickable(true);
				}
			} else if (msg.what == 1) {
				// Only the third-party callbacks send what == 1, and each puts its Platform in
				// msg.obj.
				Platform  platform = (Platform) msg.obj;
				ToastUtils.showShort(mContext, "授权登陆成功");
				platform.getDb().getToken();
				String userIcon = platform.getDb().getUserIcon();
				String userName = platform.getDb().getUserName();
				String userId;
				// arg2 selects where the id comes from: 1 reads the "unionid" field from the
				// platform database, any other value uses getUserId().
				if (msg.arg2 == 1) {
					userId =  platform.getDb().get("unionid");
				} else {
					userId =  platform.getDb().getUserId();
				}
				Log.e("minrui", "userId" + userId);
				Log.e("minrui", "userName" + userName);
				Log.e("minrui", "userIcon" + userIcon);
				showProgress();
				VolleyHelper.thirdPartLogin(mContext, userId, userName, userIcon, msg.arg2, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						if (isSuccess(jo)) {
							ToastUtils.showShort(mContext, R.string.login_success);
							// The response is copied into App.mUser. memberType is set here but
							// not in login(), so a password login leaves it unchanged.
							App.mUser.isLogin = true;
							JSONObject content = jo.optJSONObject("content");
							App.mUser.memberId = content.optString("id");
							try {
								App.mUser.loginName = URLDecoder.decode(content.optString("loginName"), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							App.mUser.mobile = content.optString("mobile");
							App.mUser.headPic = content.optString("headPic");
							App.mUser.memberType = content.optInt("memberType");
							// The list is cleared before it is refilled, so achievements from an
							// earlier login do not remain beside the new ones.
							App.mUser.mAchieveList.clear();
							App.mUser.title = content.optString("title");
							JSONArray achieves = content.optJSONArray("achieve");
							// Array entries that are not JSON objects are skipped. Missing fields
							// take the defaults false, "" and -1.
							if ((achieves != null) && (achieves.length() > 0)) {
								int size = achieves.length();
								for (int i = 0; i < size; ++i) {
									JSONObject obj = achieves.optJSONObject(i);
									if (obj != null) {
										Achieve achieve = new Achieve();
										achieve.getYes = obj.optBoolean("getYes", false);
										achieve.iconUrl = obj.optString("iconUrl", "");
										achieve.iconUrlGrey = obj.optString("iconUrlGrey", "");
										achieve.id = obj.optInt("id", -1);
										achieve.name = obj.optString("name", "");
										achieve.testId = obj.optInt("testId", -1);
										App.mUser.mAchieveList.add(achieve);
									}
								}
							}
							XmlSaveUtils xmlSaveUtils = new XmlSaveUtils(mContext);
							// The third-party id is saved under "userId"; enterMain then picks the
							// next screen.
							xmlSaveUtils.set("userId", userId);
							enterMain();
						}
					}
				}, errorListener);
			}
		};
	};

	/**
	 * Reads the saved city name and id into App.mUser. With no saved city name it opens
	 * CitySelectActivity, otherwise MainActivity1. FLAG_ACTIVITY_CLEAR_TASK with
	 * FLAG_ACTIVITY_NEW_TASK removes the existing back stack, and finish() closes this screen too.
	 */
	private void enterMain() {
		XmlSaveUtils xmlSaveUtils = new XmlSaveUtils(mContext);
		App.mUser.cityName = xmlSaveUtils.getShare().getString("cityName",
				null);
		App.mUser.cityId = xmlSaveUtils.getShare()
				.getString("cityId", null);
		if (TextUtils.isEmpty(App.mUser.cityName)) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(mContext, CitySelectActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, MainActivity1.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Called only after a successful registration. It fills App.mUser from the login response the
	 * same way the third-party path does, except for memberType.
	 */
	private void login(final String mobile, final String password) {
		showProgress();
		VolleyHelper.login(mContext, mobile, password,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						if (isSuccess(jo)) {
							ToastUtils.showShort(mContext,
									R.string.login_success);
							App.mUser.isLogin = true;
							JSONObject content = jo.optJSONObject("content");
							App.mUser.memberId = content.optString("id");
							try {
								App.mUser.loginName = URLDecoder.decode(
										content.optString("loginName"), "utf-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							App.mUser.mobile = content.optString("mobile");
							App.mUser.headPic = content.optString("headPic");
							App.mUser.mAchieveList.clear();
							App.mUser.title = content.optString("title");
							JSONArray achieves = content
									.optJSONArray("achieve");
							if ((achieves != null) && (achieves.length() > 0)) {
								int size = achieves.length();
								for (int i = 0; i < size; ++i) {
									JSONObject obj = achieves.optJSONObject(i);
									if (obj != null) {
										Achieve achieve = new Achieve();
										achieve.getYes = obj.optBoolean(
												"getYes", false);
										achieve.iconUrl = obj.optString(
												"iconUrl", "");
										achieve.iconUrlGrey = obj.optString(
												"iconUrlGrey", "");
										achieve.id = obj.optInt("id", -1);
										achieve.name = obj.optString("name", "");
										achieve.testId = obj
												.optInt("testId", -1);
										App.mUser.mAchieveList.add(achieve);
									}
								}
							}
							XmlSaveUtils xmlSaveUtils = new XmlSaveUtils(
									mContext);
							// Saves the mobile and password under the "mobile" and "password" keys
							// through XmlSaveUtils.
							xmlSaveUtils.set("mobile", mobile);
							xmlSaveUtils.set("password", password);
							// Unlike enterMain, this path always opens city selection and does not
							// check for a saved city.
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
									| Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setClass(mContext, CitySelectActivity.class);
							startActivity(intent);
						}
					}
				}, errorListener);
	}
}
