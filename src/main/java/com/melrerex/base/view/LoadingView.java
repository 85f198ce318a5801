/*
 * Draws a loading spinner in code: a stroked ring bigCircleSize across, with a filled dot of
 * smallCircleSize centred on the ring at the current angle. start posts the first frame once. Each
 * frame moves the dot 12 degrees, redraws and posts itself again 30 ms later, until stop clears
 * the flag and removes the pending frame. Detaching from the window also calls stop.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading animation: a ring (the big circle) with a small dot running round it while started.
 */
public class LoadingView extends View {

	/**
	 * At 12 degrees per frame, one lap takes 30 frames, about 0.9 s.
	 */
	private static final long FRAME_DELAY = 30;

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int circleColor = 0xFF3FA9F5;
	private int strokeColor = 0xFFDDDDDD;
	private int strokeWidth;
	private int smallCircleSize;
	private int bigCircleSize;
	private float angle;
	private boolean running;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (running) {
				// The modulo keeps angle in 0 to 348: 348 + 12 wraps to 0.
				angle = (angle + 12) % 360;
				invalidate();
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public LoadingView(Context context) {
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		strokeWidth = (int) (2 * density);
		smallCircleSize = (int) (6 * density);
		bigCircleSize = (int) (30 * density);
		strokePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStyle(Paint.Style.FILL);
	}

	public void start() {
		// The guard keeps a second start from posting a second frame chain, which would double the
		// speed.
		if (!running) {
			running = true;
			post(frame);
		}
	}

	public void stop() {
		running = false;
		removeCallbacks(frame);
	}

	public boolean isRunning() {
		return running;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
		invalidate();
	}

	public int getSmallCircleSize() {
		return smallCircleSize;
	}

	public void setSmallCircleSize(int smallCircleSize) {
		this.smallCircleSize = smallCircleSize;
		requestLayout();
		invalidate();
	}

	public int getBigCircleSize() {
		return bigCircleSize;
	}

	public void setBigCircleSize(int bigCircleSize) {
		this.bigCircleSize = bigCircleSize;
		requestLayout();
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	public void setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the ring, plus half a dot and half the stroke on each side: 30dp + 6dp + 2dp gives
		// 38dp by default.
		int size = bigCircleSize + smallCircleSize + strokeWidth;
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = bigCircleSize / 2f;
		// A stroke colour of 0 falls back to light grey.
		strokePaint.setColor(strokeColor == 0 ? Color.LTGRAY : strokeColor);
		strokePaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(cx, cy, r, strokePaint);
		double rad = Math.toRadians(angle);
		circlePaint.setColor(circleColor);
		// Angle 0 puts the dot at the ring's right. Because y grows downwards, larger angles move
		// it clockwise.
		canvas.drawCircle(cx + (float) (r * Math.cos(rad)), cy + (float) (r * Math.sin(rad)), smallCircleSize / 2f, circlePaint);
	}
}
