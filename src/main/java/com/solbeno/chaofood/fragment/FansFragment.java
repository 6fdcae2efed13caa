/*
 * Shows a paged list of a user's fans from VolleyHelper.getFansList, ten rows a page, in a
 * pull-to-refresh list. Pulling down asks for page 1 again and replaces the rows; pulling up asks
 * for the next page and appends it, until the server reports the last page. loadNetData sends the
 * request for mPageNum, and parseResult fills mConcernDataList, which ConcernAdapter reads
 * directly. A failed page steps mPageNum back. Message 0 on mHandler ends the refresh animation,
 * both on a response and after a 3-second fallback. Tapping a row opens ChaoPersonalInfoActivity
 * for that fan's member id.
 */
package com.solbeno.chaofood.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solbeno.chaofood.App;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.activity.ChaoPersonalInfoActivity;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshBase;
import com.solbeno.chaofood.pulltorefresh.PullToRefreshListView;
import com.solbeno.chaofood.utils.ToastUtils;
import com.solbeno.chaofood.volley.manager.VolleyHelper;
import com.solbeno.chaofood.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FansFragment extends BaseFragment{
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * 1-based page that the next request asks for; it is changed before the request and stepped
	 * back if that request fails.
	 */
	private int mPageNum=1;
	private int mPageSize=10;
	private ArrayList<ConcernData> mConcernDataList=new ArrayList<ConcernData>();
	private ConcernAdapter mConcernAdapter;
	/**
	 * Copied from the server's "lastPage" flag on each successful response; while true, pull-up
	 * sends no request.
	 */
	private boolean mIsLastPage=false;
	/**
	 * True only for a pull-down, which makes parseResult clear the rows before appending page 1; a
	 * pull-up sets it false so its page is appended.
	 */
	private boolean mIsUpdate;
	private String mUserId;
	private String mId;
	private View viewNocontent;
	public FansFragment(){
		// With no argument, the list shows the fans of the user held in App.mUser. One the system
		// recreates gets its id back from the arguments in onCreateView.
		mUserId=App.mUser.memberId;
	}
	/**
	 * Also puts the id in the arguments, so a fragment recreated with the no-argument constructor
	 * still shows this user's fans.
	 */
	public FansFragment(String userId){
		mUserId=userId;
		Bundle args=new Bundle();
		args.putString("userId", userId);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The arguments take precedence over the id set by either constructor.
		if(getArguments()!=null){
			mUserId=getArguments().getString("userId");
		}
		View  view=inflater.inflate(R.layout.concern_fragment, null);
		// The list field outlives the view, so rows from an earlier view are dropped before the
		// first load appends, and paging starts again from the first page.
		mConcernDataList.clear();
		mPageNum=1;
		mIsLastPage=false;
		mPullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.pull_listView);
		viewNocontent = view.findViewById(R.id.textViewNoContent);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mPageNum=1;
				mIsUpdate=true;
				loadData();
				// Fallback that ends the refresh animation after 3 seconds even if no response
				// comes; the response handler also sends message 0.
				mHandler.sendEmptyMessageDelayed(0,3000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mIsUpdate=false;
				if(!mIsLastPage){
					// Example: with page 2 shown, this asks for page 3; a failure brings mPageNum
					// back to 2, so the next pull-up asks for page 3 again.
					mPageNum++;
					loadData();
					mHandler.sendEmptyMessageDelayed(0,3000);
				}else{
					ToastUtils.showShort(mContext, R.string.already_last_page);
					// No request on the last page, so the animation is stopped at once.
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		mConcernAdapter=new ConcernAdapter();
		mPullToRefreshListView.setAdapter(mConcernAdapter);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Log.e("minrui", "arg2="+position);
				ConcernData concernData=mConcernDataList.get(position);
				Intent intent=new Intent(mContext,ChaoPersonalInfoActivity.class);
				intent.putExtra("userId", concernData.id);
				startActivity(intent);
			}
		});
		loadData();
		return view;
	}
	@Override
	public void loadNetData() {
		showProgress();
		VolleyHelper.getFansList(mContext, mPageNum, mPageSize, mUserId, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Ends the refresh animation before parsing, whether or not the response reports
				// success.
				mHandler.sendEmptyMessage(0);
				parseResult(response);
			}
		}, mErrorListener);
		
	}

	/**
	 * On success, clears the rows only for a pull-down, stores lastPage, appends one ConcernData
	 * per item and redraws. On failure it steps back a page above 1. In both cases the no-content
	 * view is shown only when no rows are held.
	 */
	private void parseResult(JSONObject response) {
		if (isSuccess(response)) {
			JSONObject content=response.optJSONObject("content");
			if(mIsUpdate){
				mConcernDataList.clear();
			}
			mIsLastPage=content.optBoolean("lastPage");
			JSONArray itemsJsonArray=content.optJSONArray("items");
			for(int i=0;i<itemsJsonArray.length();i++){
				JSONObject itemJsonObject=itemsJsonArray.optJSONObject(i);
				ConcernData concernData=new ConcernData();
				concernData.img=itemJsonObject.optString("headPic");
				concernData.id=itemJsonObject.optString("memberId");
				concernData.name=itemJsonObject.optString("memberName");
				mConcernDataList.add(concernData);
			}
			mConcernAdapter.notifyDataSetChanged();
			
		}else if(mPageNum>1){
			mPageNum--;
		}
		if(mConcernDataList.size()==0){
			viewNocontent.setVisibility(View.VISIBLE);
		}else{
			viewNocontent.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * One row, filled from an item's "memberName", "memberId" and "headPic".
	 */
	class ConcernData{
		public String name;
		public String id;
		public String img;
	}
	class ViewHolder{
		public TextView name;
		public CircleImageView img;
	}
	/**
	 * getItem and getItemId both return the position; the row data is read from mConcernDataList
	 * by position.
	 */
	class ConcernAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mConcernDataList.size();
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
			ViewHolder viewHolder;
			final ConcernData concernData;
			// Inflates and tags a new row only when no recycled view is given; a recycled one
			// reuses the ViewHolder stored in its tag.
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.concern_item, null);
				viewHolder=new ViewHolder();
				viewHolder.name=(TextView)convertView.findViewById(R.id.name);
				viewHolder.img=(CircleImageView)convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			concernData=mConcernDataList.get(position);
			viewHolder.name.setText(concernData.name);
			// group_owner_icon is the placeholder for the head picture.
			VolleyHelper.loadImageByNetworkImageView(concernData.img, viewHolder.img, R.drawable.group_owner_icon);
			// Set again on each bind so the listener holds the data of the row now shown in this
			// recycled view; it also passes the name.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent  intent=new Intent();
					intent.setClass(mContext, ChaoPersonalInfoActivity.class);
					intent.putExtra("userId", concernData.id);
					intent.putExtra("name",concernData.name);
					startActivity(intent);
				}
			});	
			return convertView;
		}
		
	}
	/**
	 * Steps back a failed pull-up's page and updates the empty view before handing the error to
	 * the shared errorListener.
	 */
	protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed pull-up leaves the page number where it was, so the next one asks again.
			if(mPageNum>1){
				mPageNum--;
			}
			if(mConcernDataList.size()==0){
				viewNocontent.setVisibility(View.VISIBLE);
			}else{
				viewNocontent.setVisibility(View.INVISIBLE);
			}
			// After local bookkeeping, the error goes to the shared errorListener.
			errorListener.onErrorResponse(error);
		}
	};
	/**
	 * 刷新结束标志
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 can arrive twice per load, once from the response and once from the
			// 3-second fallback.
			switch (msg.what) {
			case 0:
				mPullToRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
}
