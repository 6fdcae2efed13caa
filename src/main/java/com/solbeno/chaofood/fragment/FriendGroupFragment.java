/*
 * Hosts two tabs as child fragments in friend_group_content: SubFriendGroupFragment under tag "0"
 * and TopicFragment under tag "1". On creation it loads all circle types into App.mCircleTypeList
 * and then clicks the first tab. A tab click hides every child and then shows or creates the
 * chosen one, in two separate transactions. The "+" button opens a drop-down with entries for
 * PublishTopicActivity and CreateFriendGroupAcitivity, and the search button opens SearchActivity.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.CreateFriendGroupAcitivity;
import com.solbeno.chaofood.activity.PublishTopicActivity;
import com.solbeno.chaofood.activity.SearchActivity;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈碎片
 */
public class FriendGroupFragment extends BaseFragment implements View.OnClickListener {
	private RadioButton mRadioButton1;
	private RadioButton mRadioButton2;
	/**
	 * Each is null until its tab is first chosen or the child manager restores it under its tag.
	 */
	private SubFriendGroupFragment mSubFriendGroupFragment;
	private TopicFragment mTopicFragment;
	/**
	 * Replaced by a new PopupWindow on each "+" tap, which reuses the one inflated mPopupView.
	 */
	private PopupWindow mPopupwindow;
	private View mPopupView;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_friend_group, null);
		mRadioButton1 = (RadioButton) view.findViewById(R.id.rb_0);
		mRadioButton2 = (RadioButton) view.findViewById(R.id.rb_1);
		mRadioButton1.setOnClickListener(this);
		mRadioButton2.setOnClickListener(this);
		// After a recreation the child manager has brought back the children it had; the tabs take
		// those over instead of adding second copies.
		mSubFriendGroupFragment = (SubFriendGroupFragment) getChildFragmentManager().findFragmentByTag("0");
		mTopicFragment = (TopicFragment) getChildFragmentManager().findFragmentByTag("1");
		// Runs onClick for the first tab, which creates and adds the sub friend group fragment, once
		// the circle types it makes its tabs from are in App.mCircleTypeList.
		VolleyHelper.getAllCircleTypeList(mContext, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (isSuccess(response)) {
					// Cleared before refilling, so reloading does not duplicate types; on a failed
					// response the list keeps its earlier contents.
					App.mCircleTypeList.clear();
					JSONArray types = response.optJSONArray("content");
					for (int i = 0; i < types.length(); i++) {
						HashMap<String, String> type = new HashMap<String, String>();
						type.put("id", types.optJSONObject(i).optString("id"));
						type.put("name", types.optJSONObject(i).optString("name"));
						App.mCircleTypeList.add(type);
					}
				}
				// Runs even when the response is not a success, so the first tab always appears
				// once a response arrives.
				mRadioButton1.performClick();
			}
		}, errorListener);

		mPopupView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView.findViewById(R.id.popuwindow_listview);
		// Menu entries come from group_choose_array; only positions 0 and 1 open a screen.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.popuwindow_item, R.id.name,
				getResources().getStringArray(R.array.group_choose_array));
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(mContext, PublishTopicActivity.class);
					startActivity(intent);
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, CreateFriendGroupAcitivity.class);
					startActivity(intent);
				}
				// Any entry, including one with no action, closes the menu.
				mPopupwindow.dismiss();
			}
		});
		// 点击"+"显示popuwindow菜单

		view.findViewById(R.id.add_btn).setOnClickListener(this);
		view.findViewById(R.id.search_btn).setOnClickListener(this);

		return view;
	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.search_btn:// 搜索
			Intent intent = new Intent();
			intent.setClass(mContext, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.rb_0:// 子朋友圈
			// Hiding and showing are two separate commits, so whichever child was visible is
			// hidden before the chosen one appears.
			hideAllFragment();
			showFragment(0);
			break;
		case R.id.rb_1:// 菜品话题
			hideAllFragment();
			showFragment(1);
			break;
		case R.id.add_btn:// 菜单选择
			showPopuwindow(v);
			break;
		default:
			break;
		}
	}

	@Override
	public void loadNetData() {

	}

	/**
	 * 显示+的添加popuwindow
	 */
	public void showPopuwindow(View v) {
		// 设置PopupWindow的View
		mPopupwindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		// 设置PopupWindow是否能响应外部点击事件
		mPopupwindow.setOutsideTouchable(true);
		// 设置背景，使外部点击可关闭
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow的宽度
		mPopupwindow.setWidth(300);
		// 显示PopupWindow
		mPopupwindow.showAsDropDown(v);
	}

	/**
	 * Hides whichever children exist and skips those not yet created.
	 */
	private void hideAllFragment() {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (mSubFriendGroupFragment != null)
			ft.hide(mSubFriendGroupFragment);
		if (mTopicFragment != null)
			ft.hide(mTopicFragment);
		// commitAllowingStateLoss does not throw when state is already saved, but then the change
		// can be lost if the fragment is restored.
		ft.commitAllowingStateLoss();
	}

	/**
	 * Indices other than 0 and 1 commit an empty transaction.
	 */
	private void showFragment(int index) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		switch (index) {
		case 0:
			// Each child is created and added, under its index as tag, only on first selection.
			// Later selections show the same instance, so its state is kept.
			if (mSubFriendGroupFragment == null) {
				mSubFriendGroupFragment = new SubFriendGroupFragment();
				ft.add(R.id.friend_group_content, mSubFriendGroupFragment, "0");
			} else {
				ft.show(mSubFriendGroupFragment);
			}
			break;
		case 1:
			if (mTopicFragment == null) {
				mTopicFragment = new TopicFragment();
				// Tag "1" is the one onCreateView looks up to recover this child after recreation.
				ft.add(R.id.friend_group_content, mTopicFragment, "1");
			} else {
				ft.show(mTopicFragment);
			}
			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
	}
}
