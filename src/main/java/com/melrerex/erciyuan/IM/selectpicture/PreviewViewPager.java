/*
 * Counts the fingers down during a touch and withholds move and extra-finger events from ViewPager
 * while two or more are down, so a pinch is not read as a page swipe. IllegalArgumentException
 * thrown by the base intercept logic is caught, and the event is then not intercepted.
 */
package com.melrerex.erciyuan.IM.selectpicture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PreviewViewPager extends ViewPager {

    /**
     * 0 with no finger down, 1 after the first, then one more for each extra pointer and one less
     * as each is lifted.
     */
    private int mode = 0;

    public PreviewViewPager(Context context) {
        super(context);
    }

    public PreviewViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            return super.onInterceptTouchEvent(motionEvent);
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
            case MotionEvent.ACTION_MOVE:
                if (mode >= 2) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode++;
                return false;
            case MotionEvent.ACTION_UP:
                mode = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                mode--;
                break;
        }
        return super.onTouchEvent(event);
    }
}
