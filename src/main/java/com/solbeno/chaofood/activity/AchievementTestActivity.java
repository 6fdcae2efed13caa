/*
 * Runs one achievement quiz. The test id and optional icon URL come from the launching intent.
 * loadNetData fetches the test through VolleyHelper.getTestDetail, parseNetworkData turns the
 * response into TestDetail, Question and Option objects, and updateUI shows the title, the tip and
 * the first question. Each tap on an answer goes to checkAnswer, which records the question id and
 * chosen letter, marks the choice right or wrong, and then either shows the next question after
 * 500 ms through mHandler or calls finishTest. finishTest submits all answers with joinTest, shows
 * a pass or fail dialog, and returns testId and the pass flag to the caller.
 */
package com.solbeno.chaofood.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementTestActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate from the "testId" extra, which defaults to 1 when the extra is absent.
	 */
	private int mTestId = 0;
	private String mIconUrl;
	
	private TextView mTextViewQuestion = null;
	/**
	 * Parallel with mLayoutAnswerList: slot i holds the text of the option drawn in layout i. Four
	 * slots limit each question to four visible options.
	 */
	private TextView[] mTextViewAnswerList = new TextView[4];
	private RelativeLayout[] mLayoutAnswerList = new RelativeLayout[4];
	private TextView mTextViewTip = null;
	private TestDetail mTestDetail = null;
	
	/**
	 * Index into mTestDetail.questions. checkAnswer advances it and updateQuestion reads it.
	 */
	private int mQuestionIndex = 0;
	
	/**
	 * Grows in step with mQuestionArray, so the nth chosen letter belongs to the nth question id.
	 * finishTest sends both arrays.
	 */
	private JSONArray mAnswerArray = new JSONArray();
	private JSONArray mQuestionArray = new JSONArray();
	private ImageView right_img;
	private LinearLayout root_layout;
	/**
	 * Stays 0 until finishTest reads "achieveId" from the response, where it becomes -1 if that
	 * field is missing. The share link includes it.
	 */
	private int achieveId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		mTestId = getIntent().getIntExtra("testId", 1);
		mIconUrl = getIntent().getStringExtra("iconUrl");
		
		findViewById(R.id.back).setOnClickListener(this);
		right_img = (ImageView)findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.img_share);
		right_img.setOnClickListener(this);
		root_layout = (LinearLayout)findViewById(R.id.root_layout);
		mTextViewQuestion = (TextView)findViewById(R.id.textViewQuestion);
		mTextViewAnswerList[0] = (TextView)findViewById(R.id.textViewAnswer1);
		mTextViewAnswerList[1] = (TextView)findViewById(R.id.textViewAnswer2);
		mTextViewAnswerList[2] = (TextView)findViewById(R.id.textViewAnswer3);
		mTextViewAnswerList[3] = (TextView)findViewById(R.id.textViewAnswer4);
		
		mLayoutAnswerList[0] = (RelativeLayout)findViewById(R.id.layoutAnswer1);
		mLayoutAnswerList[1] = (RelativeLayout)findViewById(R.id.layoutAnswer2);
		mLayoutAnswerList[2] = (RelativeLayout)findViewById(R.id.layoutAnswer3);
		mLayoutAnswerList[3] = (RelativeLayout)findViewById(R.id.layoutAnswer4);
		// The answer rows start hidden; setAnswerEnable(false) below also disables them until a
		// question is shown.
		for (RelativeLayout layout : mLayoutAnswerList) {
			if (layout != null) {
				layout.setVisibility(View.INVISIBLE);
				layout.setOnClickListener(this);
			}
		}
		
		
		mTextViewTip = (TextView)findViewById(R.id.textViewTip);
		String tipFormat = getResources().getText(R.string.test_tip).toString();
		// Fills the tip with 0, 0 and an empty achievement so a sensible text shows before the
		// network data arrives.
		String strTip = String.format(tipFormat, 0, 0, "");
		mTextViewTip.setText(strTip);
		
		resetAnswerColor();
		setAnswerEnable(false);
		
		loadData();
	}

	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getTestDetail(mContext, mTestId, App.mUser.memberId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// A response that fails isSuccess does nothing in this listener.
				if (isSuccess(response)) {
					parseNetworkData(response);
					
					// mTestDetail stays null when the response has no "content" object. The dialog
					// cannot be cancelled, so its OK button is the only way out, and that also
					// closes this activity.
					if (mTestDetail == null) {
						final Dialog dlg = new Dialog(mActivity, R.style.AlertDialog);
						dlg.setContentView(R.layout.dlg_achievement_tomorrow);
						dlg.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dlg.dismiss();
								finish();
							}
						});
						dlg.setCancelable(false);
						dlg.setCanceledOnTouchOutside(false);
						dlg.show();
					} else {
						updateUI();
					}
				}
			}
			
		}, errorListener);
	}
	
	/**
	 * Fills mTestDetail only when "content" exists. Missing fields take the opt defaults (0, "" or
	 * false). questions and options stay empty when their arrays are absent.
	 */
	private void parseNetworkData(JSONObject json) {
		JSONObject content = json.optJSONObject("content");
		if (content != null) {
			mTestDetail = new TestDetail();
			mTestDetail.description = content.optString("description");
			mTestDetail.id = content.optInt("id");
			mTestDetail.joinNum = content.optInt("joinNum");
			mTestDetail.title = content.optString("title");
			mTestDetail.totalScore = content.optInt("totalScore");
			mTestDetail.score = content.optInt("score");
			mTestDetail.achieve = content.optString("achieve", "");
			mTestDetail.todayJoined = content.optBoolean("todayJoined", false);
			
			JSONArray array = content.optJSONArray("questions");
			if (array != null) {
				// The array is sized to the server list, and each slot is filled in order, so
				// questions.length equals the number of questions received.
				mTestDetail.questions = new Question[array.length()];
				for (int i=0; i<array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					Question question = new Question();
					mTestDetail.questions[i] = question;
					question.answerCode = obj.optString("answerCode");
					question.content = obj.optString("content");
					question.description = obj.optString("description");
					question.id = obj.optInt("id");
					
					JSONArray optionArray = obj.optJSONArray("options");
					if (optionArray != null) {
						question.options = new Option[optionArray.length()];
						
						for (int j=0; j<optionArray.length(); j++) {
							JSONObject objOption  = optionArray.optJSONObject(j);
							Option option = new Option();
							question.options[j] = option;
							option.code = objOption.optString("code");
							option.description = objOption.optString("description");
							option.id = objOption.optInt("id");
							option.questionId = objOption.optInt("questionId");
						}
					}
				}
			}
			
		}
	}
	
	private void updateUI() {
		if (mTestDetail != null) {
			TextView textViewTitle = (TextView)findViewById(R.id.common_title);
			textViewTitle.setText(mTestDetail.title);
			
			TextView textViewSecondTitle = (TextView)findViewById(R.id.textView1);
			textViewSecondTitle.setText("欢迎参加" + mTestDetail.description);
			
			String tipFormat = getResources().getText(R.string.test_tip).toString();
			// The number of right answers is derived by dividing score by 10; a score of 70 gives
			// 7.
			int rightNum = mTestDetail.score / 10;
			// An empty achievement is passed as "" so the format still gets three arguments.
			if (Util.isEmptyString(mTestDetail.achieve)) {
				String strTip = String.format(tipFormat, mTestDetail.questions.length, rightNum, "");
				mTextViewTip.setText(strTip);
			} else {
				String strTip = String.format(tipFormat, mTestDetail.questions.length, rightNum, mTestDetail.achieve);
				mTextViewTip.setText(strTip);
			}
			
			updateQuestion();
		}
	}
	
	private void updateQuestion() {
		// With no questions, the answer rows keep whatever visibility and enabled state they had,
		// so nothing can be tapped after onCreate.
		if (mTestDetail == null || mTestDetail.questions.length == 0) {
			return;
		}
		
		Question question = mTestDetail.questions[mQuestionIndex];
		
		// The description is added in parentheses unless it is empty or the text "null" in any
		// letter case.
		if (!TextUtils.isEmpty(question.description)  && !"null".equalsIgnoreCase(question.description)) {
			mTextViewQuestion.setText(question.content + " (" + question.description + ")");
		} else {
			mTextViewQuestion.setText(question.content);
		}
		
		// Every row is hidden first so rows from a question with more options do not remain
		// visible. With 3 options, rows 0 to 2 become visible and row 3 stays hidden.
		for (RelativeLayout layout : mLayoutAnswerList) {
			if (layout != null) {
				layout.setVisibility(View.INVISIBLE);
			}
		}
		
		int optionCount = question.options.length;
		// Options beyond the fourth are never shown, because there are only four rows.
		optionCount = Math.min(optionCount, mTextViewAnswerList.length);
		for (int i=0; i<optionCount; i++) {
			Option option = question.options[i];
			mTextViewAnswerList[i].setText(option.description);
			mLayoutAnswerList[i].setVisibility(View.VISIBLE);
		}
		
		// The colors from the previous answer are cleared and the rows enabled, so only now can
		// the user answer again.
		resetAnswerColor();
		setAnswerEnable(true);
	}
	
	private void resetAnswerColor() {
		for (RelativeLayout layout : mLayoutAnswerList) {
			if (layout != null) {
				layout.setBackgroundResource(R.drawable.border_bg);
			}
		}
		
		Resources res = getResources();
		for (TextView textView : mTextViewAnswerList) {
			if (textView != null) {
				textView.setTextColor(res.getColor(R.color.gray666));
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}
	
	/**
	 * Disabling happens on every answer, which blocks a second tap during the 500 ms before the
	 * next question appears.
	 */
	private void setAnswerEnable(boolean enabled) {
		for (RelativeLayout layout : mLayoutAnswerList) {
			if (layout != null) {
				layout.setEnabled(enabled);
			}
		}
	}
	
	/**
	 * Records the choice before judging it, so right and wrong answers are both submitted. Only
	 * the tapped row is colored; when the choice is wrong, the correct option is not highlighted.
	 */
	private void checkAnswer(int answerIndex, String answerCode) {
		resetAnswerColor();
		setAnswerEnable(false);
		
		if (mTestDetail != null) {
			Question question = mTestDetail.questions[mQuestionIndex];
			
			mQuestionArray.put(question.id);
			mAnswerArray.put(answerCode);
			
			// The comparison ignores case, so a stored answer code "a" matches the tapped "A".
			if (question.answerCode.compareToIgnoreCase(answerCode) == 0) {
				mLayoutAnswerList[answerIndex].setBackgroundResource(R.drawable.border_orange_fill);
				mTextViewAnswerList[answerIndex].setTextColor(getResources().getColor(R.color.white));
				mTextViewAnswerList[answerIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.right, 0);
			} else {
				mLayoutAnswerList[answerIndex].setBackgroundResource(R.drawable.border_wrong_fill);
				mTextViewAnswerList[answerIndex].setTextColor(getResources().getColor(R.color.black));
				mTextViewAnswerList[answerIndex].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wrong, 0);
			}
			
			// With 5 questions the last index is 4. Tapping at index 4 submits; tapping at a lower
			// index increments first, so the delayed updateQuestion shows the next question.
			if (mQuestionIndex >= mTestDetail.questions.length - 1) {
				// 测试完成
				finishTest();
			} else {
				// 下一题
				mQuestionIndex++;
				// The 500 ms delay keeps the right or wrong marking visible before the next
				// question replaces it.
				mHandler.sendEmptyMessageDelayed(0, 500);
			}
		}
	}
	
	/**
	 * Any message, whatever its what value, redraws the current question. checkAnswer only posts
	 * one after advancing mQuestionIndex.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateQuestion();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Builds the request body with the test id, member id, the chosen letters and the question
	 * ids. A JSONException raised while building it is printed, and no request is sent.
	 */
	private void finishTest() {
		// 测试完成
		JSONObject obj = new JSONObject();
		try {
			obj.put("testId", mTestId);
			obj.put("memberId", App.mUser.memberId);
			obj.put("answers", mAnswerArray);
			obj.put("questionIds", mQuestionArray);
			
			showProgress();
			VolleyHelper.joinTest(mContext, obj, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					if (isSuccess(response)) {
						// success
						JSONObject content = response.optJSONObject("content");
						// When the reply has no "content", no dialog appears and the activity
						// stays open.
						if (content != null) {
							int rightNum = content.optInt("rightNum", 0);
							final boolean success = content.optBoolean("success", false);
							int wrongNum = content.optInt("wrongNum", 0);
							/*获取到的成就*/
							String achieve = content.optString("achieve", "");
							achieveId = content.optInt("achieveId", -1);
							
							final Dialog dlg = new Dialog(mActivity, R.style.AlertDialog);
							
							String tipFormat;
							
							// A passed test uses the pass layout. With no wrong answers it uses a
							// format with one argument, the achievement; otherwise it passes the
							// right count and the achievement. A failed test uses the fail layout
							// and format with the right count and achievement.
							if (success) {
								dlg.setContentView(R.layout.dlg_achievement_pass);
								TextView textView = (TextView)dlg.findViewById(R.id.textView1);
								
								// The icon is loaded only when the launcher supplied "iconUrl";
								// otherwise the image view keeps its layout default.
								if(!Util.isEmptyString(mIconUrl)){
									NetworkImageView imageView = (NetworkImageView)dlg.findViewById(R.id.imageView1);
									VolleyHelper.loadImageByNetworkImageView(Util.getImgNetUrl(mIconUrl),imageView, 0);
								}
								
								if (wrongNum == 0) {
									tipFormat = mContext.getResources().getText(R.string.test_pass_tip).toString();
									if (Util.isEmptyString(achieve)) {
										String text = String.format(tipFormat, "");
										textView.setText(text);	
									} else {
										String text = String.format(tipFormat, achieve);
										textView.setText(text);
									}
								} else {
									tipFormat = mContext.getResources().getText(R.string.test_pass_tip2).toString();
									if (Util.isEmptyString(achieve)) {
										String text = String.format(tipFormat, rightNum, "");
										textView.setText(text);
									} else {
										String text = String.format(tipFormat, rightNum, achieve);
										textView.setText(text);
									}
								}
								
							} else {
								dlg.setContentView(R.layout.dlg_achievement_fail);
								TextView textView = (TextView)dlg.findViewById(R.id.textView1);
								tipFormat = mContext.getResources().getText(R.string.test_fail_tip).toString();
								if (Util.isEmptyString(achieve)) {
									String text = String.format(tipFormat, rightNum, "");
									textView.setText(text);
								} else {
									String text = String.format(tipFormat, rightNum, achieve);
									textView.setText(text);
								}
								
							}
							// OK returns RESULT_OK with the test id and pass flag, so a caller
							// that used startActivityForResult can update its list.
							dlg.findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlg.dismiss();
									
									Intent data = new Intent();
									data.putExtra("testId", mTestId);
									data.putExtra("pass", success);
									setResult(RESULT_OK, data);
									finish();
								}
							});
							// The dialog cannot be cancelled, so OK is the only way to close it,
							// and the result is always set before finish.
							dlg.setCancelable(false);
							dlg.setCanceledOnTouchOutside(false);
							dlg.show();
							
							
						}
					}
				}
				
			}, errorListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.right_img:
			//分享
			String shareUrl = "http://203.0.113.10:8087/share/answer/shareAnswerHtm?testId="+mTestId+"&memberId="+App.mUser.memberId+"&achieveId="+achieveId;
			Log.i("sharelog",shareUrl);
			String text = "我在天下潮人客户端上分享了答题活动"+shareUrl;
			AppUtil.showShare(false, null, false, mContext, mTestDetail == null ? "" : mTestDetail.title, shareUrl, mIconUrl, text, root_layout);
			break;
			
		// Rows 0 to 3 map to the letters A to D, which checkAnswer compares with
		// question.answerCode.
		case R.id.layoutAnswer1:
			checkAnswer(0, "A");
			break;
			
		case R.id.layoutAnswer2:
			checkAnswer(1, "B");
			break;
			
		case R.id.layoutAnswer3:
			checkAnswer(2, "C");
			break;
			
		case R.id.layoutAnswer4:
			checkAnswer(3, "D");
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Filled by parseNetworkData. questions defaults to an empty array, so a response without
	 * "questions" gives a length of 0 instead of null.
	 */
	class TestDetail {
		int id;
		String title;
		int joinNum;
		String description;
		
		int totalScore;
		int score;
		
		String achieve;
		
		boolean todayJoined;
		
		Question[] questions = new Question[0];
	}
	
	/**
	 * options defaults to an empty array, so updateQuestion shows no rows for a question whose
	 * "options" array is missing.
	 */
	class Question {
		public String content;
		public String description;
		String answerCode;
		int testId;
		int sort;
		Option[] options = new Option[0];
		public int id;
	}
	
	class Option {
		String code;
		String description;
		int id;
		int questionId;
	}
}
