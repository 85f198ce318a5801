/*
 * Popup window whose size comes from LZMemoPopupView's static window dimensions rather than the
 * constructor arguments. It is anchored to a stored parent view and shown at the bottom or as a
 * drop-down with adjustable offsets, and callers may attach a dismiss listener.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.melrerex.erciyuan.R;

/**
 * 按 LZMemoPopupView 尺寸显示的 popwindow
 */
public class LZMemoPopWindow extends PopupWindow{
	private View parentView;

	/**
	 * Only showAtLocation uses this; the popup appears at the bottom of the parent's window.
	 */
	private int gravity = Gravity.BOTTOM;
	private int offsetX = 0;
	private int offsetY = 0;

	private int animation = R.style.PopupAnimationFromBottom;

	private boolean focus = true;
	private boolean touchable = true;
	
	LZMemoPopWindow(Context context) {
		super(context);
	}
	
	public LZMemoPopWindow(View parentView, View contentView, int width, int height) {
		super(contentView, width, height);
		this.parentView = parentView;
		setFocusable(focus);
		setTouchable(true);
		setOutsideTouchable(touchable);

		setBackgroundDrawable(new ColorDrawable(0));
		// These overwrite the width and height just passed to super, reading the static values at
		// construction time, so they must be set before the window is built.
		setHeight(LZMemoPopupView.windowHeight);
		setWidth(LZMemoPopupView.windowWidth);
	}

	public LZMemoPopWindow(View parentView, View contentView) {
		// The MATCH_PARENT sizes are replaced right away by the static window size in the main
		// constructor.
		this(parentView, contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	public void showAtLocation() {
		showAtLocation(parentView, gravity, offsetX, offsetY);
	}
	
	public void showAsDropDown() {
		showAsDropDown(parentView, offsetX, offsetY);
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 设置窗口消失监听器
	 */
	public void setDismissListener(OnDismissListener dismissListener){
		// Delegates to the platform setter; a later call replaces the earlier listener.
		this.setOnDismissListener(dismissListener);
	}
}
