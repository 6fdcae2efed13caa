/*
 * Shows one restaurant's page: a header with its details, an embedded web page and an ad block,
 * above a paged, pull-to-refresh list of user comments, each with thumbnails and its own nested
 * reply list. onResume calls loadData; loadNetData, overridden here, fetches the restaurant
 * detail, fills the header, then calls loadCommentData(true), which rebuilds mCommentList and,
 * through getView, the per-comment reply adapters kept in AdapterMap. Tapping a comment posts an
 * EventBus event that onEvent turns into the pending reply state (currentBean, operationAdapter)
 * and a visible input bar. The send button's publishComment consumes that state, posts the reply,
 * and on success appends it to the matching adapter.
 */
package com.solbeno.chaofood.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.adapter.CommentAdapter;
import com.solbeno.chaofood.bean.CommentBoList;
import com.solbeno.chaofood.bean.EventBusBean;
import com.solbeno.chaofood.constants.MemberFavoriteType;
import com.solbeno.chaofood.fragment.ResturantLogoFragment;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.AppUtil;
import com.solbeno.chaofood.utils.TimeUtil;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.utils.Util;
import com.solbeno.chaofood.utils.ViewUtil;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;
import com.solbeno.chaofood.widget.HorizontalListView;
import com.solbeno.chaofood.widget.NoScrollListView;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the toolbar, header and favourite views, switching on the clicked view's id.
 */
public class FoodSellerActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * One parsed comment row. A Comment with every field left at its default (null memberId) is
     * used as a placeholder when the list comes back empty, and getView renders it as an invisible
     * 100 px row.
     */
    class Comment {
        String name;
        int score;
        String content;
        String url;
        /**
         * Null when the server's "pic" string is empty; otherwise the comma-split image paths.
         */
        String[] pic;
        /**
         * 0 when the server omits it, which hides the time label in getView.
         */
        long createTime;
        /**
         * -1 when the server omits it, which hides the average-consumption label and its caption.
         */
        int price;
        String specialFood;
        String memberId;
        /**
         * The server's "id" kept as text; it is the key into AdapterMap and is parsed to an int
         * when a reply targets this comment.
         */
        String restaurantCommentId;
        /**
         * Replies already attached to this comment; null when the JSON has no "commentBoList", in
         * which case the row shows no reply list.
         */
        List<CommentBoList> commentBoList;

        @Override
        public String toString() {
            return "Comment [name=" + name + ", score=" + score + ", content="
                    + content + ", url=" + url + ", pic="
                    + Arrays.toString(pic) + ", createTime=" + createTime
                    + ", price=" + price + ", specialFood=" + specialFood
                    + ", memberId=" + memberId + ", commentBoList="
                    + commentBoList + "]";
        }
    }

    /**
     * Number of comments requested per page.
     */
    private final static int PAGE_SIZE = 5;
    private PullToRefreshListView mPullToRefreshListView;
    private FoodAdapter mFoodAdapter;
    private ArrayList<Comment> mCommentList = new ArrayList<Comment>();
    private CircleImageView mPersonalEnterImg;
    private int mPageNo = 1;// 页码索引从1开始
    /**
     * Copied from the server's "lastPage" flag on each comment response; a refresh resets it to
     * false.
     */
    private boolean mIsLastPage = false;
    private LinearLayout headView;
    private View mViewNocontent;
    private LinearLayout ll_contain;
    private TextView address_detail;
    private TextView tv_business_hours;

    private TextView tel;
    private Button send_word;
    private CheckBox mSave;
    /**
     * Whether the current user has favourited this restaurant; read from "yesCollection" and
     * changed only by a successful favourite or unfavourite response.
     */
    private boolean mCollection = false;
    private TextView mTitle;
    private TextView mChaoComment;
    private String mRestaurantId;

    private TextView address;
    private TextView you_hui;
    private WebView mWebView;

    private String mResturantName;
    private String mResturantImageUrl;

    /**
     * Average price per person from the detail response, shown in the header and used in the share
     * text.
     */
    private int mCost;
    /**
     * Kept as the server's text so it can be shown with a "分" suffix and put into the share text
     * unchanged.
     */
    private String mScore;
    private String mOfficialComment;
    /**
     * Defaults to 0.0 when missing; used for the distance label and passed to the location screen.
     */
    private double mLatitude;
    private double mLongtitude;
    private RatingBar ratingBar;
    private TextView mAverPrice;
    /**
     * Full-size URLs of the restaurant's pictures (the "_thumb." part removed), handed to the
     * image fragment.
     */
    private List<String> mResturantImageList = new ArrayList<String>();

    /**
     * Non-null exactly while the image fragment is on screen; onEvent and onClick check it so only
     * one is added, and onBackPressed uses it to close the fragment first.
     */
    private ResturantLogoFragment mResturantLogoFragment = null;
    /**
     * Reply adapter the next sent reply is appended to; set by onEvent and read by publishComment.
     */
    private CommentAdapter operationAdapter;
    /**
     * TagName of the reply target, copied from each reply event.
     */
    private String operationer;
    private EditText word_input;
    private LinearLayout ll_send;
    private TextView distance;
    private TextView radio;

    private List<CommentBoList> ListBean = new ArrayList<CommentBoList>();
    /**
     * Holds one reply adapter per comment, keyed by the comment's id (restaurantCommentId), so
     * two comments by one name keep their own replies.
     */
    private HashMap<String, CommentAdapter> AdapterMap = new HashMap<String, CommentAdapter>();
    /**
     * Pending reply target; set by onEvent and cleared by publishComment once its fields are
     * copied, so a second send does nothing until a new target is chosen.
     */
    private CommentBoList currentBean;
    private RelativeLayout mLayoutRoot;
    private View mImgDot;
    private TextView gov_level;

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivery point for EventBusBean posts, dispatching on the tag: "adapter" and "List"
     * open the reply bar for a target, "scan" opens the restaurant image fragment.
     */
    public void onEvent(EventBusBean bean) {
        if ("adapter".equals(bean.tag)) {
            // Shows the bar with an empty field and a hint built from replyTitle with the
            // separators dropped, e.g. "Me|回复|Bob" becomes "Me回复Bob".
            ll_send.setVisibility(View.VISIBLE);
            word_input.setText("");
            currentBean = bean.bean;
            word_input.setHint(bean.bean.replyTitle.replace("|", ""));
            operationer = bean.bean.TagName;
            // Keys in AdapterMap are the comment id text, so the int id is turned back into text:
            // 42 looks up "42".
            operationAdapter = AdapterMap.get(String.valueOf(bean.bean.restaurantCommentId));
            Log.i("wanglei",
                    "operationAdapter adapter:"
                            + (operationAdapter == null));
            // The keyboard is asked for only after the field has focus; when the field later loses
            // focus its listener hides the bar again.
            word_input.requestFocus();
            word_input.setFocusable(true);
            openInputMethod(word_input);
        } else if ("scan".equals(bean.tag)) {
            // Only one image fragment is added; a repeated "scan" event while it is shown is
            // ignored.
            if (mResturantLogoFragment == null) {
                mResturantLogoFragment = new ResturantLogoFragment(
                        mResturantImageList,
                        new ResturantLogoFragment.OnClickFragmentListener() {
                            @Override
                            public void onClickFragment(Fragment fragment) {
                                FragmentTransaction trans = getSupportFragmentManager()
                                        .beginTransaction();
                                // Tapping the fragment removes it and clears the field so the next
                                // event can open it again.
                                trans.remove(fragment);
                                trans.commitAllowingStateLoss();
                                mResturantLogoFragment = null;
                            }
                        });
                FragmentTransaction trans = getSupportFragmentManager()
                        .beginTransaction();
                // commitAllowingStateLoss lets the commit go through even if the activity state
                // has already been saved.
                trans.add(R.id.layoutContainer, mResturantLogoFragment);
                trans.commitAllowingStateLoss();
            }
        } else if ("List".equals(bean.tag)) {
            ll_send.setVisibility(View.VISIBLE);
            word_input.setText("");
            // currentBean is the event's own object, so the fields set below also change
            // bean.bean.
            currentBean = bean.bean;
            // The copy carries the answered reply's author; the reply is sent as the user's own.
            currentBean.memberId = TextUtils.isEmpty(App.mUser.memberId) ? 0 : Integer.parseInt(App.mUser.memberId);
            try {
                // Builds "<my name>|回复|<first part of the old title>", decoding both parts first;
                // an old title "Ann|回复|Bob" gives "Me|回复|Ann", so the reply names the author of
                // the reply being answered.
                currentBean.replyTitle = URLDecoder.decode(App.mUser.loginName,
                        "utf-8")
                        + "|回复|"
                        + URLDecoder.decode(bean.bean.replyTitle, "utf-8")
                                .split("\\|")[0];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.i("wanglei", "bean.bean:" + bean.bean.toString());
            // Because bean.bean and currentBean are one object, this hint shows the rewritten
            // title.
            word_input.setHint(bean.bean.replyTitle.replace("|", ""));
            operationer = bean.bean.TagName;
            operationAdapter = AdapterMap.get(String.valueOf(bean.bean.restaurantCommentId));
            // Nested replies may target a comment that has no adapter registered yet, so the
            // adapter carried by the event is used instead.
            if (operationAdapter == null) {
                operationAdapter = bean.adapter;
            }
            word_input.requestFocus();
            word_input.setFocusable(true);
            openInputMethod(word_input);
        }
    }

    /**
     * 隐藏输入法面板
     *
     * @param context
     * @param view
     */
    private void hideInputMethod(Context context, View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    0);
        }
    }

    /**
     * 打开输入法面板
     *
     * @param et
     */
    public void openInputMethod(EditText et) {
        ((InputMethodManager) et.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(et, 0);

    }

    /**
     * Hides the reply bar on the back key while it is shown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (ll_send.getVisibility() == View.VISIBLE) {
                ll_send.setVisibility(View.GONE);
                // The bar is closed and super is not called for this press, so the back key does
                // not also leave the screen.
                return false;
            } else {
                super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the header, the reply bar and the list; the data itself is loaded in onResume.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_seller1);
        EventBus.getDefault().register(this);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_listView);
        LayoutInflater mInflater = LayoutInflater.from(mActivity);
        // Inflated without a parent and added as a list header, so the restaurant details scroll
        // together with the comments.
        headView = (LinearLayout) mInflater.inflate(R.layout.food_headview_layout, null);
        tv_business_hours = (TextView) headView.findViewById(R.id.tv_business_hours);
        // The header is added before setAdapter further down, the order older ListView versions
        // require.
        mPullToRefreshListView.getRefreshableView().addHeaderView(headView);
        // 配置头像
        mPersonalEnterImg = (CircleImageView) findViewById(R.id.personal_enter_img);
        mPersonalEnterImg.setOnClickListener(this);
        mImgDot = findViewById(R.id.message_dot);

        // Restaurant id from the launching intent; every request and both web URLs use it, and it
        // is null if the extra is missing.
        mRestaurantId = getIntent().getStringExtra("restaurantId");
        ll_contain = (LinearLayout) headView.findViewById(R.id.ll_contain);

        LinearLayout footView = (LinearLayout) mInflater.inflate(
                R.layout.enterprise_ad_layout, null);
        // The ad layout is placed inside the header's container, above the comments.
        ll_contain.addView(footView);
        radio = (TextView) headView.findViewById(R.id.radio);
        address = (TextView) headView.findViewById(R.id.address);
        distance = (TextView) headView.findViewById(R.id.distance);
        ratingBar = (RatingBar) headView.findViewById(R.id.rating_bar);
        tel = (TextView) headView.findViewById(R.id.tel);
        address_detail = (TextView) headView.findViewById(R.id.address_detail);
        you_hui = (TextView) headView.findViewById(R.id.you_hui);
        mAverPrice = (TextView) headView.findViewById(R.id.aver_price);
        mTitle = (TextView) findViewById(R.id.common_title);
        gov_level=(TextView)headView.findViewById(R.id.gov_level);
        mTitle.setText(R.string.delicious_seller);
        mChaoComment = (TextView) headView.findViewById(R.id.chao_comment);

        findViewById(R.id.tel).setOnClickListener(this);
        address_detail.setOnClickListener(this);
        send_word = (Button) findViewById(R.id.send_word);
        // The distance label starts visible when the user is in a located city; loadNetData may
        // also show it when the restaurant's city matches the GPS city.
        if (App.mUser.isLocationCity) {
            distance.setVisibility(View.VISIBLE);
        }
        ImageView right_img = (ImageView) findViewById(R.id.right_img);
        right_img.setBackgroundResource(R.drawable.share_btn);
        right_img.setOnClickListener(this);
        send_word.setOnClickListener(this);

        mViewNocontent = findViewById(R.id.textViewNoContent);
        ll_send = (LinearLayout) findViewById(R.id.ll_send);
        word_input = (EditText) ll_send.findViewById(R.id.word_input);
        // Leaving the input hides the bar and the keyboard, so the bar never stays open without
        // focus.
        word_input
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            ll_send.setVisibility(View.GONE);
                            hideInputMethod(mContext, mLayoutRoot);
                        }

                    }
                });
        word_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isSend = false;
                // On Done the bar is hidden without sending, and
                // returning true consumes the action.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    ll_send.setVisibility(View.GONE);
                    hideInputMethod(mContext, mLayoutRoot);
                    isSend = true;
                }
                return isSend;
            }
        });
        mLayoutRoot = (RelativeLayout) findViewById(R.id.layoutRoot);
        mFoodAdapter = new FoodAdapter();
        mPullToRefreshListView.setAdapter(mFoodAdapter);
        mPullToRefreshListView.setFocusable(false);

        // 配置刷新
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A refresh reloads page one; message 0 ends the refresh indicator after
                        // two seconds if no response has come, and a response removes that
                        // message.
                        loadCommentData(true);
                        mHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                });

        findViewById(R.id.back).setOnClickListener(this);
        mSave = (CheckBox) findViewById(R.id.save);
        mSave.setOnClickListener(this);
        findViewById(R.id.comment).setOnClickListener(this);
        findViewById(R.id.chao_comment).setOnClickListener(this);
        findViewById(R.id.official_comment).setOnClickListener(this);
        // Needs headView and mRestaurantId, both set above.
        setWebView();
        // One dialog is shared by every report tap; each tap replaces its content view.
        dialog = new Dialog(FoodSellerActivity.this,
                R.style.CustomDialog);
        View addFooterView = mInflater.inflate(
                R.layout.comment_null_to_can_reply, null);
        mPullToRefreshListView.getRefreshableView().addFooterView(
                addFooterView);

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        // JavaScript is on, the page keeps its text in UTF-8, and MyWebViewClient keeps link
        // navigation inside this WebView.
        mWebView = (WebView) headView.findViewById(R.id.webview);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // The restaurant id is appended to the query as given, without encoding.
        mWebView.loadUrl("http://203.0.113.10:8087/share//restaurant/officialCommentRestaurantHtm?id=" + mRestaurantId);
    }
    /**
     * Message 0 ends the pull-to-refresh animation; message 1 clears mIsFirst.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                case 1:
                    mIsFirst = false;
                default:
                    break;
            }
        }
    };
    /**
     * True until message 1 is handled.
     */
    private boolean mIsFirst = true;// 第一次进入本页面

    @Override
    protected void onResume() {
        super.onResume();
        VolleyHelper.loadImageByNetworkImageView(App.mUser.headPic,
                mPersonalEnterImg, R.drawable.default_user_icon);
        updateMessageDot();
        loadData();
    }

    /**
     * isUpdate true restarts at page one and clears the last-page flag; false moves to the next
     * page, e.g. from 2 to 3, or, on the last page, shows a toast and leaves mPageNo as is. The
     * request then runs in both cases.
     */
    private void loadCommentData(final boolean isUpdate) {
        if (!isUpdate) {
            if (mIsLastPage) {
                ToastUtils
                        .showShort(mContext, R.string.already_last_page);
            } else {
                mPageNo++;
            }
        } else {
            mPageNo = 1;
            mIsLastPage = false;
        }
        showProgress();

        VolleyHelper.getCommentData(mContext, mPageNo, PAGE_SIZE,
                mRestaurantId, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response ends the refresh itself, so the two-second fallback message
                        // is dropped.
                        mHandler.removeMessages(0);
                        mPullToRefreshListView.onRefreshComplete();
                        if (isSuccess(response)) {
                            JSONObject content = response
                                    .optJSONObject("content");
                            mIsLastPage = content.optBoolean("lastPage");
                            JSONArray commentArray = content
                                    .optJSONArray("items");
                            // The old rows are cleared only once a successful response arrives, so
                            // they stay visible while loading. Their reply adapters go too, so the
                            // rows are filled with the replies just read.
                            if (isUpdate) {
                                mCommentList.clear();
                                AdapterMap.clear();
                            }
                            for (int i = 0; i < commentArray.length(); ++i) {
                                JSONObject commentItem = commentArray
                                        .optJSONObject(i);
                                Comment comment = new Comment();
                                try {
                                    // Names arrive URL-encoded; if decoding fails the name stays
                                    // null.
                                    comment.name = URLDecoder.decode(
                                            commentItem
                                                    .optString("memberName"),
                                            "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                comment.memberId = commentItem
                                        .optString("memberId");
                                comment.url = commentItem
                                        .optString("memberHeadPic");
                                comment.content = commentItem
                                        .optString("content");

                                // Missing scores read as 0 stars.
                                comment.score = commentItem.optInt("score");

                                comment.createTime = commentItem.optLong(
                                        "createTime", 0);
                                comment.price = commentItem.optInt("price",
                                        -1);
                                comment.specialFood = commentItem
                                        .optString("specialFood");
                                // An empty string when the server sends no id.
                                comment.restaurantCommentId = commentItem
                                        .optString("id");

                                // Gson needs the full List<CommentBoList> type to build
                                // CommentBoList elements; a missing "commentBoList" reads as an
                                // empty string, which Gson turns into null.
                                Gson gson = new Gson();
                                ParameterizedType finalType = type(List.class,
                                        CommentBoList.class);
                                comment.commentBoList = gson.fromJson(
                                        commentItem
                                                .optString("commentBoList"),
                                        finalType);

                                // Comma-separated paths: "a.jpg,b.jpg" gives two thumbnails; an
                                // empty value leaves pic null.
                                String pic = commentItem.optString("pic", "");

                                if (!Util.isEmptyString(pic)) {
                                    comment.pic = TextUtils.split(pic, ",");
                                }

                                mCommentList.add(comment);
                            }

                            // Notified once after the whole page is added, not per item.
                            mFoodAdapter.notifyDataSetChanged();
                        }
                        // Runs whether or not the response was a success. An empty list gets one
                        // placeholder Comment so the list keeps a row, which getView draws as an
                        // invisible spacer.
                        if (mCommentList.size() > 0) {
                            mViewNocontent.setVisibility(View.INVISIBLE);
                        } else {
                            mCommentList.add(new Comment());
                            mFoodAdapter.notifyDataSetChanged();
                            mViewNocontent.setVisibility(View.INVISIBLE);
                        }
                    }
                }, mErrorListener);
    }

    /**
     * Minimal ParameterizedType for Gson: type(List.class, CommentBoList.class) stands for
     * List<CommentBoList>. The owner is null because List is a top-level type.
     */
    static ParameterizedType type(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }

    @Override
    public void loadNetData() {
        showProgress();
        VolleyHelper.getResturantDetail(mContext, mRestaurantId,
                App.mUser.memberId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isSuccess(response)) {
                            // Old comments are removed before the header is refilled;
                            // loadCommentData(true) at the end brings the list back.
                            mCommentList.clear();
                            mFoodAdapter.notifyDataSetChanged();
                            JSONObject content = response
                                    .optJSONObject("content");
                            mResturantImageUrl = content.optString("picUrl");
                            String numComment = content
                                    .optString("numComment");
                            mChaoComment.setText("潮友点评（" + numComment
                                    + "）");
                            mResturantImageList.clear();
                            // "picUrl" is comma-separated: "x_thumb.jpg,y_thumb.jpg" keeps
                            // "x_thumb.jpg" for sharing and fills the image list with "x.jpg" and
                            // "y.jpg".
                            if (!Util.isEmptyString(mResturantImageUrl)) {
                                String[] array = TextUtils.split(
                                        mResturantImageUrl, ",");
                                // The share and the review screen take one image: the first.
                                mResturantImageUrl = array[0];
                                for (int i = 0; i < array.length; ++i) {
                                    String imageUrl = array[i].replace(
                                            "_thumb.", ".");
                                    mResturantImageList.add(imageUrl);
                                }
                            }

                            if (mResturantImageList.size() > 0) {
                            }
                            // Posted as a plain List; onEvent here accepts only EventBusBean, so
                            // this activity does not handle it itself.
                            EventBus.getDefault().post(
                                    mResturantImageList);

                            // The restaurant name is shown in the gov_level view.
                            mResturantName = content.optString("name", "");
                            gov_level.setText(mResturantName);
                            mScore = content.optString("score", "");
                            mOfficialComment = content.optString("officialComment");
                            // e.g. score "4.5" is shown as "4.5分".
                            radio.setText(mScore + "分");
                            mCollection = content
                                    .optBoolean("yesCollection");
                            // The checkbox mirrors the server's favourite state on every load.
                            if (mCollection) {
                                mSave.setChecked(true);
                            } else {
                                mSave.setChecked(false);
                            }
                            mLatitude = content.optDouble("latitude", 0.0);
                            mLongtitude = content
                                    .optDouble("longitude", 0.0);
                            // DistanceUtil gives metres between the user's stored position and the
                            // restaurant; missing coordinates default to 0.0.
                            LatLng mine = new LatLng(App.mUser.latitude,
                                    App.mUser.longtitude);
                            LatLng restaurant = new LatLng(mLatitude, mLongtitude);
                            // "0.00" keeps two decimals, and the distance is converted from metres
                            // to kilometres. For example 1234.5 m gives "1.23公里", and 500 m gives
                            // "0.50公里".
                            DecimalFormat df = new DecimalFormat("0.00");
                            // On Android optString turns a JSON null into the text "null", so that
                            // case is treated like a missing value and only the label is shown.
                            if (content.optString("businessHours") == null ||
                                    content.optString("businessHours").length() == 0 ||
                                    "null".equals(content.optString("businessHours"))) {
                                tv_business_hours.setText("营业时间：");
                            } else {
                                tv_business_hours.setText("营业时间：" + content.optString("businessHours"));
                            }
                            distance.setText(df.format(DistanceUtil
                                    .getDistance(mine, restaurant) / 1000)
                                    + "公里");
                            // The label is only ever made visible here, never hidden, so the state
                            // set in onCreate otherwise stays.
                            if (App.mUser.gpsCityName != null) {
                                String cityName = content.optString("cityName",
                                        "");
                                if (cityName.equals(App.mUser.gpsCityName)) {
                                    distance.setVisibility(View.VISIBLE);
                                }
                            }
                            // The star rating uses the integer "level", while the score text above
                            // uses "score".
                            ratingBar.setRating(content.optInt("level"));
                            tel.setText(content.optString("phone", ""));
                            String region = content.optString("region", "");
                            // With a region the address reads "<region>  <address>", separated by
                            // two spaces.
                            if (Util.isEmptyString(region)) {
                                address_detail.setText(content
                                        .optString("address", ""));
                            } else {
                                address_detail.setText(region
                                        + "  "
                                        + content.optString("address", ""));
                            }
                            String youhuiContent = Util.checkNetString(
                                    content.optString("discountDesc", ""), "");

                            // An empty discount, or one containing "无", shows the "coming soon"
                            // text with the empty icon instead.
                            if (TextUtils.isEmpty(youhuiContent)
                                    || youhuiContent.contains("无")) {
                                you_hui.setText("很快会有优惠信息哦");
                                you_hui.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.bg_hui_none),
                                        null);
                            } else {
                                you_hui.setText("优惠信息：" + youhuiContent);
                                you_hui.setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        getResources().getDrawable(
                                                R.drawable.bg_hui), null);
                            }
                            mCost = content.optInt("price");
                            // e.g. price 58 shows "￥58".
                            mAverPrice.setText("￥" + mCost);
                            // Comments are loaded only after a successful detail response.
                            loadCommentData(true);
                        }
                        // The comment request is still in flight here, so after a successful load
                        // the list is empty and the no-content view shows until the comment
                        // response hides it.
                        if (mCommentList.size() > 0) {
                            mViewNocontent.setVisibility(View.INVISIBLE);
                        } else {
                            mViewNocontent.setVisibility(View.VISIBLE);
                        }
                    }
                }, mErrorListener);
    }

    /**
     * Sets the no-content view, then hands the error to the base class's errorListener.
     */
    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (mCommentList.size() > 0) {
                mViewNocontent.setVisibility(View.INVISIBLE);
            } else {
                mViewNocontent.setVisibility(View.INVISIBLE);
            }

            errorListener.onErrorResponse(error);
        }
    };

    private Dialog dialog = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.right_img:
                // Share link to the restaurant's public page.
                String url = "http://203.0.113.10:8087/share/restaurant/shareRestaurantHtm"
                        + "?restaurantId=" + mRestaurantId;
                // e.g. name "A", score "4.5", cost 58 gives "…A，好评：4.5，¥58/人，点击查看更多" followed by
                // the link.
                String content = "我在天下潮人APP上发现这个店很赞哦！" + mResturantName
                        + "，好评：" + mScore + "，" + "¥" + mCost
                        + "/人，点击查看更多" + url;
                AppUtil.showShare(false, null, false, mContext,
                        mResturantName, url, mResturantImageUrl, content,
                        mLayoutRoot);

                break;
            case R.id.save:
                // mCollection and the checkbox change only after a successful response, and are
                // set from the result. The tap has already toggled the box, so it is put back
                // until then.
                mSave.setChecked(mCollection);
                if (!mCollection) {
                    // Failures go to the base errorListener, and mCollection is left unchanged.
                    showProgress();
                    VolleyHelper.postMemberFavorite(mContext,
                            MemberFavoriteType.RESTAURANT, mRestaurantId,
                            App.mUser.memberId,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (isSuccess(response)) {
                                        mCollection = true;
                                        mSave.setChecked(true);
                                        ToastUtils.showShort(mContext,
                                                "收藏成功");
                                    }
                                }
                            }, errorListener);
                } else {
                    showProgress();
                    VolleyHelper.postMemberUnFavorite(mContext,
                            MemberFavoriteType.RESTAURANT, mRestaurantId,
                            App.mUser.memberId,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (isSuccess(response)) {
                                        mCollection = false;
                                        mSave.setChecked(false);
                                        ToastUtils.showShort(mContext,
                                                "取消收藏成功");
                                    }
                                }
                            }, errorListener);
                }
                break;
            case R.id.comment:
                Intent intent = new Intent();
                intent.setClass(mContext, FoodCommentActivity.class);
                intent.putExtra("restaurantId", mRestaurantId);
                intent.putExtra("resturant_img", mResturantImageUrl);
                intent.putExtra("resturant_name", mResturantName);
                // Request code 101 is matched in onActivityResult, which reloads the page when the
                // comment screen returns RESULT_OK.
                startActivityForResult(intent, 101);
                break;
            case R.id.send_word:
                Log.i("wanglei", "send_word");
                // The bar is hidden afterwards in every case, including when publishComment
                // returns early for a reply over 100 characters.
                publishComment();
                ll_send.setVisibility(View.GONE);
                hideInputMethod(mContext, mLayoutRoot);

                break;
            case R.id.tel:
                // The number is read from the label that loadNetData filled with "phone"; an empty
                // label dials "tel:".
                String tel = ((TextView) v).getText().toString();
                Intent telIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + tel));
                telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(telIntent);
                break;
            case R.id.logo:
                // Opens the restaurant image fragment the same way as the "scan" event.
                if (mResturantLogoFragment == null) {
                    mResturantLogoFragment = new ResturantLogoFragment(
                            mResturantImageList,
                            new ResturantLogoFragment.OnClickFragmentListener() {
                                @Override
                                public void onClickFragment(
                                        Fragment fragment) {
                                    FragmentTransaction trans = getSupportFragmentManager()
                                            .beginTransaction();
                                    trans.remove(fragment);
                                    trans.commitAllowingStateLoss();
                                    mResturantLogoFragment = null;
                                }
                            });
                    FragmentTransaction trans = getSupportFragmentManager()
                            .beginTransaction();
                    trans.add(R.id.layoutContainer, mResturantLogoFragment);
                    trans.commitAllowingStateLoss();
                }
                break;
            case R.id.address_detail:
                Intent locationIntent = new Intent(mContext, ResturantLocationActivity.class);
                locationIntent.putExtra("latitude", mLatitude);
                locationIntent.putExtra("longitude", mLongtitude);
                locationIntent.putExtra("restaruant_name", mResturantName);
                // The address is passed as displayed, with the region prefix if there is one.
                locationIntent.putExtra("restaruant_address", address_detail.getText().toString());
                startActivity(locationIntent);
                break;
            case R.id.chao_comment:
                Intent chaoCommentIntent = new Intent(mContext, ChaoCommentActivity.class);
                chaoCommentIntent.putExtra("resturant_id",
                        mRestaurantId);
                startActivity(chaoCommentIntent);
                break;
            case R.id.personal_enter_img:
                mActivity.startActivity(new Intent(mContext,
                        MyActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open image fragment is closed first, and only a later back press leaves the screen.
        if (mResturantLogoFragment != null) {
            FragmentTransaction trans = getSupportFragmentManager()
                    .beginTransaction();
            trans.remove(mResturantLogoFragment);
            trans.commitAllowingStateLoss();
            mResturantLogoFragment = null;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * One row per entry in mCommentList; positions stand in for both item and id.
     */
    class FoodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FoodHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.food_comment_item, parent, false);
                holder = new FoodHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.createTime = (TextView) convertView
                        .findViewById(R.id.createTime);
                holder.averageConsume = (TextView) convertView
                        .findViewById(R.id.textViewAverageConsume);
                holder.textViewConsumeLabel = (TextView) convertView
                        .findViewById(R.id.textView3);
                holder.ratingBar = (RatingBar) convertView
                        .findViewById(R.id.rating_bar);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.suggestFood = (TextView) convertView
                        .findViewById(R.id.suggestFood);
                holder.logo = (CircleImageView) convertView
                        .findViewById(R.id.logo);
                holder.ll_msg_comment = (LinearLayout) convertView.findViewById(R.id.ll_msg_comment);
                holder.tv_comment_report = (TextView) convertView.findViewById(R.id.tv_comment_report);
                holder.listView = (HorizontalListView) convertView
                        .findViewById(R.id.horizontalListView1);
                // Each inflated row owns one image adapter, kept in its holder and refilled
                // through setData on every bind.
                holder.imageAdapter = new CommentImageAdapter();
                holder.listView.setAdapter(holder.imageAdapter);

                holder.comment_listView = (NoScrollListView) convertView.findViewById(R.id.comment_listView);


                holder.listView.setDividerWidth((int) ViewUtil.dip2px(
                        mContext, 10));
                convertView.setTag(holder);
            } else {
                holder = (FoodHolder) convertView.getTag();
            }
            Comment comment = mCommentList.get(position);

            // Placeholder rows have no memberId. They are shrunk to 100 px, made invisible and
            // returned before any binding. A comment row gets its own height and visibility back,
            // as its view may have been a placeholder's.
            ViewGroup.LayoutParams parames = convertView.getLayoutParams();
            // Placeholders have a null memberId; real comments from the server carry the memberId
            // text.
            if (comment.memberId == null || "".equals(comment.memberId) || comment.memberId.length() == 0) {
                parames.height = 100;
                convertView.setLayoutParams(parames);
                convertView.setVisibility(View.INVISIBLE);
                return convertView;
            }
            // Restores the normal height and visibility, since a recycled view may have been a
            // placeholder's.
            parames.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(parames);
            convertView.setVisibility(View.VISIBLE);

            if (comment.commentBoList != null) {
                CommentAdapter cAdapter;
                // An adapter is filled only when a comment is first seen. Later pages reuse it and
                // do not add that comment's replies again; a reload starts from an empty map.
                if (!AdapterMap.keySet().contains(comment.restaurantCommentId)) {
                    cAdapter = new CommentAdapter(mContext);
                    AdapterMap.put(comment.restaurantCommentId, cAdapter);
                    // The map entry is made before filling, so later binds of this comment find
                    // the same adapter and its replies are added once.
                    cAdapter.clearData();
                    ListBean.clear();
                    cAdapter.addData(comment.commentBoList);
                } else
                    cAdapter = AdapterMap.get(comment.restaurantCommentId);
                holder.comment_listView.setAdapter(cAdapter);
            } else {
                // A recycled row must not keep the replies of the comment it showed before.
                holder.comment_listView.setAdapter(null);
            }

            // A new listener is set on each bind, so a recycled row reports from its current
            // position.
            holder.tv_comment_report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    View v = LayoutInflater.from(FoodSellerActivity.this).inflate(R.layout.dialog_report, null);
                    dialog.setContentView(v);
                    ListView ls_report = (ListView) dialog.findViewById(R.id.ls_report);
                    Button btncancle = (Button) dialog.findViewById(R.id.btncancle);
                    ls_report.setAdapter(new BaseAdapter() {
                        // Five fixed report reasons, one per row of the dialog list.
                        String[] array = {"色情/暴力信息", "广告信息", "钓鱼/欺诈信息", "诽谤/造谣信息", "其他"};
                        LayoutInflater li = LayoutInflater.from(FoodSellerActivity.this);

                        @Override
                        public View getView(int position, View arg1, ViewGroup arg2) {
                            View v = li.inflate(R.layout.item_report, null);
                            TextView tv = (TextView) v.findViewById(R.id.tv_report);
                            tv.setText(array[position]);
                            return v;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public Object getItem(int position) {
                            return array[position];
                        }

                        @Override
                        public int getCount() {
                            return array.length;
                        }
                    });
                    // Any reason closes the dialog and shows a success toast.
                    ls_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            dialog.dismiss();
                            Toast.makeText(FoodSellerActivity.this, "举报成功", Toast.LENGTH_LONG).show();
                        }
                    });
                    btncancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(true);
                    dialog.show();
                }
            });
            holder.name.setText(comment.name);

            // Copied into finals for the avatar listener below.
            final String memberId = comment.memberId;
            final String memberName = comment.name;


            holder.ratingBar.setRating(comment.score);

            holder.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChaoPersonalInfoActivity.class);
                    intent.putExtra("name", memberName);
                    intent.putExtra("userId", memberId);
                    mActivity.startActivity(intent);
                }
            });

            holder.ll_msg_comment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Sets the reply target for a top-level comment. restaurantCommentId lets
                    // onEvent find the adapter registered in getView.
                    CommentBoList target = new CommentBoList();
                    target.TagName = comment.name;
                    // Integer.parseInt throws NumberFormatException on an empty or non-numeric id.
                    target.restaurantCommentId = Integer.parseInt(comment.restaurantCommentId);

                    try {
                        // 移动昵称到快回复文字上
                        target.replyTitle = URLDecoder.decode(App.mUser.loginName,
                                "utf-8")
                                + "|回复|"
                                + comment.name;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Logged out there is no member id: 0 is sent, which the server refuses.
                    target.memberId = TextUtils.isEmpty(App.mUser.memberId) ? 0 : Integer.parseInt(App.mUser.memberId);
                    // Tag "adapter" takes the first branch of onEvent, which finds the adapter by
                    // restaurantCommentId; the event's own adapter is null.
                    EventBus.getDefault().post(new EventBusBean("adapter", target, null));
                }
            });
            // The server's missing price (-1) hides the price and its caption; a price of 0 still
            // shows "￥0".
            if (comment.price < 0) {
                holder.averageConsume.setVisibility(View.INVISIBLE);
                holder.textViewConsumeLabel.setVisibility(View.INVISIBLE);
            } else {
                holder.averageConsume.setText("￥" + comment.price);
                holder.averageConsume.setVisibility(View.VISIBLE);
                holder.textViewConsumeLabel.setVisibility(View.VISIBLE);
            }
            holder.content.setText(comment.content);
            if (Util.isEmptyString(comment.specialFood)) {
                holder.suggestFood.setVisibility(View.INVISIBLE);
            } else {
                holder.suggestFood.setVisibility(View.VISIBLE);
                holder.suggestFood.setText("推荐菜：" + comment.specialFood);
            }
            // A missing time (0) removes the label entirely.
            if (comment.createTime != 0) {
                holder.createTime.setText(TimeUtil.longFormat4(comment.createTime));
                holder.createTime.setVisibility(View.VISIBLE);
            } else {
                holder.createTime.setVisibility(View.GONE);
            }
            String imageUrl = Util.getImgNetUrl(comment.url);

            VolleyHelper.loadImageByNetworkImageView(imageUrl, holder.logo,
                    R.drawable.user_icon_default);

            // Width fits the thumbnails exactly: 50 dp each plus 10 dp gaps, so three images give
            // 3×50 + 2×10 = 170 dp.
            if (comment.pic != null && comment.pic.length > 0) {
                holder.listView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = holder.listView
                        .getLayoutParams();
                params.width = (int) (ViewUtil.dip2px(mContext, 50)
                        * comment.pic.length + ViewUtil.dip2px(mContext,
                        10)
                        * (comment.pic.length - 1));
                holder.listView.setLayoutParams(params);
                holder.imageAdapter.setData(comment.pic);
            } else {
                // The old images stay in the image adapter but the strip is hidden.
                holder.listView.setVisibility(View.GONE);
            }


            return convertView;
        }
    }

    /**
     * Views of one comment row, kept in the row's tag so findViewById runs only when a row is
     * inflated.
     */
    private static class FoodHolder {
        public TextView name;
        public TextView createTime;
        public RatingBar ratingBar;
        public TextView content;
        public CircleImageView logo;
        public HorizontalListView listView;
        public CommentImageAdapter imageAdapter;
        public TextView suggestFood;
        public TextView averageConsume;
        public TextView textViewConsumeLabel;
        public TextView tv_comment_report;
        public LinearLayout ll_msg_comment;
        public NoScrollListView comment_listView;
    }

    /**
     * Thumbnail strip of one comment; tapping any image opens all of them full size.
     */
    class CommentImageAdapter extends BaseAdapter {
        private String[] mImageUrlArray = null;

        /**
         * Keeps the caller's array and redraws the strip.
         */
        public void setData(String[] picArray) {
            mImageUrlArray = picArray;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mImageUrlArray != null ? mImageUrlArray.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.food_comment_image, parent, false);
            }
            // Rebound on every call so a recycled view opens its current image
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Builds full-size URLs for the viewer by dropping "_thumb.": "p_thumb.jpg"
                    // becomes "p.jpg".
                    ArrayList<String> imageUrlList = new ArrayList<String>();

                    for (String imageUrl : mImageUrlArray) {
                        imageUrl = Util.getImgNetUrl(imageUrl);
                        imageUrl = imageUrl.replace("_thumb.", ".");
                        imageUrlList.add(imageUrl);
                    }

                    Intent intent = new Intent(mContext,
                            CommentLargeImageActivity.class);
                    intent.putStringArrayListExtra("image_url_list",
                            imageUrlList);
                    // The viewer opens at the tapped image.
                    intent.putExtra("current_item_index", position);
                    startActivity(intent);
                }

            });

            // The strip itself loads the path as given, so thumbnails stay small.
            String imageUrl = mImageUrlArray[position];

            imageUrl = Util.getImgNetUrl(imageUrl);
            // The item layout's root must be a NetworkImageView, or this cast throws
            // ClassCastException.
            NetworkImageView imageView = (NetworkImageView) convertView;
            VolleyHelper.loadImageByNetworkImageView(imageUrl, imageView,
                    R.drawable.comment_img_default);
            return convertView;
        }
    }

    /**
     * 发表评论并回复
     */
    private void publishComment() {
        final CommentBoList tmp = new CommentBoList();
        if (operationAdapter != null && currentBean != null) {
            currentBean.content = word_input.getText().toString();
            // Over 100 characters shows a toast and keeps currentBean, so the same target can be
            // sent again.
            if (currentBean.content.length() > 100) {
                Toast.makeText(mContext, "回复字数不能超过100个字", Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Content and title are URL-encoded into a separate bean, while currentBean keeps the
            // plain text.
            try {
                tmp.content = URLEncoder.encode(currentBean.content, "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            tmp.id = currentBean.id;
            tmp.memberId = currentBean.memberId;
            try {
                tmp.replyTitle = URLEncoder.encode(currentBean.replyTitle,
                        "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            tmp.restaurantCommentId = currentBean.restaurantCommentId;
            tmp.TagName = currentBean.TagName;
            currentBean = null;
            try {
                Gson gson = new Gson();

                // Goes through Gson and back into a JSONObject because replyComment takes a
                // JSONObject body.
                String commentGson = gson.toJson(tmp);

                JSONObject object = new JSONObject(commentGson);
                VolleyHelper.replyComment(mContext, object,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (isSuccess(response)) {
                                    ToastUtils.showShort(mContext, "回复成功");
                                    // The reply is added to the target list only after the server
                                    // reports success; tmp is the encoded copy that was sent.
                                    operationAdapter.addData(tmp);
                                }
                            }
                        }, errorListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void updateMessageDot() {
        super.updateMessageDot();
        if (mInstance.hasNewMessages()) {
            mImgDot.setVisibility(View.VISIBLE);
        } else {
            mImgDot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load links itself instead of
     * handing them to another app.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the comment screen started from onClick; a successful result reloads the whole
        // page.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            loadData();
        }

    }
}
