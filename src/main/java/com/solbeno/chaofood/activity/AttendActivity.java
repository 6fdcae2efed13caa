/*
 * Collects sign-up entries for one activity and sends them as one JSON request. Each entry is a
 * collapsible block inflated into a vertical container. A comma-separated list of join terms from
 * the intent decides which extra fields each block shows and checks, through a map from term names
 * to layout ids. At most one block is expanded at a time, tracked by mCurOpenChild, and a delete
 * mode turns block arrows into remove buttons. Submitting walks the first attendNum children of
 * the container and checks name, mobile, mobile uniqueness and the required extra fields, stopping
 * with a toast at the first problem. On a successful response it returns the entry count to the
 * caller.
 */
package com.solbeno.chaofood.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.data.AttendData;
import com.solbeno.chaofood.data.MemberAttendInfo;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * When attendNum reaches this cap inside addNewChild, the add button is disabled.
     */
    private static final int MAX_ATTEND_NUM = 10;
    private LinearLayout mAttendContent;
    private EditText mTel, mAttendName, mAttendNum;
    private TextView mDelText,mAddText;
    /**
     * Reused across submit attempts; each attempt overwrites its count, ids and entry list before
     * serialization.
     */
    private AttendData mAttendData = new AttendData();
    /**
     * attendNum is both the number of blocks and the upper bound for the container child indexes
     * read on submit and in delete-mode toggling. It also supplies each new block's tag before it
     * is incremented.
     */
    private int mOpenIndex = 0, attendNum = 0;
    /**
     * While true, tapping a block's arrow removes that block instead of expanding or collapsing
     * it.
     */
    private boolean mDelMode = false;
    /**
     * Parsed with Long.parseLong at submit, so a missing or non-numeric "activityId" extra throws
     * at that point.
     */
    private String mActivityId;
    /**
     * The block whose extra-field area is open, or null when none is open.
     */
    private View mCurOpenChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attend);
        mActivityId = getIntent().getStringExtra("activityId");

        TextView mTitle = (TextView) findViewById(R.id.common_title);
        mAttendContent = (LinearLayout) findViewById(R.id.attend_content);
        mTitle.setText(R.string.attend_page);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.sure_attend).setOnClickListener(this);
        mDelText = (TextView) findViewById(R.id.del);
        mDelText.setOnClickListener(this);
        mAddText = (TextView) findViewById(R.id.add);
        mAddText.setOnClickListener(this);
        String joinTerm = getIntent().getStringExtra("joinTerm");
        // If "joinTerm" is missing or empty, mJoinTermArray stays null and no extra field is shown
        // or checked. For example, "sex,email" splits into {"sex", "email"}.
        if(!Util.isEmptyString(joinTerm)) {
            mJoinTermArray = TextUtils.split(joinTerm, ",");
        }
        // Keys must match the term names exactly as they arrive; a term without a key is skipped
        // by both showOtherLayout and validateOtherLayout. The map must be filled before
        // addNewChild runs, because addNewChild reads it.
        mJoinTermMap.put("documentNumber",R.id.identity_layout);
        mJoinTermMap.put("sex",R.id.sex_layout);
        mJoinTermMap.put("nation",R.id.nation_layout);
        mJoinTermMap.put("placeOrigin",R.id.placeOrigin_layout);
        mJoinTermMap.put("birthDate",R.id.birthDate_layout);
        mJoinTermMap.put("address",R.id.address_layout);
        mJoinTermMap.put("zipCode",R.id.zipCode_layout);
        mJoinTermMap.put("email",R.id.email_layout);
        mJoinTermMap.put("WeChat",R.id.weChat_layout);
        mJoinTermMap.put("qqNum",R.id.qq_layout);
        mJoinTermMap.put("microBlog", R.id.microBlog_layout);
        mJoinTermMap.put("facebook",R.id.facebook_layout);
        mJoinTermMap.put("remark",R.id.remark_layout);
        // Creates the first block, tagged "0", which the delete handler never removes.
        addNewChild();
    }
    /**
     * Inflates a block, tags it with the current count as a string (the third block gets "2"),
     * collapses any previously open block, makes the new block current and reveals the rows
     * required by the join terms.
     */
    private void addNewChild() {
        final View child = LayoutInflater.from(mContext).inflate(R.layout.attend_sub_layout,null);
        child.setTag("" + attendNum);
        attendNum++;
        // The check runs after the increment, so the tenth block disables the add button.
        if(attendNum >= MAX_ATTEND_NUM) {
            mAddText.setEnabled(false);
            mAddText.setBackgroundResource(R.drawable.add_disable);
        }
        // Collapses the previously open block and resets its arrow so that only the new block is
        // current.
        if(mCurOpenChild != null) {
            mCurOpenChild.findViewById(R.id.otherLayout).setVisibility(View.GONE);
            ((ImageView)mCurOpenChild.findViewById(R.id.arrow_icon)).setImageResource(R.drawable.attend_arrow_up);
        }
        mCurOpenChild = child;
        final View icon = child.findViewById(R.id.arrow_icon);
        final LinearLayout otherLayout = (LinearLayout) child.findViewById(R.id.otherLayout);
        showOtherLayout(otherLayout);
        // The arrow has two roles. In delete mode it removes the block. Otherwise it toggles the
        // block's extra-field area and keeps mCurOpenChild pointing at the single open block.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDelMode) {
                    // the first entry can never be removed
                    if(!child.getTag().equals("" + 0)) {
                        // Decreasing attendNum keeps the submit and toggle loops, which index
                        // children from 0 to attendNum - 1, within the container's child count.
                        mAttendContent.removeView(child);
                        attendNum--;
                    }
                } else {
                    LinearLayout otherLayout = (LinearLayout) child.findViewById(R.id.otherLayout);
                    // A visible area is collapsed and nothing is left open. A hidden area is
                    // expanded, its required rows are shown again, and any other open area is
                    // hidden.
                    if(otherLayout.getVisibility() == View.VISIBLE) {
                        ((ImageView)v).setImageResource(R.drawable.attend_arrow_up);
                        otherLayout.setVisibility(View.GONE);
                        mCurOpenChild = null;
                    } else {
                        ((ImageView)v).setImageResource(R.drawable.attend_arrow_down);
                        otherLayout.setVisibility(View.VISIBLE);
                        showOtherLayout(otherLayout);
                        if(mCurOpenChild != null) {
                            mCurOpenChild.findViewById(R.id.otherLayout).setVisibility(View.GONE);
                        }
                        mCurOpenChild = child;
                    }
                }
            }
        });
        mAttendContent.addView(child);
    }

    /**
     * Null until onCreate receives a non-empty "joinTerm" extra.
     */
    private String[] mJoinTermArray = null;
    private HashMap<String, Integer> mJoinTermMap = new HashMap<String, Integer>();
    /**
     * Makes visible each row whose term appears in mJoinTermArray and has a mapped id. It does
     * nothing when the array is null, and repeated calls are harmless. For example, "sex,email"
     * reveals sex_layout and email_layout.
     */
    private void showOtherLayout(LinearLayout otherLayout) {
        if (mJoinTermArray != null) {
            for(String joinTerm: mJoinTermArray) {
                Integer id = mJoinTermMap.get(joinTerm);
                if(id != null) {
                    View view = otherLayout.findViewById(id);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks the required extra fields in join-term order. It toasts and returns false at the
     * first empty or malformed value; otherwise it copies each value into info and returns true.
     * Fields outside the join terms are left unset on info. For example, with "sex,email", a sex
     * value of "男" passes, and an email that Util.isEmail rejects returns false with its toast.
     */
    private boolean validateOtherLayout(MemberAttendInfo info,LinearLayout otherLayout) {
        if (mJoinTermArray != null) {
            for(String joinTerm: mJoinTermArray) {
                Integer id = mJoinTermMap.get(joinTerm);
                if(id != null) {
                    View view = otherLayout.findViewById(id);
                    // Each case reads the EditText inside the row found by the mapped id. Because
                    // the switch is on the id rather than the term string, the map entries and
                    // these cases must stay in step.
                    switch(id) {
                    case R.id.identity_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.identity);
                        String identity = editText.getText().toString();
                        if (TextUtils.isEmpty(identity)) {
                            ToastUtils.showShort(mContext, "请输入证件号");
                            return false;
                        }
                        // A non-empty value must also pass Util.isIdentity.
                        if (!Util.isIdentity(identity)) {
                            ToastUtils.showShort(mContext, "请输入正确的证件号");
                            return false;
                        }
                        info.setDocumentNumber(identity);
                    }
                    break;
                    case R.id.sex_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.sex);
                        String sex = editText.getText().toString();
                        if (TextUtils.isEmpty(sex)) {
                            ToastUtils.showShort(mContext, "请输入性别");
                            return false;
                        }
                        // The value must equal one of the two literal strings exactly; other
                        // spellings or spaces are rejected.
                        if (!sex.equals("男") && !sex.equals("女")) {
                            ToastUtils.showShort(mContext, "请输入正确的性别");
                            return false;
                        }
                        info.setSex(sex);
                    }
                    break;
                    case R.id.nation_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.nation);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入民族");
                            return false;
                        }
                        info.setNation(editText.getText().toString());
                    }
                    break;
                    case R.id.placeOrigin_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.placeOrigin);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入籍贯");
                            return false;
                        }
                        info.setPlaceOrigin(editText.getText().toString());
                    }
                    break;
                    case R.id.birthDate_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.birthDate);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入出生日期");
                            return false;
                        }
                        info.setBirthDate(editText.getText().toString());
                    }
                    break;
                    case R.id.address_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.address);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入详细地址");
                            return false;
                        }
                        info.setAddress(editText.getText().toString());
                    }
                    break;
                    case R.id.zipCode_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.zipCode);
                        String zipCode = editText.getText().toString();
                        if (TextUtils.isEmpty(zipCode)) {
                            ToastUtils.showShort(mContext, "请输入邮编");
                            return false;
                        }
                        // A non-empty value must also pass Util.isZipCode.
                        if (!Util.isZipCode(zipCode)) {
                            ToastUtils.showShort(mContext, "请输入正确的邮编");
                            return false;
                        }
                        info.setZipCode(zipCode);
                    }
                    break;
                    case R.id.email_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.email);

                        String email = editText.getText().toString();
                        if (TextUtils.isEmpty(email)) {
                            ToastUtils.showShort(mContext, "请输入邮箱号");
                            return false;
                        }
                        // A non-empty value must also pass Util.isEmail.
                        if (!Util.isEmail(email)) {
                            ToastUtils.showShort(mContext, "请输入正确的邮箱号");
                            return false;
                        }
                        info.setEmail(email);
                    }
                    break;
                    case R.id.weChat_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.weChat);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入微信号");
                            return false;
                        }
                        info.setWeChat(editText.getText().toString());
                    }
                    break;
                    case R.id.qq_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.qq);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入qq号");
                            return false;
                        }
                        info.setQqNum(editText.getText().toString());
                    }
                    break;
                    case R.id.microBlog_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.microBlog);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入微博号");
                            return false;
                        }
                        info.setMicroBlog(editText.getText().toString());
                    }
                    break;
                    case R.id.facebook_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.facebook);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入facebook号");
                            return false;
                        }
                        info.setFacebook(editText.getText().toString());
                    }
                    break;
                    case R.id.remark_layout:
                    {
                        EditText editText = (EditText) view.findViewById(R.id.remark);
                        if (TextUtils.isEmpty(editText.getText())) {
                            ToastUtils.showShort(mContext, "请输入备注");
                            return false;
                        }
                        info.setRemark(editText.getText().toString());
                    }
                    break;
                    default:
                        break;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void loadNetData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
        case R.id.back:
            finish();
            break;
        case R.id.add:
            addNewChild();
            break;
        case R.id.del:
            // Leaving delete mode resets every block's arrow, including the first, and re-enables
            // the add button.
            if(mDelMode) {
                mDelMode = false;
                mDelText.setText("删除");
                for(int i = 0; i < attendNum; i++) {
                    ImageView imageView = (ImageView)mAttendContent.getChildAt(i).findViewById(R.id.arrow_icon);
                    imageView.setImageResource(R.drawable.attend_arrow_up);
                }
                mAddText.setBackgroundResource(0);
                mAddText.setEnabled(true);
            } else {
                // Entering delete mode disables adding and gives a delete icon to blocks from
                // index 1, so the first block shows none. It also collapses the open block so that
                // no block is current.
                mDelMode = true;
                mOpenIndex = -1;
                mAddText.setEnabled(false);
                mAddText.setBackgroundResource(R.drawable.add_disable);
                for(int i = 1; i < attendNum; i++) {
                    ImageView imageView = (ImageView)mAttendContent.getChildAt(i).findViewById(R.id.arrow_icon);
                    imageView.setImageResource(R.drawable.del_item_icon);
                }
                if(mCurOpenChild != null) {
                    mCurOpenChild.findViewById(R.id.otherLayout).setVisibility(View.GONE);
                    mCurOpenChild = null;
                }
                mDelText.setText("完成");
            }
            break;
        case R.id.sure_attend:
            // The guard covers the case where no block exists when confirm is pressed.
            if(attendNum <= 0) {
                ToastUtils.showShort(mContext, "至少输入一个报名信息");
                return;
            }
            Gson gson = new Gson();
            mAttendData.setNum(attendNum);
            mAttendData.setActivityId(Long.parseLong(mActivityId));
            // App.mUser must be set and its memberId numeric, or this line throws.
            mAttendData.setMemberId(Long.parseLong(App.mUser.memberId));
            ArrayList<MemberAttendInfo> attendInfo = new ArrayList<MemberAttendInfo>();

            // Blocks are validated in container order. Name, then mobile presence and format, then
            // uniqueness, then the extra fields. Any failure clears the list and returns, so
            // nothing is sent.
            for(int i = 0; i < attendNum; i++) {
                MemberAttendInfo info = new MemberAttendInfo();
                View child = mAttendContent.getChildAt(i);
                EditText telEdit = (EditText) child.findViewById(R.id.tel);
                String name = ((EditText)child.findViewById(R.id.attend_name)).getText().toString();
                if(TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(mContext, "请输入姓名");
                    attendInfo.clear();
                    return;
                }
                info.setMemberName(name);
                String mobile = telEdit.getText().toString();
                if(TextUtils.isEmpty(mobile)) {
                    ToastUtils.showShort(mContext, "请输入手机号");
                    attendInfo.clear();
                    return;
                }
                if(!Util.isMobileNo(mobile)) {
                    ToastUtils.showShort(mContext, "请输入正确的手机号");
                    attendInfo.clear();
                    return;
                }
                // Only entries already accepted are compared, so with two blocks sharing a number,
                // the second block triggers the duplicate toast.
                if(isContainsMobile(attendInfo, mobile)) {
                    attendInfo.clear();
                    ToastUtils.showShort(mContext, "请不要输入重复的手机号");
                    return;
                }
                // The block root is passed as the row container; findViewById searches
                // descendants, so the rows are found from the root. The cast requires
                // attend_sub_layout's root to be a LinearLayout.
                if(!validateOtherLayout(info,(LinearLayout)child)) {
                    attendInfo.clear();
                    return;
                }

                info.setMobile(mobile);
                info.setCreateTime("");
                attendInfo.add(info);
            }
            mAttendData.setMemberActivityApplyUserList(attendInfo);
            // Gson serializes mAttendData, and the string is re-parsed into a JSONObject for
            // Volley. A JSONException is only printed, and no request is sent.
            String json = gson.toJson(mAttendData);
            try {
                VolleyHelper.joinActivity(mContext, new JSONObject(json), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // isSuccess decides whether the body counts as success. On success, the
                        // caller receives RESULT_OK with activityYes set to true and signCount set
                        // to the number of entries sent. Failures go to the inherited
                        // errorListener.
                        if(isSuccess(response)) {
                            ToastUtils.showShort(mContext, "活动报名成功");
                            setResult(RESULT_OK, new Intent().putExtra("activityYes", true).putExtra("signCount", attendNum));
                            finish();
                        }
                    }
                }, errorListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs right after the request is queued, before any response arrives.
            Log.e("minrui", "attendNum=" + attendNum);
            break;
        default:
            break;
        }
    }

    /**
     * Linear scan with exact string equality; with at most ten entries, the quadratic total cost
     * across the submit loop is negligible.
     */
    private boolean isContainsMobile(ArrayList<MemberAttendInfo> attendInfo,
            String mobile) {
        for(int i = 0; i < attendInfo.size(); i++) {
            MemberAttendInfo info = attendInfo.get(i);
            if(info.getMobile().equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    class Info {
        public String name, tel;
        public boolean isOpen;
        public int index;
    }
}
