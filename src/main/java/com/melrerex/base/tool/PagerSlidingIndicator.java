/*
 * Draws a scrollable row of text tabs, one per page of a ViewPager, with a thin underline across
 * the row and an indicator bar under the current tab. setViewPager has to be called before any
 * tabs appear: it registers a page-change listener, reads the pager's current item and builds the
 * tabs through notifyDataSetChanged. The listener keeps currentPosition and currentPositionOffset
 * in step with the pager, redraws, and then passes each callback on to the listener given to
 * setOnPageChangeListener. Each style setter does the least work its value needs. It rebuilds the
 * tabs, restyles the existing tab views, or only redraws when the value is read in onDraw alone.
 */
package com.melrerex.base.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for the pages of a ViewPager (its page titles): tapping a tab shows its page; the
 * tab of the page shown has the selected text colour and an indicator line under it.
 */
public class PagerSlidingIndicator extends HorizontalScrollView {

    /**
     * This is the only child of the scroll view and holds the tab TextViews in page order, so
     * child i is the tab of page i. onDraw and updateTabStyles both rely on that order.
     */
    private final LinearLayout tabsContainer;
    /**
     * The underline, indicator and dividers share this paint, so its colour is set before each
     * shape is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    /**
     * Receives every pager callback after this view has updated its own state. It may be null.
     */
    private ViewPager.OnPageChangeListener delegateListener;
    /**
     * This is the page the indicator starts from. While the user swipes, it is the left page of
     * the two pages partly shown.
     */
    private int currentPosition;
    /**
     * Holds the fraction, from 0 to 1, of the way from currentPosition's tab to the next tab, as
     * reported by the pager.
     */
    private float currentPositionOffset;

    /**
     * When true, each tab gets zero width and weight 1, so all tabs share the row equally. When
     * false, each tab is as wide as its text.
     */
    private boolean shouldExpand;
    private int textColor = Color.GRAY;
    private int selectedTextColor = Color.BLACK;
    private int textSize;
    private int indicatorColor = Color.BLUE;
    private int indicatorHeight;
    private int indicatorPaddingLeftRight;
    private int underlineColor = Color.LTGRAY;
    /**
     * This is in raw pixels, unlike the density-scaled defaults set in the constructor.
     */
    private int underlineHeight = 1;
    /**
     * Dividers are always drawn, but they stay invisible until a colour is set.
     */
    private int dividerColor = Color.TRANSPARENT;
    private int tabPaddingLeftRight;

    public PagerSlidingIndicator(Context context) {
        this(context, null);
    }

    public PagerSlidingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stretches the tab row to at least the view's width, so weighted tabs can fill it
        // when shouldExpand is set.
        setFillViewport(true);
        // Scrolling view groups skip onDraw by default. Without this call the underline and
        // indicator would not appear.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The defaults are given in dp. At a density of 2.0 the indicator is 6 px high and each
        // tab has 24 px padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        tabPaddingLeftRight = (int) (12 * density);
        // The 14sp size is converted to pixels because updateTabStyles applies the size in
        // COMPLEX_UNIT_PX.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the drawing follows a swipe. Tab text colours change in onPageSelected.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // The offset is reset so the indicator sits exactly under the selected tab until
                // the next scroll event.
                currentPositionOffset = 0;
                updateTabStyles();
                invalidate();
                if (delegateListener != null) {
                    delegateListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegateListener != null) {
                    delegateListener.onPageScrollStateChanged(state);
                }
            }
        });
        // The current item is read before the tabs are built, so the first styling already marks
        // the pager's current page.
        currentPosition = viewPager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegateListener = listener;
    }

    /** Builds the tabs anew from the pager's adapter. */
    public void notifyDataSetChanged() {
        // Old tabs are removed first, so a pager with no adapter leaves the row empty rather than
        // stale.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // The loop index is copied into a final local so the click listener can capture it.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title still gets a tab, which keeps child indexes equal to page positions.
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // The layout params are chosen only here, which is why setShouldExpand has to rebuild
            // the tabs.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, params);
        }
        updateTabStyles();
    }

    /**
     * Reapplies padding, size and colour to every tab from the current fields. Only the tab whose
     * index equals currentPosition gets selectedTextColor.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline spans the whole tab row, which can be wider than the visible area when the
        // row scrolls.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        // This is null when there are no tabs or when currentPosition is past the last tab. In
        // those cases only the underline is drawn.
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // The indicator edges are blended linearly toward the next tab. For example, with the
        // current tab from 0 to 100, the next tab from 100 to 250 and an offset of 0.4, left =
        // 0.4*100 + 0.6*0 = 40 and right = 0.4*250 + 0.6*100 = 160.
        if (next != null && currentPositionOffset > 0f) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        paint.setColor(indicatorColor);
        // The bar is inset by indicatorPaddingLeftRight on both sides and sits on the bottom edge,
        // over the underline.
        canvas.drawRect(left + indicatorPaddingLeftRight, height - indicatorHeight,
                right - indicatorPaddingLeftRight, height, paint);
        paint.setColor(dividerColor);
        // A divider is drawn at the right edge of every tab except the last, over the middle half
        // of the height. With a height of 48 it runs from 12 to 36.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        // The tabs must be rebuilt because tab widths are fixed when the tabs are created.
        this.shouldExpand = shouldExpand;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        // Text values live on the tab views, so restyling is enough and no rebuild is needed.
        this.textColor = color;
        updateTabStyles();
    }

    public void setTextColorResource(int resId) {
        // The colour resource is resolved here and then applied the same way as setTextColor.
        setTextColor(getResources().getColor(resId));
    }

    public void setSelectedTextColor(int color) {
        this.selectedTextColor = color;
        updateTabStyles();
    }

    public void setSelectedTextColorResource(int resId) {
        setSelectedTextColor(getResources().getColor(resId));
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        // Indicator, underline and divider values are read only in onDraw, so a redraw is enough.
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorHeight(int heightPx) {
        this.indicatorHeight = heightPx;
        invalidate();
    }

    public void setIndicatorPaddingLeftAndRight(int paddingPx) {
        this.indicatorPaddingLeftRight = paddingPx;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        this.underlineColor = color;
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        this.underlineHeight = heightPx;
        invalidate();
    }

    public void setDividerColor(int color) {
        this.dividerColor = color;
        invalidate();
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }
}
