package com.melrerex.base.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrerex.erciyuan.R;

/**
 * Popup window with alpha animation
 */
public class LZAlphaAnimationPopWindow extends PopupWindow {
    private View parentView;
    private int gravity = Gravity.CENTER;
    private int offsetX = 0;
    private int offsetY = 0;
    private int animation = R.style.PopupAnimationFromBottom;
    /**
     * Read only by the four-argument constructor and never changed, so every window gets these
     * values.
     */
    private boolean focus = true;
    private boolean touchable = true;
    private OnDismissListener dismissListener = null;

    LZAlphaAnimationPopWindow(Context paramContext) {
        super(paramContext);
    }


    /**
     * Instantiates a new Lz alpha animation pop window.
     *
     * @param parentView  the parent view
     * @param contentView the content view
     * @param width       the width
     * @param height      the height
     */
    public LZAlphaAnimationPopWindow(View parentView, View contentView, int width, int height) {
        super(contentView, width, height);
        this.parentView = parentView;
        // A focusable window takes key input, so the back key closes it.
        setFocusable(focus);
        setTouchable(true);
        setOutsideTouchable(touchable);
        // A background, here fully transparent, is what lets outside touches dismiss the window on
        // older platform versions.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(dismissListener);
    }

    /**
     * Instantiates a new Lz alpha animation pop window.
     *
     * @param parentView  the parent view
     * @param contentView the content view
     */
    public LZAlphaAnimationPopWindow(View parentView, View contentView) {
        // Defaults to the full parent width and the content's height.
        this(parentView, contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Show at location.
     */
    public void showAtLocation() {
        // Offsets and gravity are read at show time, so set them before calling either show
        // method.
        showAtLocation(parentView, gravity, offsetX, offsetY);
    }

    /**
     * Show as drop down.
     */
    public void showAsDropDown() {
        showAsDropDown(parentView, offsetX, offsetY);
    }

    /**
     * Gets offset x.
     *
     * @return the offset x
     */
    public int getOffsetX() {
        return offsetX;
    }

    /**
     * Sets offset x.
     *
     * @param offsetX the offset x
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    /**
     * Gets offset y.
     *
     * @return the offset y
     */
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Sets offset y.
     *
     * @param offsetY the offset y
     */
    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}
