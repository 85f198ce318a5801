package com.melrerex.base.interfaces;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Tells a single tap from a double tap: a second click within 300 ms is a double tap and the
 * single tap it follows is not reported.
 */
public abstract class MultiClickListener implements View.OnClickListener {

	static final long DOUBLE_CLICK_INTERVAL = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private long lastClickTime;

	private final Runnable singleClick = new Runnable() {
		@Override
		public void run() {
			onSingleClick();
		}
	};

	@Override
	public void onClick(View v) {
		long now = android.os.SystemClock.uptimeMillis();
		if (now - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			handler.removeCallbacks(singleClick);
			lastClickTime = 0;
			onDoubleClick();
		} else {
			lastClickTime = now;
			handler.postDelayed(singleClick, DOUBLE_CLICK_INTERVAL);
		}
	}

	public abstract void onSingleClick();

	public abstract void onDoubleClick();
}
