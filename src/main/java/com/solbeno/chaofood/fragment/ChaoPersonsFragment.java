/*
 * Shows a paged, pull-to-refresh list of active members fetched from the server, filtered by a
 * category picked in a drop-down popup and by a typed search keyword. Picking a category
 * (selectIndex), searching (refresh) or pulling down resets mPageNum to 1 and sets mIsUpdate, so
 * the response handler in getData replaces mPersonList. Pulling up increments the page instead and
 * appends. mPersonList is shared between that handler and ChaoPersonAdapter, which draws each row
 * and opens the member's info screen on tap. The views built in onCreateView must exist before
 * selectIndex, refresh or setCityId run, since all three reach them through fields.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.data.SelectedAdapter;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChaoPersonsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * memberType is the category sent to the server; selectIndex maps popup index 0, 1, 2, 3 to 3,
     * 1, 2, 0, so the initial 3 matches index 0.
     */
    private int mPageNum = 1, mPageSize = 10, memberType = 3;
    /**
     * mIsUpdate true makes the next successful response clear the list before adding rows, and
     * false makes it append. mIsLastPage holds the server's "lastPage" flag from the latest
     * successful page.
     */
    private boolean mIsUpdate = true, mIsLastPage = false;
    private ArrayList<Person> mPersonList = new ArrayList<>();
    private ChaoPersonAdapter mChaoPersonAdapter;
    /**
     * Labels for the popup list and the header text; selectIndex indexes into this array with the
     * chosen position.
     */
    private String[] mChaosArray;
    private PopupWindow popupwindow;
    private int mCurIndex = 0;
    private EditText mEditTextSearch = null;
    /**
     * Holds the URL-encoded search text sent with each request; selectIndex resets it to "" and
     * refresh sets it.
     */
    private String keyword;
    private ImageView mImageViewClear;
    private PullToRefreshListView mPullToRefreshListView;
    private View mPopupView;
    private SelectedAdapter mSelectedAdapter;
    private TextView mRightText;
    /**
     * Message 0 ends the pull-to-refresh animation; no other message codes are handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    mPullToRefreshListView.onRefreshComplete();
                    break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_chao_person, null);
        mChaosArray = getResources().getStringArray(R.array.chao_array);
        mRightText = (TextView) view.findViewById(R.id.right);
        mRightText.setText(R.string.all);
        mRightText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.arrow_down), null);
        mRightText.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_listView);
        View viewNocontent = view.findViewById(R.id.textViewNoContent);
        // The empty view appears whenever the adapter reports zero rows.
        mPullToRefreshListView.setEmptyView(viewNocontent);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = true;
                mPageNum = 1;
                if (mRefreshLocationListener != null)
                    mRefreshLocationListener.refreshLocation();
                loadData();
                // The indicator is closed after 2 seconds whether or not the response has arrived
                // yet.
                mHandler.sendEmptyMessageDelayed(0, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIsUpdate = false;
                // On the last page no request is made and the indicator is closed at once.
                if (mIsLastPage) {
                    mHandler.sendEmptyMessage(0);
                    ToastUtils.showShort(mContext, "已经是最后一页");
                } else {
                    // The page is raised before the request, and getData's callbacks lower it
                    // again when the request fails.
                    mPageNum++;
                    loadData();
                    mHandler.sendEmptyMessageDelayed(0, 2000);
                }

            }
        });
        mChaoPersonAdapter = new ChaoPersonAdapter();
        mPullToRefreshListView.setAdapter(mChaoPersonAdapter);
        // Inflated once; every PopupWindow built in showPopuwindow reuses this same content view
        // and its list.
        mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
        ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);

        mImageViewClear = (ImageView) view.findViewById(R.id.imageViewClear);
        mImageViewClear.setOnClickListener(this);
        mSelectedAdapter = new SelectedAdapter(mContext, mChaosArray);
        listview.setAdapter(mSelectedAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex(position);
            }
        });

        mEditTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
        mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the search action is handled and consumed; other editor actions return
                // false so default handling still runs.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String keyword = v.getText().toString();
                    Log.i("wanglei", "keyword = " + keyword);
                    refresh(keyword);
                    return true;
                }
                return false;
            }
        });

        mEditTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the clear button's space, so the search box
                // does not shift as text comes and goes.
                if (TextUtils.isEmpty(s.toString())) {
                    mImageViewClear.setVisibility(View.INVISIBLE);
                } else {
                    mImageViewClear.setVisibility(View.VISIBLE);
                }

            }
        });
        // Initial load for the first category, placed last because selectIndex touches
        // mEditTextSearch and mSelectedAdapter, which must be set by now.
        selectIndex(mCurIndex);
        return view;
    }

    /**
     * Switches category: for example, index 2 sets memberType 2 and the header to mChaosArray[2],
     * then reloads page 1 with an empty keyword. Indices outside 0 to 3 leave memberType
     * unchanged.
     */
    private void selectIndex(int index) {
        mCurIndex = index;
        mRightText.setText(mChaosArray[index]);
        if (popupwindow != null)
            popupwindow.dismiss();
        switch (index) {
            case 0:
                memberType = 3;
                break;
            case 1:
                memberType = 1;
                break;
            case 2:
                memberType = 2;
                break;
            case 3:
                memberType = 0;
                break;
        }
        keyword = "";
        // Clearing the text also runs the watcher above, which hides the clear button.
        mEditTextSearch.setText("");
        mSelectedAdapter.setSelectItemIndex(index);
        mIsUpdate = true;
        mPageNum = 1;
        loadData();
    }

    /**
     * 搜索
     */
    private void refresh(String keyword) {
        try {
            // For example "a b" becomes "a+b"; if encoding throws, this.keyword keeps its previous
            // value.
            this.keyword = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // A search always restarts at page 1 with 10 rows per page, and replaces the rows shown.
        mIsUpdate = true;
        mPageNum = 1;
        mPageSize = 10;
        getData();
    }


    class ChaoPersonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPersonList.size();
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
            ChaoPersonHolder holder;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only once per
            // inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chao_person_item, parent, false);
                holder = new ChaoPersonHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.img = (CircleImageView) convertView.findViewById(R.id.img);
                holder.label = (TextView) convertView.findViewById(R.id.label);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                convertView.setTag(holder);
            } else {
                holder = (ChaoPersonHolder) convertView.getTag();
            }
            final Person person = mPersonList.get(position);
            // Decodes names that look percent-encoded, with a '%' at index 0 and index 3, as in
            // "%E5%..."; other names are shown as stored. If decoding throws, a recycled row keeps
            // its previous name text.
            if (person.loginName.startsWith("%") && person.loginName.length() > 3 && person.loginName.charAt(3) == '%') {
                try {
                    holder.name.setText(URLDecoder.decode(person.loginName, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                holder.name.setText(person.loginName);
            }
            holder.distance.setText("距离：" + person.distance + "公里");
            // Distance shows only while the user is in the located city, the same case in which
            // getData sends no city id.
            if (App.mUser.isLocationCity)
                holder.distance.setVisibility(View.VISIBLE);
            else {
                holder.distance.setVisibility(View.INVISIBLE);
            }
            // regionType 1 and 2 get their own icons; any other value, including the default 0,
            // gets the ordinary-member icon.
            if (person.type == 1) {
                holder.label.setBackgroundResource(R.drawable.chao_personal_icon);
            } else if (person.type == 2) {
                holder.label.setBackgroundResource(R.drawable.unchao_personal_icon);
            } else {
                holder.label.setBackgroundResource(R.drawable.none_chao_person_icon);//普通会员
            }
            VolleyHelper.loadImageByNetworkImageView(person.headPic, holder.img, R.drawable.group_owner_icon);
            // A new listener is set on every bind so it captures this row's person. The raw
            // loginName, possibly still encoded, is passed on.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ChaoPersonalInfoActivity.class);
                    intent.putExtra("name", person.loginName);
                    intent.putExtra("userId", person.id);
                    mActivity.startActivity(intent);
                }
            });
            return convertView;
        }
    }

    @Override
    public void loadNetData() {
        getData();
    }

    /**
     * 获取所有超人类别活跃人员信息列表
     */
    private void getData() {
        showProgress();
        String cityId = App.mUser.cityId;
        // With a located city the request goes out with a null city id; otherwise the stored city
        // id is used.
        if (App.mUser.isLocationCity) {
            cityId = null;
        }
        VolleyHelper.getActiveMemberList(mContext, mPageNum, mPageSize, memberType, App.mUser.memberId, cityId, keyword, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isSuccess(response)) {
                    JSONObject content = response.optJSONObject("content");
                    mIsLastPage = content.optBoolean("lastPage");
                    JSONArray items = content.optJSONArray("items");
                    // For example, a successful page 2 with 10 items after a page 1 of 10 grows
                    // the list to 20 rows.
                    if (mIsUpdate)
                        mPersonList.clear();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        Person person = new Person();
                        // loginName defaults to "" so the startsWith check in getView always has a
                        // string; optString without a default gives "" for a missing id or
                        // headPic.
                        person.loginName = item.optString("loginName", "");
                        person.type = item.optInt("regionType", 0);
                        person.distance = item.optString("distance", "");
                        person.id = item.optString("id");
                        person.headPic = item.optString("headPic");
                        mPersonList.add(person);
                    }
                    mChaoPersonAdapter.notifyDataSetChanged();
                } else if (mPageNum > 1) {
                    mPageNum--;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed pull-up leaves the page number where it was, so the next one asks again.
                if (mPageNum > 1) {
                    mPageNum--;
                }
                // After the rollback the error goes to the errorListener inherited from
                // BaseFragment.
                errorListener.onErrorResponse(error);
            }
        });
    }


    /**
     * Plain record filled field by field in getData and read by getView.
     */
    class Person {
        public String id, distance, loginName, headPic;
        public int type;
    }


    /**
     * Builds a new window around the shared mPopupView on each open; selectIndex dismisses the
     * most recent one. Focusable, outside-touchable and a background drawable let a tap outside
     * close it. The width is then fixed at 300 pixels, overriding WRAP_CONTENT, and the window
     * drops 100 pixels left of the anchor.
     */
    public void showPopuwindow(View clickView) {
        //设置contentView
        popupwindow = new PopupWindow(mPopupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupwindow.setFocusable(true);
        popupwindow.setOutsideTouchable(true);
        popupwindow.setBackgroundDrawable(new BitmapDrawable());
        popupwindow.setWidth(300);
        popupwindow.showAsDropDown(clickView, -100, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                showPopuwindow(v);
                break;
            case R.id.imageViewClear:
                // Only empties the box, which hides the clear button through the watcher; no
                // request is made.
                mEditTextSearch.setText("");
                break;
        }
    }


    /**
     * Static so it holds no reference to the fragment; it caches one row's views.
     */
    private static class ChaoPersonHolder {
        public TextView name, distance;
        public CircleImageView img;
        public TextView label;

    }

    /**
     * Reloads the first page of the current category and keyword, reading the city from App.mUser
     * at request time.
     */
    public void setCityId() {
        // Setting mIsUpdate makes the response replace the rows of the previous city instead of
        // appending to them.
        mIsUpdate = true;
        mPageNum = 1;
        getData();
    }

}
