/*
 * Receives callbacks from the XG push SDK through XGPushBaseReceiver. The result callbacks
 * (unregister, tag set, tag delete, registration and notification click or clear) each build a
 * status text, log it under LogTag and pass it to show. Pass-through text messages are parsed as
 * JSON and saved through DatabaseHelper. A "message" title becomes a chat message for
 * App.mUser.memberId, and a "notify" title becomes a notification row. Every callback except
 * onTextMessage returns early when the context is null.
 */
package com.solbeno.chaofood;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.solbeno.chaofood.data.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onRegisterResult（注册结果），反注册的结果，设置标签的结果、删除标签的结果，通知被点击的结果需要开发者自己处理。
 */

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";

    private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");


    private void show(Context context, String text) {
    }

    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // A null context skips both the log line and show.
        if (context == null) {
            return;
        }
        String text = "";
        // An errorCode of 0 means success; any other code is added to the failure text, so code 10
        // produces the failure text followed by "10".
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        // The tag name appears in double quotes in both texts, which keeps an empty tag name
        // visible in the log as "".
        if (errorCode == 0) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    // 通知被点击或清除
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        // A null message is also rejected here, because getActionType and getCustomContent below
        // would dereference it.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Action types other than 0 and 2 leave text empty, so an empty line is logged and shown.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // The toast appears for both clicks and clears, because it sits outside the action-type
        // branches.
        Toast.makeText(context, "广播接收到通知被点击:" + message.toString(), Toast.LENGTH_SHORT).show();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Only the "key" field of the custom JSON is read. Malformed JSON has its stack trace
        // printed, and then the method still logs and shows text.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // isNull is true both when "key" is missing and when it holds JSON null, so
                // neither case reaches getString.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
        show(context, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {

        if (context == null || message == null) {
            return;
        }
        String text = "";
        // As in the other result callbacks, 0 means success. The message object's own string form
        // starts the text in both branches.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
        show(context, text);

    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // This callback does no null check on context or message before calling toString.
        String text = "收到消息:" + message.toString();
        Log.e("pushlog", text);
        String pushMsgContent = message.getContent();
        String pushMsgTitle = message.getTitle();

        // Null or empty content skips storage entirely, but text is still passed to show.
        if (pushMsgContent != null && pushMsgContent.length() != 0) {
            try {
                DatabaseHelper dbh = DatabaseHelper.getInstance(context);
                //获取自定义key-value
                JSONObject obj = new JSONObject(pushMsgContent);
                //存入数据库
                if ("message".equals(pushMsgTitle)) {
                    String memberId = obj.optString("senderId");
                    String content = obj.optString("content");
                    String creatTime = obj.optString("createTime");
                    String headPic = obj.optString("headPic");
                    String memberName = obj.optString("memberName");
                    // senderId is passed twice, once as the first argument and once as the
                    // second-to-last. The last argument is the logged-in user's id from App.mUser.
                    dbh.saveMessage(memberId,creatTime, content, headPic, 0, memberName, memberId, App.mUser.memberId);
                } else if ("notify".equals(pushMsgTitle)) {
                    String memberId = obj.optString("senderId");
                    String content = obj.optString("content");
                    String creatTime = obj.optString("createTime");
                    String headPic = obj.optString("headPic");
                    String title = obj.optString("title");
                    int type = 0;//群通知类型
                    dbh.insertNotificationData(0, memberId, headPic, title, content, creatTime, type);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        show(context, text);

    }

}
