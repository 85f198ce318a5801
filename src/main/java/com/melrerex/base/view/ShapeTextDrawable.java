/*
 * A TextDrawable that paints an optional background Drawable stretched to its own bounds before
 * the superclass draws the text, so the text sits on top of the shape.
 */
package com.melrerex.base.view;


import com.melrerex.view.TextDrawable;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ShapeTextDrawable extends TextDrawable {
	private Drawable shape;

	public ShapeTextDrawable(Resources resources, CharSequence text, Drawable shape) {
		super(resources, text);
		this.shape = shape;
	}

	@Override
	public void draw(Canvas canvas) {
		if (shape != null) {
			// Bounds are copied on every draw, so the shape follows any change to this drawable's
			// bounds.
			shape.setBounds(getBounds());
			shape.draw(canvas);
		}
		super.draw(canvas);
	}

	public Drawable getShape() {
		return shape;
	}

	public void setShape(Drawable shape) {
		this.shape = shape;
	}
}
