/*
 * A ViewPager whose swiping can be switched off. While paging is disabled it neither intercepts
 * touches from its pages nor handles them itself, so child views still receive their touches.
 */
package com.melrerex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CanNotSlideViewPage extends ViewPager  {

	private boolean isPagingEnable = true;
	
	public CanNotSlideViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isPagingEnable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so it passes back up to the parent.
		return isPagingEnable ? super.onTouchEvent(event) : false;
	}

	public boolean isPagingEnable() {
		return isPagingEnable;
	}

	public void setPagingEnable(boolean isPagingEnable) {
		this.isPagingEnable = isPagingEnable;
	}
}
