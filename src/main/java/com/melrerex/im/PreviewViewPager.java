/*
 * Counts the fingers on screen and keeps touch events away from the pager's swipe handling while
 * two or more are down; an IllegalArgumentException raised during interception is treated as not
 * intercepting.
 */
package com.melrerex.im;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 预览用的ViewPager，多指触摸时不响应滑动
 */
public class PreviewViewPager extends ViewPager {
    /**
     * Pointers down: 1 after the first, raised or lowered by each extra pointer, reset to 0 when
     * the last one lifts.
     */
    private int mode = 0;

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            mode = 1;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            mode += 1;
            return false;
        case MotionEvent.ACTION_UP:
            mode = 0;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            mode -= 1;
            break;
        case MotionEvent.ACTION_MOVE:
            // After a second finger lands, mode is 2 and moves are dropped; lifting one finger
            // brings it back to 1 and swiping resumes.
            if (mode >= 2)
                return false;
            break;
        }
        return super.onTouchEvent(event);
    }
}
