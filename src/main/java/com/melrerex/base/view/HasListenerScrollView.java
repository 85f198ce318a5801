/*
 * Scroll view that reports each onScrollChanged call to one optional listener set through
 * setScrollViewListener.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带听的可滚动视图
 * 
 */
public class HasListenerScrollView extends ScrollView {
	public HasListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// With no listener set, which is the default, scrolling behaves as in a plain ScrollView.
		if (scrollViewListener != null) {
			// The listener hears the new and old offsets before the superclass handles the change.
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
		super.onScrollChanged(l, t, oldl, oldt);
	}

	private ScrollViewListener scrollViewListener = null;

	public ScrollViewListener getScrollViewListener() {
		return scrollViewListener;
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public interface ScrollViewListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldx,
				int oldy);
	}

}
