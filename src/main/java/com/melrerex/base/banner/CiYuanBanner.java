/*
 * Shows promotions as a full-width paging banner. A ViewPager's pages are image views reused
 * through a small pool. A dot indicator tracks the selected promotion, and a handler timer moves
 * forward one page after each delay. In endless mode with more than one item, the adapter reports
 * Integer.MAX_VALUE pages and maps each position onto the list by modulo, so paging forward never
 * runs out. Touches pause and resume the timer, updateDatas refreshes the list, adapter and dots,
 * and clearMemory or detaching stops the timer and releases pooled images.
 */
package com.melrerex.base.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrerex.model.LZPromotion;
import com.melrerex.logger.Logger;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.interfaces.SingleClickListener;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.StringUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.image.CiYuanImageView;
import com.melrerex.view.ClearMemoryObject;
import com.melrerex.base.weakHandler.WeakHandler;
import com.melrerex.erciyuan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告条
 */

public class CiYuanBanner extends FrameLayout implements ViewPager.OnPageChangeListener ,ClearMemoryObject{

	private android.support.v4.view.ViewPager bannerPager;
	private DotIndicatorContainer dotIndicatorContainer;

	private List<LZPromotion> datas;
	// 是否滚动
	private boolean isAutoPlay = true;
	// 延时时间
	private long playDelayTime = 5000;
	/**
	 * Endless paging only takes effect when the list holds more than one promotion; see getCount.
	 */
	private boolean isEndless = true;
	// 标示当前是否在滚动
	private boolean hasStartAutoPlay = false;
	private View bottomDivider;
	private OnBannerPagerClick onBannerPagerClick;

	/** banner的高度可以动态调整 */
	private float ratio;

	private static final String TAG = "CiYuanBanner";

	private BannerPagerAdapter adapter;

	/**
	 * Holds up to 9 detached page views for reuse by instantiateItem.
	 */
	private InnerImagePool IMAGE_POOL;

	/** 本地广告列表点击监听 */
	public interface OnBannerPagerClick {
		void onClick(LZPromotion newsInfo);
	}

	public CiYuanBanner(Context context, List<LZPromotion> datas,
						boolean isAutoPlay, boolean isEndless) {
		super(context);
		this.datas = datas;
		this.isAutoPlay = isAutoPlay;
		this.isEndless = isEndless;
		init(context);
	}

	public CiYuanBanner(Context context, boolean isAutoPlay, boolean isEndless,
						float ratio) {
		super(context);
		this.datas = new ArrayList<LZPromotion>();
		this.isAutoPlay = isAutoPlay;
		this.isEndless = isEndless;
		this.ratio = ratio;
		init(context);
	}

	private CiYuanBanner(Context context) {
		super(context);
	}

	private CiYuanBanner(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	private CiYuanBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * InnerHandler is a field initializer, so it already exists when startAutoPlay runs here; the
	 * private constructors skip init and leave the pager, pool and adapter unset.
	 */
	private void init(Context context) {
		initView(context);
		if (isAutoPlay) {
			startAutoPlay();
		}
	}

	private void initView(Context context) {
        View.inflate(context, R.layout.item_banner, this);
		IMAGE_POOL = new InnerImagePool(9);
		bannerPager = (ViewPager) findViewById(R.id.banner_pager);
		bottomDivider = findViewById(R.id.bottom_divider);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerPager
				.getLayoutParams();
		float width = UIHelper.getScreenWidthPix(context);
		// The first public constructor never sets ratio, so it gets the default: a 1080 px wide
		// screen gives 1080 / 2.6666667 = 405 px tall, while ratio 2 gives 540 px.
		layoutParams.height = (int) (ratio == 0 ? width / 2.6666667F
				: width / ratio);
		bannerPager.setLayoutParams(layoutParams);
		bannerPager.setOnPageChangeListener(this);
		ToolUtil.controlViewPagerScrollSpeed(bannerPager,
				new DecelerateInterpolator(), 500);
		dotIndicatorContainer = (DotIndicatorContainer) findViewById(R.id.banner_indicator);
		// Empty data hides the banner but still leaves a non-null list, so the dots and adapter
		// can call size() safely.
		if(datas == null || datas.size() <= 0){
			if (datas == null) {
				datas = new ArrayList<LZPromotion>();
			}
			setVisibility(View.GONE);
		}
		dotIndicatorContainer.init(getContext(), datas.size());
		adapter = new BannerPagerAdapter();
		bannerPager.setAdapter(adapter);
	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			if (datas.size() == 0)
				return 0;
			// A single promotion reports a count of 1, so there is nothing to swipe to.
			if (isEndless && datas.size() != 1) {
				// 开启了无限轮播
				return Integer.MAX_VALUE;
			} else {
				return datas.size();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			try {
				// Only the page whose tag matches the current item's slot stays. For item 7, 7 % 5
				// = 2 gives tag 23. Other pages return POSITION_NONE, so notifyDataSetChanged
				// rebuilds them with fresh data. A null tag fails while unboxing, is caught, and
				// also yields POSITION_NONE.
				if (object != null
						&& (object instanceof CiYuanImageView || object instanceof ImageView)
						&& ((Integer) ((ImageView) object).getTag()) == VIEW_TAGS[bannerPager
								.getCurrentItem() % VIEW_TAGS.length]) {
					/** view 不需要改变 */
					return PagerAdapter.POSITION_UNCHANGED;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.getInstance().error("CiYuanBanner", e);
			}
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if (datas.size() == 0)
				return null;
			View view = null;
			// Maps the virtual index onto the list: position 1003 with 4 promotions gives index 3.
			final LZPromotion promotion = datas.get(position % datas.size());
			// A pooled view is reused when one is available; otherwise a new one is built with
			// full-size layout and FIT_XY scaling.
			CiYuanImageView imageView = IMAGE_POOL.get();
			if (imageView == null) {
				imageView = new CiYuanImageView(getContext(), true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			if (imageView.getTag() != null) {
				imageView.setTag(null);
			}

			// The slot tag (position % 5) is what getItemPosition compares against the current
			// item.
			imageView.setTag(VIEW_TAGS[position % VIEW_TAGS.length]);
			ImageCacheManager.getInstance().getImage(promotion.getImageUrl(),
					imageView, R.drawable.all_picture_loading,
					R.drawable.all_picture_loading,
					R.drawable.all_picture_loading);
			view = imageView;
			container.addView(view);
			// A new listener is attached on every instantiation and captures this page's
			// promotion.
			view.setOnClickListener(new SingleClickListener() {

				@Override
				public void onSingleClick(View v) {
					onImageClick(v, promotion);
				}
			});
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The bitmap is dropped, the view detached and its tag cleared, so a reused view
			// starts blank.
			if (object instanceof ImageView) {
				((ImageView) object).setImageBitmap(null);
			}
			View view = (View) object;
			container.removeView(view);
			view.setTag(null);
			// When the pool is full, put returns false and this view is simply not kept.
			IMAGE_POOL.put((CiYuanImageView) object);
		}

		/**
		 * The statistics calls and operatePromtion run on every click; the registered callback
		 * fires only for a logged-in user and a non-null promotion.
		 */
		private void onImageClick(View v, LZPromotion promotion) {
			ToolUtil.visitorUmengEventStatistics(getContext(),
					"new_user_view_banner");
			ToolUtil.visitorDailyStatistics(getContext());
			if (ToolUtil.isAlreadyLogin()) {
				if (onBannerPagerClick != null && promotion != null) {
					onBannerPagerClick.onClick(promotion);
				}
			}
			StringUtil.operatePromtion(getContext(), promotion);
		}
	}

	/**
	 * Null or empty input is ignored, leaving the old pages and visibility. A different list has
	 * its contents copied into the current list object rather than replacing the reference.
	 */
	public void updateDatas(List<LZPromotion> datas) {
		if (datas != null && datas.size() > 0) {
			if (this.datas != null && this.datas != datas) {
				this.datas.clear();
				this.datas.addAll(datas);
			} else {
				this.datas = datas;
			}
			// The dot count is updated before the adapter refresh so onPageSelected indexes into
			// the right number of dots.
			dotIndicatorContainer.setDotViewNum(this.datas.size());
			setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/** The promotions to show (as updateDatas). */
	public void setPromotions(List<LZPromotion> promotions) {
		updateDatas(promotions);
	}

	/** Lets go of the pages' pictures and stops paging (as clearMemory). */
	public void recycle(boolean isGarbage) {
		clearMemory(isGarbage);
	}

	public void notifyDataSetChanged(){
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void setBottomDividerVisible(int visibility){
		if(bottomDivider != null){
			bottomDivider.setVisibility(visibility);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event except ACTION_UP and ACTION_CANCEL pauses autoplay, so the banner
		// never advances under the finger.
		if (ev.getAction() == MotionEvent.ACTION_UP
				|| ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Because hasStartAutoPlay blocks repeat scheduling, an UP after a cancelled DOWN/MOVE
			// queues exactly one advance.
			if (isAutoPlay) {
				startAutoPlay();
			}
		} else {
			if (isAutoPlay) {
				stopAutoPlay();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void startAutoPlay() {
		// Zero or one promotion never starts the timer.
		if (datas != null && datas.size() <= 1)
			return;
		if (isAutoPlay && InnerHandler != null && !hasStartAutoPlay) {
			InnerHandler.sendEmptyMessageDelayed(0, playDelayTime);
			hasStartAutoPlay = true;
		}
	}

	public void stopAutoPlay() {
		if (InnerHandler != null) {
			// Null removes every pending message and callback, cancelling the next advance.
			InnerHandler.removeCallbacksAndMessages(null);
			hasStartAutoPlay = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			stopAutoPlay();
			// Detaching also empties the pool so pooled views release their images.
			IMAGE_POOL.clearPool();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearMemory(boolean clearAll) {
		try {
			if (!clearAll) {
				ToolUtil.clearViewPagerBitmap(bannerPager,
						bannerPager.getCurrentItem());
			} else {
				ToolUtil.clearViewPagerBitmap(bannerPager, -1);
			}
			// Stopping here means a later startAutoPlay call is needed to resume paging.
			stopAutoPlay();
			if (IMAGE_POOL != null)
				IMAGE_POOL.clearPool();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Description： 内部handler
	 */
	private WeakHandler InnerHandler = new WeakHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (bannerPager != null) {
				// In endless mode there is always a next page. Otherwise ViewPager clamps the
				// index, so the banner rests on the last page while the timer keeps firing.
				bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
				if (isAutoPlay) {
					// Rescheduling from inside the handler forms the loop; hasStartAutoPlay stays
					// true throughout.
					InnerHandler.sendEmptyMessageDelayed(0, playDelayTime);
				}
			}
			return false;
		}
	});

	/**
	 * Description: 广告条的点击接口
	 */
	public OnBannerPagerClick getOnBannerPagerClick() {
		return onBannerPagerClick;
	}

	/**
	 * Five slot tags cycled by position modulo 5, shared by instantiateItem and getItemPosition.
	 */
	public final static int[] VIEW_TAGS = { 21, 22, 23, 24, 25 };

	public void setOnBannerPagerClick(OnBannerPagerClick onBannerPagerClick) {
		this.onBannerPagerClick = onBannerPagerClick;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (datas != null && datas.size() > 0) {
			// The modulo maps the virtual page index to the promotion's dot.
			dotIndicatorContainer.setCurrentSelection(position % datas.size());
		}
	}

	/**
	 * A fixed-size stack of views, where curPointer is the top index and -1 means empty.
	 */
	private static class InnerImagePool {

		private CiYuanImageView[] CiyuanImagePool;

		private int curPointer = -1;

		private int size;

		public InnerImagePool(int size) {
			this.size = size;
			this.CiyuanImagePool = new CiYuanImageView[size];
		}

		public synchronized CiYuanImageView get() {
			// An empty stack returns null, which makes instantiateItem build a new view.
			if (curPointer == -1 || curPointer > size) {
				return null;
			} else {
				CiYuanImageView cv = CiyuanImagePool[curPointer];
				CiyuanImagePool[curPointer] = null;
				curPointer--;
				return cv;
			}
		}

		public synchronized boolean put(CiYuanImageView cv) {
			// The stack is full when the pointer sits on the last slot, so at most 9 views are
			// held.
			if (curPointer != -1 && curPointer >= CiyuanImagePool.length - 1) {
				return false;
			}
			++curPointer;
			CiyuanImagePool[curPointer] = cv;

			return true;
		}

		/**
		 * Releases each pooled view's image memory, nulls its slot and resets the pointer; the
		 * catch path repeats the release and the reset.
		 */
		public void clearPool() {
			try {
				for (int i = 0, l = CiyuanImagePool.length; i < l; i++) {

					if (CiyuanImagePool[i] != null) {
						UIHelper.clearImageViewMemory(CiyuanImagePool[i]);
						CiyuanImagePool[i] = null;
					}
				}
				curPointer = -1;
			} catch (Exception e) {
				if (CiyuanImagePool != null && CiyuanImagePool.length > 0) {
					for (CiYuanImageView imageView : CiyuanImagePool) {
						if (imageView != null) {
							UIHelper.clearImageViewMemory(imageView);
						}
					}
				}
				curPointer = -1;
			}
		}
	}
}
