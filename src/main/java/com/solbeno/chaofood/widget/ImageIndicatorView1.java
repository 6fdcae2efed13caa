/*
 * Shows a banner of network images in a ViewFlipper and flips through them on a timer, with one
 * indicator dot per image. setupLayoutByImageUrl adds one NetworkImageView per URL and builds the
 * dots. loop() posts the first message to mHandler, which flips to the next page, advances
 * currentIndex with wrap-around, highlights the matching dot and re-posts itself every mInterval
 * milliseconds. reset() and detaching from the window remove the pending message, which ends the
 * loop. A tap on a page, or a call to tapItem(), reports a page index to the
 * OnBannerItemClickListener.
 */
package com.solbeno.chaofood.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.NetworkImageView;
import com.solbeno.chaofood.R;
import com.solbeno.chaofood.volley.manager.VolleyHelper;

import java.util.List;

public class ImageIndicatorView1 extends RelativeLayout  {

	public static final int	INDICATE_ARROW_ROUND_STYLE	= 0;

	/**
	 * 用户提示
	 */
	public static final int	INDICATE_USERGUIDE_STYLE	= 1;

	private ViewFlipper	mViewFlipper;

	private LinearLayout	indicateLayout;

	private OnItemChangeListener	onItemChangeListener;
	private int	totalCount					= 0;											// 总共的view数量

	private Handler				refreshHandler;

	private Context			mContext;

	private int	currentIndex				= 0;											// 当前所在index

	private int	indicatorStyle				= INDICATE_ARROW_ROUND_STYLE;		// 指示器样式

	private long				refreshTime					= 0;

	private boolean			broadcastEnable				= false;

	private OnItemClickListener onItemClickListener;

	/** 开始播放的时间 **/
	private long				startMils					= DEFAULT_STARTMILS;

	/** 动画间隔时间 **/
	private long				intervalMils					= DEFAULT_INTERVALMILS;

	/** 播放方向，0 表示往队列的后面走，1表示往前走 **/
	private int					direction					= RIGHT;

	/** 轮播总次数 **/
	private int					broadcastTimes				= DEFAULT_TIMES;

	/** 轮播次数统计 **/
	private int					timesCount					= 0;

	/** 指示器 图片的资源id **/
	private int	mIndicatorIconFocusDrawable	= R.drawable.image_indicator_focus;
	private int	mIndicatorIconNorDrawable	= R.drawable.image_indicator;

	private static final int	LEFT						= 1;
	private static final int	RIGHT						= 0;

	private static final long	DEFAULT_STARTMILS			= 2000l;

	/** 默认动画间隔时间 **/
	private static final long	DEFAULT_INTERVALMILS			= 3000l;

	/** 默认播放次数，-1表示无限循环播放 **/
	private static final int	DEFAULT_TIMES				= -1;

	private int					mInterval					= (int) DEFAULT_INTERVALMILS;

	private OnBannerItemClickListener	mOnBannerItemClickListener;

	public interface OnBannerItemClickListener {
		void onBannerItemClick(int pos);
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
		mOnBannerItemClickListener = listener;
	}

	public ImageIndicatorView1(Context context) {
		super(context);
		init(context);
	}

	public ImageIndicatorView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The layout is inflated into this view itself, so the flipper and the indicator row can
		// be looked up on this view right afterwards.
		LayoutInflater.from(context).inflate(R.layout.image_indicator_layout_1, this);

		indicateLayout = (LinearLayout) findViewById(R.id.indicater_layout);
		mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);

		// These two animations run on every showNext() call made by the timer loop.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
	}

	/**
	 * 根据图片地址列表,来填充整个view的内容以及布局
	 */
	public void setupLayoutByImageUrl(List<String> resList,
			int defaultId) {
		if(resList == null ) {
			throw new NullPointerException();
		}
		
		// totalCount comes from this list alone, and pages are appended to whatever the flipper
		// already holds; reset() is what removes earlier pages.
		totalCount = resList.size();
		for (int i = 0; i < totalCount; i++) {
			NetworkImageView v = new NetworkImageView(getContext());
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.setLayoutParams(params);
			String imgUrl = resList.get(i);
			VolleyHelper.loadImageByNetworkImageView(imgUrl, v, defaultId);
			// Each listener keeps its own copy of i, so a tap on the third image reports 2,
			// whatever page the timer has reached.
			final int pos = i;
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mOnBannerItemClickListener != null) {
						mOnBannerItemClickListener.onBannerItemClick(pos);
					}
				}
			});
			mViewFlipper.addView(v);
		}
		
		// With an empty list no indicator work is done, and loop() then stays idle because
		// totalCount is 0.
		if(totalCount > 0) {
			addIndicator();
		}
	}

	/**
	 * Delay in milliseconds between automatic flips, 3000 until set. It is read each time a flip is
	 * scheduled.
	 */
	public void setFlipTimeInterval(int interval) {
		mInterval = interval;
	}

	/**
	 * Starts only when pages exist, because the handler takes the index modulo totalCount.
	 */
	public void loop() {
		if (totalCount > 0) {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Removing the pending message stops the flip loop before the pages and indicators are
	 * cleared; the index goes back to the first page, where the flipper starts again.
	 */
	public void reset() {
		mHandler.removeMessages(0);
		currentIndex = 0;
		mViewFlipper.removeAllViews();
		if(indicateLayout != null) {
			indicateLayout.removeAllViews();
		}
		
	}

	private Handler	mHandler	= new Handler() {
									public void handleMessage(Message msg) {
										int what = msg.what;
										switch (what) {
										case 0:
											// The next flip is queued before this one runs, so the
											// period is mInterval counted from this message, and
											// mInterval is read again on each pass.
											mHandler.sendEmptyMessageDelayed(0, mInterval);
											mViewFlipper.showNext();
											currentIndex++;
											// Keeps the index in step with showNext(), which wraps
											// from the last child to the first: with 3 pages,
											// index 2 becomes 3 % 3 = 0.
											currentIndex = currentIndex % totalCount;
											refreshIndicateView();
											break;
										default:
											break;
										}
									}
								};

	/**
	 * Rebuilds the dot row from scratch: a single page gets no dots, and N > 1 pages get N empty
	 * ImageViews. Their images are set only by refreshIndicateView(), which first runs when the
	 * loop's first, undelayed message is handled.
	 */
	public void addIndicator() {
		if (indicateLayout != null) {
			indicateLayout.removeAllViews();// 先移除所有的指示器，然后重新在添加
		}
		if (totalCount > 1) {// 当viewList里的view数量>1时，才去设置指示器的样式与数量。
			for (int i = 0; i < totalCount; i++) {
				// 添加第1-N个指示器
				ImageView indicator = new ImageView(getContext());
				// No layout params are passed, so LinearLayout supplies default
				// LinearLayout.LayoutParams, which refreshIndicateView() later casts and edits.
				indicateLayout.addView(indicator, i);
			}
		}

	}

	/**
	 * 刷新指示器位置
	 */
	protected void refreshIndicateView() {
		refreshTime = System.currentTimeMillis();
		if (totalCount > 1) {// 当viewList里的view数量>1时，才去刷新指示器的位置。
			// Child i of the dot row stands for page i, so this walks all totalCount dots and
			// gives only the one at currentIndex the focus drawable.
			for (int i = 0; i < totalCount; i++) {
				ImageView imageView = (ImageView) indicateLayout.getChildAt(i);
				if (currentIndex == i) {// 当前位置的指示器显示高亮图标
					imageView.setBackgroundResource(mIndicatorIconFocusDrawable);
				} else {// 非当前位置的指示器显示普通图标
					imageView.setBackgroundResource(mIndicatorIconNorDrawable);
				}

				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				// The gap is 10 dp converted to pixels: at density 2.0 each dot gets a 20 px left
				// margin.
				params.leftMargin = (int) (10 * getResources().getDisplayMetrics().density);
				imageView.setLayoutParams(params);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Without this, the self-re-posting message would keep flipping and refreshing a view that
		// is no longer attached.
		mHandler.removeMessages(0);
	}

	/**
	 * 页面选择的修改接口
	 * 
	 */
	public interface OnItemChangeListener {

		void onPosition(int position, int totalCount);
	}

	public interface OnItemClickListener {
		void OnItemClick(View clickView, int pos);
	}

	public void tapItem(MotionEvent e) {
		if(mOnBannerItemClickListener != null) {
			// The MotionEvent is not read; the report is the page that currentIndex points at when
			// this is called.
			mOnBannerItemClickListener.onBannerItemClick(currentIndex);
		}
	}

}
