package com.melrerex.base.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The row of dots under a banner: one DotIndicator per page, the current page's dot selected.
 */
public class DotIndicatorContainer extends LinearLayout {

	private int dotSize;
	private int dotMargin;

	public DotIndicatorContainer(Context context) {
		this(context, null);
	}

	public DotIndicatorContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		float density = context.getResources().getDisplayMetrics().density;
		dotSize = (int) (6 * density);
		dotMargin = (int) (3 * density);
	}

	/** Shows count dots, the first selected. */
	public void init(Context context, int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			DotIndicator dot = new DotIndicator(context);
			LayoutParams lp = new LayoutParams(dotSize, dotSize);
			lp.setMargins(dotMargin, 0, dotMargin, 0);
			addView(dot, lp);
		}
		setCurrentSelection(0);
	}

	/** Changes the number of dots (keeping the first selected). */
	public void setDotViewNum(int count) {
		init(getContext(), count);
	}

	public void setCurrentSelection(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}
}
