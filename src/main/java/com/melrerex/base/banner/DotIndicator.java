/*
 * Draws one oval dot that fills the view, in one of two fixed colors chosen by a selected flag;
 * setSelected stores the flag and invalidates so the next onDraw paints the matching drawable.
 */
package com.melrerex.base.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

/**
 * Description: dot indicator
 */
public class DotIndicator extends View {

	ShapeDrawable mDotNormal;
	ShapeDrawable mDotSelected;
	private boolean isSelected;
	private static final String TAG = "DotIndicator";
	private final static int NORMAL_COLOR = -2630431;
	private final static int SELECTED_COLOR = -16718593;

	public DotIndicator(Context context) {
		this(context, null);
	}

	public DotIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DotIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		OvalShape ovalShape = new OvalShape();
		mDotNormal = new ShapeDrawable(ovalShape);
		// Both drawables share one OvalShape and differ only in paint color.
		mDotSelected = new ShapeDrawable(ovalShape);

		mDotNormal.getPaint().setColor(NORMAL_COLOR);
		mDotSelected.getPaint().setColor(SELECTED_COLOR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Bounds are reset on every draw so the dot follows size changes; a non-square view draws
		// an ellipse.
		int w = getWidth();
		int h = getHeight();
		if (this.isSelected) {
			mDotSelected.setBounds(0, 0, w, h);
			mDotSelected.draw(canvas);
		} else {
			mDotNormal.setBounds(0, 0, w, h);
			mDotNormal.draw(canvas);
		}
	}

	public boolean getSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		invalidate();
	}

}
