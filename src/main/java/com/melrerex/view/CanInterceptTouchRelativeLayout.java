/*
 * A RelativeLayout that can take one touch away from its children. After
 * setInterceptTouchNextTouch(true), the next event reaching onInterceptTouchEvent is intercepted,
 * the flag clears itself and the listener, if set, is told. Later events fall back to normal
 * RelativeLayout interception until the flag is set again.
 */
package com.melrerex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CanInterceptTouchRelativeLayout extends RelativeLayout {
	
    private InterceptTouchListener interceptTouchListener;
    private boolean isInterceptTouchNextTouch = false;

	public CanInterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (isInterceptTouchNextTouch) {
			isInterceptTouchNextTouch = false;
			if (interceptTouchListener != null) {
				interceptTouchListener.onInterceptTouch();
			}
			// Returning true sends this event and the rest of its gesture to this layout's own
			// onTouchEvent instead of the child.
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	public boolean isInterceptTouchNextTouch() {
		return isInterceptTouchNextTouch;
	}

	public void setInterceptTouchNextTouch(boolean isInterceptTouchNextTouch) {
		this.isInterceptTouchNextTouch = isInterceptTouchNextTouch;
	}

	public InterceptTouchListener getInterceptTouchListener() {
		return interceptTouchListener;
	}

	public void setInterceptTouchListener(InterceptTouchListener interceptTouchListener) {
		this.interceptTouchListener = interceptTouchListener;
	}

	public interface InterceptTouchListener {
		void onInterceptTouch();
	}
}
