package com.melrerex.topic;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * Lets a tap on the follower strip act as a click: the scroll view keeps its touches and never
 * clicks, so a touch on it that ends near where it began runs openTopicAction. Views that click by
 * themselves are left to their click listener; scrolling is left to the view.
 */
class TouchListener implements View.OnTouchListener {
	final CiyuanTopicInfoActivity activity;
	private float downX;
	private float downY;

	TouchListener(CiyuanTopicInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (v instanceof HorizontalScrollView && Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
					activity.openTopicAction();
				}
				break;
			default:
				break;
		}
		return false;
	}
}
