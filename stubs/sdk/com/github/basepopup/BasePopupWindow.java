// Small replacement for the BasePopup library's BasePopupWindow (com.github.basepopup), written for
// this build from its subclasses and callers: a full-screen PopupWindow that inflates the view the
// subclass gives (getPopupView), shows it over the activity with the subclass's show animation or
// animator on getAnimaView, dismisses with the exit animation or animator, and closes when
// getClickToDismissView is tapped.
package com.github.basepopup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    protected Activity mContext;
    protected View mPopupView;
    protected View mAnimaView;
    protected View mDismissView;
    private boolean exiting;

    public BasePopupWindow(Activity context) {
        super(context);
        mContext = context;
        mPopupView = getPopupView();
        setContentView(mPopupView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        mAnimaView = getAnimaView();
        mDismissView = getClickToDismissView();
        if (mDismissView != null) {
            mDismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            if (mAnimaView != null && mAnimaView != mDismissView) {
                // Taps on the content itself must not reach the dismiss view behind it.
                mAnimaView.setClickable(true);
            }
        }
    }

    /** The whole popup view, usually getPopupViewById(R.layout.x). */
    public abstract View getPopupView();

    /** The part of the popup view that the show and exit animations move. */
    public abstract View getAnimaView();

    /** The view whose tap closes the popup, or null. */
    protected abstract View getClickToDismissView();

    protected abstract Animation getShowAnimation();

    protected Animation getExitAnimation() {
        return null;
    }

    protected Animator getShowAnimator() {
        return null;
    }

    protected Animator getExitAnimator() {
        return null;
    }

    public View findViewById(int id) {
        return mPopupView == null ? null : mPopupView.findViewById(id);
    }

    public View getPopupViewById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    public void showPopupWindow() {
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        View root = mContext.getWindow().getDecorView();
        exiting = false;
        showAtLocation(root, Gravity.CENTER, 0, 0);
        if (mAnimaView == null) {
            return;
        }
        Animation animation = getShowAnimation();
        if (animation != null) {
            mAnimaView.startAnimation(animation);
            return;
        }
        Animator animator = getShowAnimator();
        if (animator != null) {
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        if (exiting || !isShowing()) {
            if (!isShowing()) {
                super.dismiss();
            }
            return;
        }
        Animation animation = mAnimaView == null ? null : getExitAnimation();
        if (animation != null) {
            exiting = true;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    dismissWithOutAnima();
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }
            });
            mAnimaView.startAnimation(animation);
            return;
        }
        Animator animator = mAnimaView == null ? null : getExitAnimator();
        if (animator != null) {
            exiting = true;
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    dismissWithOutAnima();
                }
            });
            animator.start();
            return;
        }
        dismissWithOutAnima();
    }

    /** Closes the popup at once, without the exit animation. */
    public void dismissWithOutAnima() {
        exiting = false;
        super.dismiss();
    }

    /** A vertical slide from fromY to toY (px) over durationMs. */
    protected Animation getTranslateAnimation(int fromY, int toY, int durationMs) {
        Animation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(durationMs);
        return animation;
    }

    /** A grow from nothing to full size around the centre, 300 ms. */
    protected Animation getDefaultScaleAnimation() {
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        return animation;
    }

    protected void setViewClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
}
