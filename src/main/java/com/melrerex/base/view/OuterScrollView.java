/*
 * A ScrollView that does not intercept touch events landing inside one chosen view, so that view
 * gets the gesture. Without an ignore view it behaves as a plain ScrollView.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 外部ScrollView,用于解决嵌套滚动事件,进来内部不消费外部滚动事件,仅需通过调用setIgnoreView指定要内部需要消费事件的View即可.
 * @ClassName: OuterScrollView
 */
public class OuterScrollView extends ScrollView {

	private View ignoreView;
	
	public OuterScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OuterScrollView(Context context) {
		super(context);
	}

	public View getIgnoreView() {
		return ignoreView;
	}

	/**
	 * 设置需要内部view消费事件的view.
	 */
	public void setIgnoreView(View ignoreView) {
		this.ignoreView = ignoreView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ignoreView != null) {
			if (checkArea(ignoreView, ev)) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean checkArea(View view, MotionEvent ev) {
		// Raw coordinates and getLocationOnScreen are both in screen space, so nesting does not
		// matter. The bounds are strict, so a touch exactly on an edge counts as outside.
		float x = ev.getRawX();
		float y = ev.getRawY();
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int left = location[0];
		int right = left + view.getWidth();
		int top = location[1];
		int bottom = top + view.getHeight();
		if (left < x && x < right && top < y && y < bottom) {
			return true;
		}
		return false;
	}

}
