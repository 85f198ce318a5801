/*
 * An ImageSpan that centers its drawable vertically on the text line. getSize reports font metrics
 * derived from the drawable and the font, and draw places the drawable midway between the line's
 * top and bottom instead of on the baseline.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

	public CenterImageSpan(Context context, int resourceId) {
		super(context, resourceId);
	}
	
	public CenterImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(context, resourceId, verticalAlignment);
	}

	public CenterImageSpan(Drawable d, int verticalAlignment) {
		super(d, verticalAlignment);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable b = getDrawable();
		Rect rect = b.getBounds();

		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// Example: a drawable height of 40 and a font height of 38 (top -30, bottom 8) give
			// top 20-9=11 and bottom 20+9=29, so ascent becomes -29 and descent becomes 11.
			int top = drHeight / 2 - fontHeight / 4;
			int bottom = drHeight / 2 + fontHeight / 4;
			fm.ascent = -bottom;
			fm.top = -bottom;
			fm.bottom = top;
			fm.descent = top;
		}
		// The span's width is taken from the drawable's right bound.
		return rect.right;
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();

		// bounds.bottom is used as the drawable's height; for example, a 60 pixel line and a
		// height of 40 give a padding of 10.
		int heightPadding = (bottom - top - b.getBounds().bottom) / 2; 
		int transY = top + heightPadding;
		canvas.translate(x, transY);

		b.draw(canvas);
		canvas.restore();
	}
}
