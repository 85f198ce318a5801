/*
 * Clips the image that ImageView draws to a shape chosen from the flags, then draws a border
 * stroke and a filled badge circle over the clipped picture. onDraw rebuilds the shared clipPath
 * and rect on each frame from the current width and height, so each setter only stores its value
 * and calls invalidate for the next draw. The oval flag wins over the square-bottom flag, which
 * wins over the plain rounded rectangle, in both the clip and the border.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView shown with rounded corners (or as an oval, for avatars), an optional border, and an
 * optional certification badge in its bottom-right corner. setmIsNoBottomRadius keeps the bottom
 * corners square (a picture on top of a card).
 */
public class RoundedImageView extends ImageView {

	private static final int BADGE_COLOR = 0xFF3FA9F5;

	private float cornerRadius;
	private boolean isOval;
	private boolean mIsNoBottomRadius;
	private int borderWidth;
	private int borderColor = Color.WHITE;
	private boolean showCertificationIcon;
	private int certificationIconSizeDp;

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Display density, read once in the constructor; it turns the default corner radius and the
	 * badge size from dp into pixels.
	 */
	private final float density;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		// The default radius is 5dp, e.g. 10px at density 2. setCornerRadius later replaces it
		// with a raw pixel value, not a dp value.
		cornerRadius = 5 * density;
		borderPaint.setStyle(Paint.Style.STROKE);
		badgePaint.setStyle(Paint.Style.FILL);
		badgePaint.setColor(BADGE_COLOR);
	}

	public void setCornerRadius(int radius) {
		cornerRadius = radius;
		invalidate();
	}

	public float getCornerRadius() {
		return cornerRadius;
	}

	public void setOval(boolean oval) {
		isOval = oval;
		invalidate();
	}

	public boolean isOval() {
		return isOval;
	}

	public void setmIsNoBottomRadius(boolean noBottomRadius) {
		mIsNoBottomRadius = noBottomRadius;
		invalidate();
	}

	public void setBorderWidth(int width) {
		borderWidth = width;
		invalidate();
	}

	public void setBorderColor(int color) {
		borderColor = color;
		invalidate();
	}

	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * Shows or hides the certification badge; sizeDp is the badge's diameter in dp.
	 */
	public void setShowCertificationIcon(boolean show, int sizeDp) {
		showCertificationIcon = show;
		certificationIconSizeDp = sizeDp;
		invalidate();
	}

	public boolean isShowCertificationIcon() {
		return showCertificationIcon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A view that is not yet laid out has no area to clip against, so it draws unclipped.
		if (w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		rect.set(0, 0, w, h);
		clipPath.reset();
		if (isOval) {
			clipPath.addOval(rect, Path.Direction.CW);
		} else if (mIsNoBottomRadius) {
			float r = cornerRadius;
			// The eight values are x/y radius pairs for top-left, top-right, bottom-right and
			// bottom-left, so only the two top corners are rounded.
			clipPath.addRoundRect(rect, new float[] { r, r, r, r, 0, 0, 0, 0 }, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		// The save/restore pair limits the clip to the picture; the border and badge below draw
		// after restoreToCount, outside the clip.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);

		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so the rect is inset by half the width to keep the
			// whole border inside the view; e.g. a 4px border on a 100px view strokes from 2 to
			// 98.
			float half = borderWidth / 2f;
			rect.set(half, half, w - half, h - half);
			if (isOval) {
				canvas.drawOval(rect, borderPaint);
			} else if (mIsNoBottomRadius) {
				// clipPath is reused as the border outline here, because the clip it shaped has
				// already been applied and restored.
				clipPath.reset();
				clipPath.addRoundRect(rect, new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0 }, Path.Direction.CW);
				canvas.drawPath(clipPath, borderPaint);
			} else {
				canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
			}
		}

		if (showCertificationIcon) {
			// The diameter in dp times density, halved; e.g. 16dp at density 2 gives a radius of
			// 16px. The centre sits one radius in from the right and bottom edges, so the circle
			// touches both.
			float radius = certificationIconSizeDp * density / 2f;
			canvas.drawCircle(w - radius, h - radius, radius, badgePaint);
		}
	}
}
