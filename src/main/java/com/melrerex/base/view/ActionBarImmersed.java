package com.melrerex.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Custom action bar drawn under a see-through status bar: a title in the middle and menu views
 * added on the left and on the right. Its height is the status bar's plus 48dp.
 */
public class ActionBarImmersed extends FrameLayout {

	private final LinearLayout leftMenu;
	private final LinearLayout rightMenu;
	private final FrameLayout titleContainer;
	private final int barHeight;
	private final int statusBarHeight;

	public ActionBarImmersed(Context context) {
		this(context, null);
	}

	public ActionBarImmersed(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		barHeight = (int) (48 * density);
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
		setPadding(0, statusBarHeight, 0, 0);

		titleContainer = new FrameLayout(context);
		addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.CENTER_HORIZONTAL));

		leftMenu = new LinearLayout(context);
		leftMenu.setGravity(Gravity.CENTER_VERTICAL);
		addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.START));

		rightMenu = new LinearLayout(context);
		rightMenu.setGravity(Gravity.CENTER_VERTICAL);
		addView(rightMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight, Gravity.END));
	}

	/** Shows view as the title (in place of any title shown before). */
	public void setTitleView(View view) {
		titleContainer.removeAllViews();
		if (view != null) {
			if (view.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) view.getParent()).removeView(view);
			}
			titleContainer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	/** Adds view to the left menu at position (or at the end when position is out of range). */
	public void addLeftMenu(int position, View view) {
		addMenu(leftMenu, position, view);
	}

	/** Adds view to the right menu at position (or at the end when position is out of range). */
	public void addRightMenu(int position, View view) {
		addMenu(rightMenu, position, view);
	}

	private static void addMenu(LinearLayout menu, int position, View view) {
		int index = position >= 0 && position <= menu.getChildCount() ? position : menu.getChildCount();
		menu.addView(view, index);
	}

	/** Height of the bar including the status bar under it. */
	public int getActionBarHeight() {
		return barHeight + statusBarHeight;
	}
}
