/*
 * Lets the user pick a search type from a drop-down and shows the matching list fragment in
 * R.id.content: a TopicListFragment at index 0 or a FriendGroupListFragment at index 1. mMode, set
 * from the drop-down, is the shared state. loadNetData hides both fragments in one transaction and
 * then, in a second, shows the fragment for mMode or creates it on first use. Each fragment is
 * therefore created at most once per activity and keeps its state while hidden. onCreate calls
 * loadData once at start, and the search button calls it again.
 */
package com.solbeno.chaofood.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solbeno.chaofood.R;
import com.solbeno.chaofood.fragment.FriendGroupListFragment;
import com.solbeno.chaofood.fragment.TopicListFragment;

/**
 * 功能描述：动态搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Used both as the index into mSearchArray and as the case in showFragment; any position other
	 * than 0 or 1 hides both fragments and shows none.
	 */
	private int mMode = 0; // 0、按话题，1、按朋友圈
	private EditText mEditTextSearch = null;
	private String[] mSearchArray;
	private PopupWindow mPopupwindow;
	private TextView mSearchText;
	private View mPopupView;

	private TopicListFragment mTopicListFragment;
	private FriendGroupListFragment mFriendGroupListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		mEditTextSearch = (EditText) findViewById(R.id.search_edit);
		// The IME search action is consumed and its keyword only logged, not passed to either
		// fragment; other actions return false and get the default handling.
		mEditTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	boolean handled = false;
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                	String keyword = v.getText().toString();
                    Log.v("", "keyword = " + keyword);
                    handled = true;
                }
                return handled;
            }
        });

		mSearchArray = getResources().getStringArray(R.array.search_type_array);

		mSearchText = (TextView) findViewById(R.id.search_by);
		// The label starts at the first entry, matching the initial mMode of 0.
		mSearchText.setText(mSearchArray[0]);
		mSearchText.setOnClickListener(this);

		// Inflated once and reused by every PopupWindow that showPopuwindow creates.
		mPopupView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow, null);
		ListView listview = (ListView) mPopupView
				.findViewById(R.id.popuwindow_listview);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.popuwindow_item, R.id.name, mSearchArray);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Changes mode and label only; the shown fragment switches on the next
				// loadNetData, which the search button runs.
				mMode = position;
				mSearchText.setText(mSearchArray[position]);
				mPopupwindow.dismiss();
			}
		});

		loadData();
	}

	@Override
	public void loadNetData() {
		hideAllFragment();
		showFragment(mMode);
	}

	/**
	 * Hides whichever fragments exist; commitAllowingStateLoss lets this run even after state has
	 * been saved, at the cost of the change being lost if that state is restored.
	 */
	private void hideAllFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		if (mTopicListFragment != null) {
			trans.hide(mTopicListFragment);
		}
		if (mFriendGroupListFragment != null) {
			trans.hide(mFriendGroupListFragment);
		}
		trans.commitAllowingStateLoss();
	}

	/**
	 * Adds the fragment on first use and otherwise shows the existing hidden instance, so
	 * switching modes does not rebuild its list.
	 */
	private void showFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction trans = fm.beginTransaction();
		switch (index) {
		case 0:
			if (mTopicListFragment == null) {
				mTopicListFragment = new TopicListFragment(2);
				trans.add(R.id.content, mTopicListFragment);
			} else {
				trans.show(mTopicListFragment);
			}
			break;
		case 1:
			if (mFriendGroupListFragment == null) {
				mFriendGroupListFragment = new FriendGroupListFragment(2);
				// The list needs its label before it loads: "-1" is every type of circle.
				mFriendGroupListFragment.setLabelId("-1");
				trans.add(R.id.content, mFriendGroupListFragment);
			} else {
				trans.show(mFriendGroupListFragment);
			}
			break;

		default:
			break;
		}

		trans.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		case R.id.search_by:
			// 显示下拉菜单
			showPopuwindow(v);
			break;
		case R.id.search:
			loadData();
			break;
		default:
			break;
		}

	}

	public void showPopuwindow(View clickView) {

		// A new PopupWindow is made on every tap; mPopupwindow points to the latest one, which the
		// item listener dismisses.
		mPopupwindow = new PopupWindow(mPopupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		// A background drawable is set so that setOutsideTouchable can dismiss the popup on a
		// touch outside it.
		mPopupwindow.setBackgroundDrawable(new BitmapDrawable());
		// The 200 px width overrides WRAP_CONTENT; the popup appears just under the label, shifted
		// 5 px left and 5 px down.
		mPopupwindow.setWidth(200);
		mPopupwindow.showAsDropDown(clickView, -5, 5);
	}
}
