package com.melrerex.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Drives a RunningGirlView's frames: each message shows the next frame (back to the first after
 * the last) and, while the view is running, asks for the next one 80 ms later.
 */
class FrameTickHandler extends Handler {

	static final long FRAME_DELAY_MS = 80;

	private final WeakReference<RunningGirlView> viewRef;

	FrameTickHandler(RunningGirlView view) {
		super(Looper.getMainLooper());
		viewRef = new WeakReference<RunningGirlView>(view);
	}

	@Override
	public void handleMessage(Message msg) {
		RunningGirlView view = viewRef.get();
		if (view == null || !view.running || view.frames.isEmpty()) {
			return;
		}
		view.frameIndex = view.frameIndex >= view.lastFrame ? 0 : view.frameIndex + 1;
		view.setImageDrawable(view.frames.get(view.frameIndex));
		sendEmptyMessageDelayed(0, FRAME_DELAY_MS);
	}
}
