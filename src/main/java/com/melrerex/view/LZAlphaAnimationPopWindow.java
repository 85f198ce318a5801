/*
 * Popup window anchored to a stored parent view. The constructor sets focus, outside touch, a
 * transparent background and a dismiss listener from field defaults, and the show methods reuse
 * the stored gravity and offsets. Callers set offsets before calling a show method.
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
 * 带透明动画的 popwindow
 */
public class LZAlphaAnimationPopWindow extends PopupWindow{
    private View parentView;

    private int gravity = Gravity.CENTER;
    private int offsetX = 0;
    private int offsetY = 0;

    private int animation = R.style.PopupAnimationFromBottom;

    private boolean focus = true;
    private boolean touchable = true;

    private OnDismissListener dismissListener = null;

    LZAlphaAnimationPopWindow(Context context) {
        super(context);
    }

    /**
     * Field initializers run after the super call returns, so focus, touchable and dismissListener
     * already hold their defaults (true, true, null) when the lines below read them.
     */
    public LZAlphaAnimationPopWindow(View parentView, View contentView, int width, int height) {
        super(contentView, width, height);
        this.parentView = parentView;

        setFocusable(focus);
        setTouchable(true);
        setOutsideTouchable(touchable);
        // A non-null background (colour 0, fully transparent) is what lets older platform versions
        // dismiss the popup on an outside touch.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(dismissListener);
    }

    public LZAlphaAnimationPopWindow(View parentView, View contentView) {
        // Defaults to full width and content height.
        this(parentView, contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Uses the stored gravity (centre) and the current offsets relative to the parent's window.
     */
    public void showAtLocation() {
        showAtLocation(parentView, gravity, offsetX, offsetY);
    }

    /**
     * Drop-down placement uses only the offsets; gravity is not applied.
     */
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
}
