/*
 * Draws an optional background drawable stretched to this drawable's current bounds, then paints
 * the inherited text on top of it. A null shape skips the background, and the shape can be swapped
 * at any time through the getter and setter pair.
 */
package com.melrerex.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class ShapeTextDrawable extends TextDrawable {
	
	private Drawable shape;
	
	
	public ShapeTextDrawable(Resources res, CharSequence text, Drawable shape) {
		super(res, text);
		this.shape = shape;
	}
	
	@Override
	public void draw(Canvas canvas) {
		if (shape != null) {
			shape.setBounds(getBounds());
			shape.draw(canvas);
		}
		// draw text
		super.draw(canvas);
	}

	public Drawable getShape() {
		return shape;
	}

	public void setShape(Drawable shape) {
		this.shape = shape;
	}
	
}
