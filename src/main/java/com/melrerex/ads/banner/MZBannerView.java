/*
 * Carousel view that stacks a pager filling the view and, at its bottom, a horizontal row of dots.
 * setPages installs the data, a fresh adapter whose pages come from holders made by the creator,
 * and one dot per item. The pager's change listener recolors the dots on each selection and
 * forwards every callback to the single outer listener. start posts a repeating runnable on a
 * main-thread handler that moves one page every three seconds and wraps to the first; pause, and
 * detaching from the window, stop it.
 */
package com.melrerex.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrerex.ads.banner.holder.BannerHolder;
import com.melrerex.ads.banner.holder.BannerHolderCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * The home ad carousel (MyBannerview): a pager of pages built by a BannerHolderCreator, a row of
 * dots showing the current page, a page click listener, and paging on its own once started.
 */
public class MZBannerView<T> extends RelativeLayout {

    public enum IndicatorAlign {
        LEFT, CENTER, RIGHT
    }

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    /**
     * Pause between automatic page moves, in milliseconds.
     */
    private static final long DELAY_MILLIS = 3000;

    private CustomViewPager viewPager;
    private LinearLayout indicatorContainer;
    private List<T> datas = new ArrayList<>();
    private BannerHolderCreator creator;
    private BannerPageClickListener clickListener;
    private ViewPager.OnPageChangeListener outerPageListener;
    private boolean indicatorVisible = true;
    /**
     * Set by start and cleared by pause; the runnable checks it before it moves and reposts.
     */
    private boolean playing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Needs more than one item. With 3 items the pages go 0, 1, 2, then (2 + 1) % 3 = 0,
            // back to the first. Reposting itself keeps the cycle going until pause removes it.
            if (playing && datas.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size(), true);
                handler.postDelayed(this, DELAY_MILLIS);
            }
        }
    };

    public MZBannerView(Context context) {
        this(context, null);
    }

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CustomViewPager(context);
        // Added first, so the dot row added next draws over the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(indicatorContainer, lp);
        // This one listener both updates the dots and relays each event to outerPageListener,
        // which may be null.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
                if (outerPageListener != null) {
                    outerPageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (outerPageListener != null) {
                    outerPageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (outerPageListener != null) {
                    outerPageListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setIndicatorAlign(IndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorContainer.getLayoutParams();
        // Each rule is set, or cleared with 0, so only the chosen alignment remains; the bottom
        // rule from the constructor is kept.
        lp.addRule(CENTER_HORIZONTAL, align == IndicatorAlign.CENTER ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_LEFT, align == IndicatorAlign.LEFT ? TRUE : 0);
        lp.addRule(ALIGN_PARENT_RIGHT, align == IndicatorAlign.RIGHT ? TRUE : 0);
        indicatorContainer.setLayoutParams(lp);
    }

    public void setIndicatorPadding(int left, int top, int right, int bottom) {
        indicatorContainer.setPadding(left, top, right, bottom);
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        indicatorContainer.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        this.clickListener = listener;
    }

    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Replaces rather than adds: only the last listener given receives events.
        this.outerPageListener = listener;
    }

    /** The pages to show, each built by a holder from the creator. */
    public void setPages(List<T> pages, BannerHolderCreator creator) {
        // A null list becomes an empty one, so the adapter count and the dot row are both 0.
        this.datas = pages == null ? new ArrayList<T>() : pages;
        this.creator = creator;
        viewPager.setAdapter(new BannerAdapter());
        indicatorContainer.removeAllViews();
        // Dots are 6 dp square: at density 2.0 that is 12 px, with 6 px margins on each side.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < datas.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            lp.gravity = Gravity.CENTER_VERTICAL;
            indicatorContainer.addView(dot, lp);
        }
        // Marks the first dot, matching the starting page of the new adapter.
        showIndicator(0);
        // Applies the stored visibility to the rebuilt row.
        setIndicatorVisible(indicatorVisible);
    }

    /** Starts paging on its own; with one page or none nothing moves. */
    public void start() {
        // Clears any earlier post first, so repeated start calls leave only one pending move.
        pause();
        playing = true;
        handler.postDelayed(nextPage, DELAY_MILLIS);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(nextPage);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void showIndicator(int current) {
        for (int i = 0; i < indicatorContainer.getChildCount(); i++) {
            // Makes a new oval drawable for each dot on every call: white for the current page,
            // gray for the rest.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? Color.WHITE : Color.GRAY);
            indicatorContainer.getChildAt(i).setBackgroundDrawable(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the cycle, so the handler holds no pending post for the detached view.
        pause();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Builds a new holder and view each time the pager instantiates a page.
            BannerHolder<T> holder = creator.createHolder();
            View view = holder.createView(container.getContext());
            holder.bindData(container.getContext(), position, datas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the page's index in the data list, captured when the page was
                        // built.
                        clickListener.onPageClick(v, position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned, which isViewFromObject matched by
            // identity.
            container.removeView((View) object);
        }
    }
}
