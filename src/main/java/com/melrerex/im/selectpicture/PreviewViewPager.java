/*
 * A ViewPager that pages only on single-finger drags, so two-finger gestures reach the page
 * instead, and that treats an IllegalArgumentException from interception as no interception.
 */
package com.melrerex.im.selectpicture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class PreviewViewPager extends ViewPager {

	/**
	 * Fingers down in the current gesture, reset on the first down and the final up.
	 */
	private int pointerCount = 0;

	public PreviewViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	// multi-touch gestures are not used for paging
	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			pointerCount = 1;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			pointerCount += 1;
			// Extra fingers are not passed to the pager.
			return false;
		case MotionEvent.ACTION_POINTER_UP:
			pointerCount -= 1;
			break;
		case MotionEvent.ACTION_UP:
			pointerCount = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointerCount >= 2) {
				return false;
			}
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}
}
