/*
 * Draws the pager's children ordered by how far each child's horizontal center sits from the
 * pager's own center, with the nearest child drawn last and therefore on top of its neighbours.
 * Padding clipping is turned off so that pages in the padding area stay drawn, and the overscroll
 * glow is turned off.
 */
package com.melrerex.ads.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 描述：自定义ViewPager
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClipToPadding(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private ArrayList<Integer> offset = new ArrayList<>();
    private SparseArray<Integer> offsetMap = new SparseArray<>();

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The order is rebuilt when i is 0 or when the child count changes. A distance equal to an
        // earlier one is bumped by 1 so that each child gets its own key. Example: distances 300,
        // 0, 300 become 300, 0, 301 and sort to 0, 300, 301. Then i = 0 returns child 2, i = 1
        // returns child 0 and i = 2 returns child 1, the centered child.
        if (i == 0 || offsetMap.size() != childCount) {
            offset.clear();
            offsetMap.clear();
            //计算距离中心点的距离并排序绘制
            final int viewPagerCenterX = getViewCenterX(CustomViewPager.this);
            for (int index = 0; index < childCount; index++) {
                int offsetValue = Math.abs(viewPagerCenterX - getViewCenterX(getChildAt(index)));
                if (offsetMap.get(offsetValue) != null) offsetValue++;
                offset.add(offsetValue);
                offsetMap.append(offsetValue, index);
            }
            Collections.sort(offset);
        }
        return offsetMap.get(offset.get(childCount - i - 1));
    }

    private int getViewCenterX(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc[0] + v.getWidth() / 2;
    }
}
