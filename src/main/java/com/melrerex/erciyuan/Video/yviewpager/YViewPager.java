/*
 * Keeps a window of adapter pages around the current position and lays them end to end along one
 * axis, each the pager's size, so page n starts at n times the page size and showing a page means
 * scrolling to that offset. populate creates and destroys pages through the adapter whenever the
 * current item, the limit or the data changes, and it records each page's object and position in
 * items. onLayout uses those records to find each child's position. Touch handling moves the
 * scroll with the finger, and on release setCurrentItem picks the page and snaps to it while
 * listeners hear of selection, scrolling and drag state.
 */
package com.melrerex.erciyuan.Video.yviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A pager over a PagerAdapterBase that turns pages vertically (direction 0, the short-video feed)
 * or horizontally (direction 1). Pages within the off-screen limit of the current one are kept;
 * a drag of a third of a page, or a fling, turns to the next or previous page.
 */
public class YViewPager extends ViewGroup {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Pairs the object returned by instantiateItem with its position; the object need not be the
     * child view, which is why positionOfChild asks the adapter to match them.
     */
    private static class ItemInfo {
        Object object;
        int position;
    }

    private PagerAdapterBase adapter;
    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int direction = VERTICAL;
    private int offscreenPageLimit = 1;
    private int currentItem;
    /**
     * downPos is where the gesture began on the paging axis and decides the page turn; lastPos is
     * the previous move's coordinate and drives the step-by-step scroll.
     */
    private float downPos;
    private float lastPos;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public YViewPager(Context context) {
        this(context, null);
    }

    public YViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDirection(int direction) {
        this.direction = direction;
        requestLayout();
    }

    public void setOffscreenPageLimit(int limit) {
        // A limit below 1 is raised to 1, so both neighbours are kept; the window is rebuilt at
        // once.
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    public PagerAdapterBase getAdapter() {
        return adapter;
    }

    /**
     * Every page of the old adapter is destroyed inside one update bracket before the new adapter
     * is taken, and the pager restarts at page 0.
     */
    public void setAdapter(PagerAdapterBase adapter) {
        if (this.adapter != null) {
            this.adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            this.adapter.registerDataSetObserver(null);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Out-of-range requests are clamped, not refused: with 10 pages, 12 becomes 9 and -1
        // becomes 0, and onPageSelected fires only if the clamped value differs.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        populate();
        scrollToPage();
        if (changed) {
            // Iterating a copy lets a listener add or remove listeners inside its callback without
            // breaking the loop.
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
    }

    /**
     * When the data shrinks from 8 pages to 3 with currentItem 5, pages 3 and up are destroyed and
     * currentItem becomes 2; an empty adapter gives 0.
     */
    private void dataSetChanged() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        Iterator<ItemInfo> it = items.iterator();
        while (it.hasNext()) {
            ItemInfo ii = it.next();
            if (ii.position >= count) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        adapter.finishUpdate(this);
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        populate();
    }

    private ItemInfo infoFor(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * The window is currentItem plus or minus offscreenPageLimit, cut to the data: with limit 1
     * and 10 pages, current 5 keeps 4 to 6 and current 0 keeps 0 and 1. With no data end is -1, so
     * no page is made and no primary item set.
     */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        int start = Math.max(0, currentItem - offscreenPageLimit);
        int end = Math.min(count - 1, currentItem + offscreenPageLimit);
        adapter.startUpdate(this);
        Iterator<ItemInfo> it = items.iterator();
        while (it.hasNext()) {
            ItemInfo ii = it.next();
            if (ii.position < start || ii.position > end) {
                it.remove();
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int pos = start; pos <= end; pos++) {
            if (infoFor(pos) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = pos;
                ii.object = adapter.instantiateItem(this, pos);
                items.add(ii);
            }
        }
        ItemInfo current = infoFor(currentItem);
        if (current != null) {
            adapter.setPrimaryItem(this, currentItem, current.object);
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private int positionOfChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii.position;
            }
        }
        return -1;
    }

    /**
     * The length of one page on the paging axis; 0 before the first layout.
     */
    private int pageSize() {
        return direction == VERTICAL ? getHeight() : getWidth();
    }

    private void scrollToPage() {
        if (direction == VERTICAL) {
            scrollTo(0, currentItem * getHeight());
        } else {
            scrollTo(currentItem * getWidth(), 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child is measured to exactly the pager's size, so every page fills the viewport.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int pos = positionOfChild(child);
            if (pos < 0) {
                continue;
            }
            // Pages are placed by position, not child order: at 900 pixels high, vertical page 2
            // spans 1800 to 2700. Children matching no record are skipped.
            int left = direction == VERTICAL ? 0 : pos * width;
            int top = direction == VERTICAL ? pos * height : 0;
            child.layout(left, top, left + width, top + height);
        }
        scrollToPage();
    }

    private float axis(MotionEvent ev) {
        return direction == VERTICAL ? ev.getY() : ev.getX();
    }

    /**
     * Takes the gesture from the children only after the finger passes the touch slop along the
     * paging axis, so taps and cross-axis moves still reach the page.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = lastPos = axis(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(axis(ev) - downPos) > touchSlop) {
                    dragging = true;
                    lastPos = axis(ev);
                    notifyScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPos = lastPos = axis(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pos = axis(ev);
                // A finger moving up (or left) gives a positive delta, scrolling toward later
                // pages.
                int delta = (int) (lastPos - pos);
                lastPos = pos;
                // Scrolling is held between the first page and the start of the last.
                int max = (adapter.getCount() - 1) * pageSize();
                int scroll = direction == VERTICAL ? getScrollY() : getScrollX();
                int target = Math.max(0, Math.min(max, scroll + delta));
                if (direction == VERTICAL) {
                    scrollTo(0, target);
                } else {
                    scrollTo(target, 0);
                }
                int size = pageSize();
                if (size > 0) {
                    for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                        // Reports the page at the leading edge, the fraction scrolled past and
                        // those pixels: target 1350 on 900-pixel pages gives 1, 0.5 and 450.
                        l.onPageScrolled(target / size, (target % size) / (float) size, target % size);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Uses the net move since the down point: on 900-pixel pages more than 300 pixels
                // turns one page, up or left to the next; less snaps back, and setCurrentItem
                // clamps turns past either end.
                float moved = downPos - axis(ev);
                int next = currentItem;
                if (Math.abs(moved) > pageSize() / 3f) {
                    next = moved > 0 ? currentItem + 1 : currentItem - 1;
                }
                dragging = false;
                setCurrentItem(next);
                scrollToPage();
                notifyScrollState(SCROLL_STATE_IDLE);
                return true;
            }
            default:
                return true;
        }
    }

    private void notifyScrollState(int state) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
    }
}
