/*
 * Turns two-finger touches into rotation steps. Each event takes the angle of the line from the
 * first finger still down to the second. A start, or a finger joining or leaving, only resets the
 * baseline angle, and each move stores the wrapped difference for the listener. The baseline
 * advances only when onRotate returns true, so steps the listener declines add up. Fewer than two
 * fingers, a lift or a cancel ends the gesture.
 */
package com.melrerex.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports how many degrees the line between the first two fingers turned since the last event,
 * for rotating a view with two fingers (PinupPictureActivity turns the sticker with it).
 */
public class RotateGestureDetector {

	public interface OnRotateGestureListener {
		boolean onRotate(RotateGestureDetector detector);

		boolean onRotateBegin(RotateGestureDetector detector);

		void onRotateEnd(RotateGestureDetector detector);
	}

	public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			return false;
		}

		@Override
		public boolean onRotateBegin(RotateGestureDetector detector) {
			return true;
		}

		@Override
		public void onRotateEnd(RotateGestureDetector detector) {
		}
	}

	private final OnRotateGestureListener listener;
	private boolean inProgress;
	private double lastAngle;
	private float rotationDegreesDelta;

	public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
		this.listener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A finger lifting while exactly two are down still shows two pointers in this event, so
		// that event already counts as fewer than two.
		boolean twoFingers = event.getPointerCount() >= 2
				&& !(action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2);
		if (!twoFingers || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (inProgress) {
				listener.onRotateEnd(this);
			}
			inProgress = false;
			return true;
		}
		int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		int first = skip == 0 ? 1 : 0;
		// Leaves out the lifting pointer: skip 0 measures pointer 1 to 2, skip 1 measures 0 to 2,
		// and any other case measures 0 to 1.
		int second = (skip == 0 || skip == 1) ? 2 : 1;
		double angle = Math.toDegrees(Math.atan2(event.getY(second) - event.getY(first), event.getX(second) - event.getX(first)));
		// A change of fingers changes the pair being measured, so the angle is rebaselined instead
		// of reported as a jump.
		if (!inProgress || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			lastAngle = angle;
			if (!inProgress) {
				inProgress = listener.onRotateBegin(this);
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			// turning counter-clockwise on screen gives a positive delta
			double delta = lastAngle - angle;
			// Wraps the step into -180..180: a last angle of 170 and a new one of -170 give 340,
			// which is reported as -20.
			if (delta > 180) {
				delta -= 360;
			} else if (delta < -180) {
				delta += 360;
			}
			rotationDegreesDelta = (float) delta;
			if (listener.onRotate(this)) {
				lastAngle = angle;
			}
		}
		return true;
	}

	/** Degrees turned since the last reported rotation; positive is counter-clockwise. */
	public float getRotationDegreesDelta() {
		return rotationDegreesDelta;
	}
}
