package com.melrerex.base.interfaces;

import android.view.View;

/**
 * A click listener that lets through one click and ignores the clicks that follow it within
 * 500 ms (a double tap opens one screen, not two).
 */
public abstract class SingleClickListener implements View.OnClickListener {

	static final long MIN_CLICK_INTERVAL = 500;

	private long lastClickTime;

	@Override
	public final void onClick(View v) {
		long now = android.os.SystemClock.uptimeMillis();
		if (now - lastClickTime >= MIN_CLICK_INTERVAL) {
			lastClickTime = now;
			onSingleClick(v);
		}
	}

	public abstract void onSingleClick(View v);
}
