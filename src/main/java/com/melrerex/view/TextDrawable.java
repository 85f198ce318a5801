/*
 * Draws one line of text with a TextPaint, centred on the drawable's bounds, and reports the
 * text's width and the font's line height as its intrinsic size so a view can size itself around
 * it. Each change to the text or its size re-measures before invalidateSelf. Null text is stored
 * as an empty string, so drawing and measuring never see null.
 */
package com.melrerex.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.TypedValue;
import android.graphics.drawable.Drawable;

/**
 * A drawable that shows a short text (white, 12sp by default), centred in its bounds; its
 * intrinsic size is the size of the text.
 */
public class TextDrawable extends Drawable {

	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	private CharSequence text;

	public TextDrawable(Resources res, CharSequence text) {
		this.text = text == null ? "" : text;
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(TextPaint.Align.CENTER);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, res.getDisplayMetrics()));
		measure();
	}

	private void measure() {
		String s = text.toString();
		paint.getTextBounds(s, 0, s.length(), textBounds);
	}

	public CharSequence getText() {
		return text;
	}

	public void setText(CharSequence text) {
		this.text = text == null ? "" : text;
		measure();
		invalidateSelf();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	public void setTextSize(float px) {
		paint.setTextSize(px);
		measure();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// ascent is negative, so half of descent plus ascent is the offset from the baseline to
		// the font's middle; subtracting it centres the glyphs, e.g. ascent -11 and descent 3 put
		// the baseline 4px below the centre.
		float y = b.exactCenterY() - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(text.toString(), b.exactCenterX(), y, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return (int) Math.ceil(paint.measureText(text.toString()));
	}

	@Override
	public int getIntrinsicHeight() {
		// The height spans the full font line from ascent to descent, not the glyphs of this text,
		// so it stays the same whatever characters are shown.
		return (int) Math.ceil(paint.descent() - paint.ascent());
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
