package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrerex.view.ClearMemoryObject;

/**
 * Round progress for a picture being downloaded: an arc filled to the current percentage with
 * the number in the middle. setFinish hides it; setFailed shows a "tap to retry" state that hands
 * the tap to the OnFailedClickListener.
 */
public class CiYuanCircleProgressView extends View implements ClearMemoryObject {

	public interface OnFailedClickListener {
		void onFailedClick(View v);
	}

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int percent;
	private boolean failed;
	private OnFailedClickListener onFailedClickListener;

	public CiYuanCircleProgressView(Context context) {
		this(context, null);
	}

	public CiYuanCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(3 * density);
		ringPaint.setColor(0x66FFFFFF);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(3 * density);
		arcPaint.setColor(0xFFFFFFFF);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (failed && onFailedClickListener != null) {
					onFailedClickListener.onFailedClick(v);
				}
			}
		});
		setClickable(false);
	}

	/** Shows percent (0 to 100) of the download. */
	public void setCurrentPresent(int percent) {
		this.percent = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	public int getCurrentPresent() {
		return percent;
	}

	/** Starts showing the progress again from 0. */
	public void setStart() {
		failed = false;
		percent = 0;
		setClickable(false);
		setVisibility(View.VISIBLE);
		invalidate();
	}

	/** The download ended; hide the progress when hide is true. */
	public void setFinish(boolean hide) {
		failed = false;
		percent = 100;
		setClickable(false);
		if (hide) {
			setVisibility(View.GONE);
		}
		invalidate();
	}

	/** The download failed: the view shows a retry mark and takes taps. */
	public void setFailed() {
		failed = true;
		setClickable(true);
		setVisibility(View.VISIBLE);
		invalidate();
	}

	public boolean isFailed() {
		return failed;
	}

	public void setOnFailedClickListener(OnFailedClickListener listener) {
		onFailedClickListener = listener;
	}

	@Override
	public void clearMemory(boolean isClear) {
		if (isClear) {
			onFailedClickListener = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		oval.set(left, top, left + size, top + size);
		canvas.drawOval(oval, ringPaint);
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		if (failed) {
			canvas.drawText("↻", getWidth() / 2f, baseline, textPaint);
		} else {
			canvas.drawArc(oval, -90, 360f * percent / 100f, false, arcPaint);
			canvas.drawText(percent + "%", getWidth() / 2f, baseline, textPaint);
		}
	}
}
