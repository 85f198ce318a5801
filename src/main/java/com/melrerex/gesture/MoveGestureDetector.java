package com.melrerex.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Reports how far the touch focus (the mean of the fingers down) moved since the last event, for
 * dragging a view with one or more fingers (PinupPictureActivity moves the sticker with it).
 */
public class MoveGestureDetector {

	public interface OnMoveGestureListener {
		boolean onMove(MoveGestureDetector detector);

		boolean onMoveBegin(MoveGestureDetector detector);

		void onMoveEnd(MoveGestureDetector detector);
	}

	public static class SimpleOnMoveGestureListener implements OnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onMoveBegin(MoveGestureDetector detector) {
			return true;
		}

		@Override
		public void onMoveEnd(MoveGestureDetector detector) {
		}
	}

	private final OnMoveGestureListener listener;
	private final PointF focusDelta = new PointF();
	private PointF lastFocus;
	private int lastPointerCount;
	private boolean inProgress;

	public MoveGestureDetector(Context context, OnMoveGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (inProgress) {
				listener.onMoveEnd(this);
			}
			inProgress = false;
			lastFocus = null;
			return true;
		}
		PointF focus = focus(event, action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
		// a finger going down or up moves the focus without a drag: start over from there
		if (lastFocus == null || event.getPointerCount() != lastPointerCount || action == MotionEvent.ACTION_POINTER_UP) {
			lastFocus = focus;
			lastPointerCount = action == MotionEvent.ACTION_POINTER_UP ? event.getPointerCount() - 1 : event.getPointerCount();
			if (!inProgress) {
				inProgress = listener.onMoveBegin(this);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && inProgress) {
			focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
			if (listener.onMove(this)) {
				lastFocus = focus;
			}
		}
		return true;
	}

	/** The movement of the focus since the last reported move, in pixels. */
	public PointF getFocusDelta() {
		return focusDelta;
	}

	private static PointF focus(MotionEvent event, int skipIndex) {
		float x = 0;
		float y = 0;
		int count = 0;
		for (int i = 0; i < event.getPointerCount(); i++) {
			if (i == skipIndex) {
				continue;
			}
			x += event.getX(i);
			y += event.getY(i);
			count++;
		}
		return count == 0 ? new PointF() : new PointF(x / count, y / count);
	}
}
