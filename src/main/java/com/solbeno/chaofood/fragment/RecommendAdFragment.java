package com.solbeno.chaofood.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.bean.EventBusBean;
import com.solbeno.chaofood.bean.RecommendAd;
import com.solbeno.chaofood.utils.DisplayUtil;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Looping ad pager fed by an EventBus list of image URLs. It advances one page every SCROLL_SPEED
 * ms and shows one dot per ad.
 */
public class RecommendAdFragment extends Fragment implements View.OnClickListener {


	private ViewPager vp_ads;
	private LinearLayout ll_dots;
	private List<ImageView> images;
	private List<View> dots;
	/**
	 * Overwritten with ads.size() in initViews. Every page position is taken modulo this value.
	 */
	private int count = 1;
	private Handler handler;
	public static final int SCROLL_SPEED = 4000;
	private Activity mActivity;
	private List<RecommendAd> ads = new ArrayList<RecommendAd>();
	
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // Inflate the layout for this fragment
		 	 mActivity = getActivity();
	        return inflater.inflate(R.layout.fragment_recommend_ad, container, false);
	    }
	    
	    @Override
	    public void onViewCreated(View view, Bundle savedInstanceState) {
	    	EventBus.getDefault().register(this);
	    	findViews(view);
	        init();
	        addListeners();

	        super.onViewCreated(view, savedInstanceState);
	    }
	    
	    @Override
		public void onDestroyView() {
	    	// Paired with the register in onViewCreated, which runs again for a new view.
	    	EventBus.getDefault().unregister(this);
	    	super.onDestroyView();
		}

		RecommendAd ad;
		private void findViews(View view) {
	    	vp_ads = (ViewPager) view.findViewById(R.id.vp_ads);
			ll_dots = (LinearLayout) view.findViewById(R.id.ll_dots);
			
			ads.clear();
		}
	    
	    private void init() {
	    	handler = new Handler();
		}
	    
	    private void addListeners() {
			
		}
	    
	    private void initViews() {
			count = ads.size();
			images = new ArrayList<ImageView>();
			dots = new ArrayList<View>();
			for (int i = 0; i < count; i++) {
				View item = buildChildView();
				ll_dots.addView(item);
				dots.add(item);
			}
			for (int i = 0; i < count; i++) {
				ImageView iv = new ImageView(mActivity);
				iv.setTag(ads.get(i));
				iv.setOnClickListener(this);
				Picasso.with(mActivity).load(ads.get(i).imgurl).into(iv);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				images.add(iv);
			}
		}
	    
		private void initViewPager() {
			vp_ads.setAdapter(new RecommendAdAdapter());
			vp_ads.setOnPageChangeListener(new RecommendAdPageChangedListener());
			// Three or more ads start deep into the virtual range so the user can also swipe
			// backwards. For example, 4 ads give item 400, and 400 % 4 = 0 matches the first dot.
			// Fewer ads have only their real pages, so they start on the first.
			vp_ads.setCurrentItem(count < 3 ? 0 : count * 100);
			// An empty list has no dot to mark and no page to show.
			if (count > 0) {
				dots.get(0).setBackgroundResource(R.drawable.dot_focused);
			}
			handler.postDelayed(runnable, SCROLL_SPEED);
		}
		
		private View buildChildView() {
			View item = new View(mActivity);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(mActivity, 8),
					DisplayUtil.dip2px(mActivity, 8));
			item.setBackgroundResource(R.drawable.dot_normal);
			lp.setMargins(DisplayUtil.dip2px(mActivity, 2), 0,
					DisplayUtil.dip2px(mActivity, 2), 0);
			item.setLayoutParams(lp);
			return item;
		}
		
		@Override
		public void onPause() {
			// Stops auto-scrolling while paused; onResume schedules it again.
			handler.removeCallbacks(runnable);
			super.onPause();
		}
		@Override
		public void onResume() {
			handler.postDelayed(runnable, SCROLL_SPEED);
			super.onResume();
		}
		
		//条目点击

		@Override
		public void onClick(View v) {
			// Every image posts the same "scan" event; the ad stored in the tag is not read here.
			EventBus.getDefault().post(new EventBusBean("scan",null,null));
			
		}
		@SuppressWarnings("rawtypes")
		class RecommendAdAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				// Three or more ads get a near-endless page count so the pager loops. Fewer ads
				// show only the real pages.
				return count < 3 ? count : Integer.MAX_VALUE;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				// Many virtual positions share one ImageView. For example, position 401 with 4 ads
				// uses image 1.
				int cur = position % count;
				add = cur;
				// A View can have only one parent, so a reused image is detached before it is
				// added again.
				if (images.get(cur).getParent() != null) {
					
					((ViewPager) images.get(cur).getParent())
							.removeView(images.get(cur));
				}

				((ViewPager) container).addView(images.get(cur));
				return images.get(cur);
			}

			

			@Override
			public void destroyItem(View container, int position, Object object) {
				// After an empty list there is no image to take out; setAdapter drops the old views.
				if (count == 0) {
					return;
				}
				int cur = position % count;
				remove = cur;
				if (count == 3 && Math.abs(add - remove) == 0) {
					// 三张图时刚添加的同一视图不移除
				} else {
					((ViewPager) container).removeView(images.get(cur));
				}
			}
			
		}
		
		/**
		 * Last image index instantiated and last destroyed, compared in destroyItem.
		 */
		private int add;
		private int remove = 0;
		
		private Runnable runnable = new Runnable() {

			@Override
			public void run() {
				int cur = vp_ads.getCurrentItem();
				// The runnable does not repost itself; onPageSelected schedules the next step.
				vp_ads.setCurrentItem(cur + 1);
			}
		};

		class RecommendAdPageChangedListener implements ViewPager.OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Dropping the pending step before reposting keeps a single timer and restarts the
				// delay after a manual swipe.
				handler.removeCallbacks(runnable);
				int cur = position % count;
				for (int i = 0; i < count; i++) {
					if (i == cur) {
						dots.get(i).setBackgroundResource(
								R.drawable.dot_focused);
					} else {
						dots.get(i).setBackgroundResource(R.drawable.dot_normal);
					}
				}
				handler.postDelayed(runnable, SCROLL_SPEED);
			}
		}

		/**
		 * Each URL is passed as both RecommendAd arguments. The dots, images and pager are then
		 * built from the whole list, in place of those of the list before.
		 */
		public void onEvent(List<String> imageUrlList) {
			ads.clear();
			ll_dots.removeAllViews();
			for (String url : imageUrlList) {
				ads.add(new RecommendAd(url,url));
			}
			
			initViews();
			initViewPager();
		}


}
