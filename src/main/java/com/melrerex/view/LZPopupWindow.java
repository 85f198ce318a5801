/*
 * Wraps PopupWindow with a stored anchor view, gravity and offsets, so the show methods need no
 * arguments. showAtLocation and showAsDropDown start a 650 ms timer that then tints the content
 * view translucent black. With autoDismiss on, a second timer closes the window after dismissTime.
 * dismiss first resets the background to transparent, then does the real dismissal and notifies
 * dismissListener after a 10 ms timer, so the background change lands before the window goes.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melrerex.erciyuan.R;

public class LZPopupWindow extends PopupWindow {

    private View                  parentView;
    private int                   gravity       = Gravity.CENTER;
    private int                   offsetX       = 0;
    private int                   offsetY       = 0;
    private int                   animation     = R.style.PopupAnimationFromBottom;

    private boolean               focus         = true;
    private boolean               touchable     = true;
    private OnDismissListener     dismissListener = null;
    /**
     * Milliseconds before auto-close. It is read only when a show method starts the timer with
     * autoDismiss on.
     */
    private long                  dismissTime   = 1500;
    //默认不自动关闭
    private boolean               autoDismiss   = false;

    LZPopupWindow(Context context) {
        super(context);
    }

    /**
     * Focusable and closable by outside touches, with a fully transparent ColorDrawable (color 0)
     * as background. The animation style comes from the animation field as it is at construction.
     */
    public LZPopupWindow(View parent, View view, int width, int height) {
        super(view, width, height);
        this.parentView = parent;
        setAnimationStyle(animation);
        setFocusable(focus);
        setTouchable(true);
        setOutsideTouchable(touchable);
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(dismissListener);
    }

    public LZPopupWindow(View parent, View view) {
        this(parent, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void startAnimationTimer() {
        // Only onFinish does work: after 650 ms the content view gets the translucent black
        // background, which gives a delayed dim.
        new CountDownTimer(650, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                getContentView().setBackgroundResource(R.color.translucent_black);
            }
        }.start();
    }

    private void startTimer() {
        // Ticks every second but acts only once the full dismissTime has passed. The timer is not
        // kept, so it still fires after a manual close, which is why close checks isShowing.
        new CountDownTimer(dismissTime, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                close();
            }
        }.start();
    }

    @Override
    public void dismiss() {
        // Clear the tint first so the window does not leave with the dimmed background.
        getContentView().setBackgroundResource(R.color.transparent);
        // Defer the real dismissal by 10 ms so the background reset is applied first; isShowing
        // stays true until then.
        new CountDownTimer(10, 10) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Calls PopupWindow.dismiss directly; calling dismiss here would re-enter this
                // override and loop.
                superDismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }.start();
    }

    /**
     * Dismisses at once, without the background reset, the delay or dismissListener.
     */
    public void superDismiss() {
        super.dismiss();
    }

    /**
     * 显示方法，不带背景渐变效果
     */
    public void showAtLocationWithoutChangeBackgroud() {
        // Same placement as showAtLocation, but without the delayed tint.
        showAtLocation(parentView, gravity, offsetX, offsetY);
        if (autoDismiss) {
            startTimer();
        }
    }

    public void showAtLocation() {
        showAtLocation(parentView, gravity, offsetX, offsetY);
        startAnimationTimer();
        if (autoDismiss) {
            startTimer();
        }
    }

    public void showAsDropDown() {
        showAsDropDown(parentView, offsetX, offsetY);
        startAnimationTimer();
        if (autoDismiss) {
            startTimer();
        }
    }

    private void close() {
        // Guards the auto-close timer against a window that was already dismissed.
        if (isShowing()) {
            dismiss();
        }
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

    public long getDismissTime() {
        return dismissTime;
    }

    public void setDismissTime(long dismissTime) {
        this.dismissTime = dismissTime;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

}
