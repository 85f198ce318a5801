/*
 * Animates a search bar in and out. Closing slides the content up by the title bar's height while
 * the bar fades out and an optional mask fades in to block touches; expanding plays the reverse
 * and hides the mask at the end. The title bar's alpha doubles as the open or closed state, so
 * each call returns early when the bar is already in its target state. Both run for 500 ms on a
 * decelerating curve, and updateMargin moves the content through its top margin.
 */
package com.melrerex.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.melrerex.view.TitleBarView;

public class SearchViewAnimaUtil {
    /**
     * Throwing in the private constructor stops even reflection from creating instances.
     */
    private SearchViewAnimaUtil() throws InstantiationException {
        throw new InstantiationException("工具类不用new出来哦");
    }

    public static void startCloseAnima(final View searchContent, TitleBarView titleBar, final View maskView) {
        // A margin of 0 leaves the mask's current top margin unchanged.
        startCloseAnimaWithMargin(searchContent, titleBar, maskView, 0);
    }

    public static void startCloseAnimaWithMargin(final View searchContent, TitleBarView titleBar, final View maskView, int maskViewMargin) {
        if (searchContent == null || titleBar == null) return;
        // An alpha at or below 0 means the bar is already closed, so a second close does nothing.
        if (titleBar.getAlpha() <= 0f) {
            return;
        }
        ValueAnimator animatorMask = ValueAnimator.ofFloat(0f, 1f);
        if (maskView != null) {
            if (maskViewMargin != 0) {
                // The mask's layout params must be MarginLayoutParams, or this cast throws
                // ClassCastException.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) maskView.getLayoutParams();
                params.topMargin = maskViewMargin;
                maskView.setLayoutParams(params);
            }
            // The mask starts transparent so it fades in from 0 instead of appearing at once.
            maskView.setAlpha(0);
            maskView.setVisibility(View.VISIBLE);
            // 拦截遮罩下方的点击
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            animatorMask.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    maskView.setAlpha((Float) valueAnimator.getAnimatedValue());
                }
            });
        }


        // The height is read now, so a bar that has not been laid out gives 0 and the content does
        // not move. A height of 120 moves the top margin from 0 to -120.
        int searchHeight = titleBar.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofInt(0, -searchHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int targetVal = (int) valueAnimator.getAnimatedValue();
                updateMargin(searchContent, targetVal);
            }
        });
        animatorSet.playTogether(animator, animatorMask, ObjectAnimator.ofFloat(titleBar, View.ALPHA, 1f, 0f));
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    public static void startExpanAnimaWith(final View searchContent, final TitleBarView titleBar, final View maskView) {
        if (searchContent == null || titleBar == null) return;
        // Any alpha above 0 means the bar is showing, so the expand is skipped.
        if (titleBar.getAlpha() > 0f) {
            return;
        }

        if (maskView != null) {
            // Removing the click blocker lets the mask stop catching clicks while it fades out.
            maskView.setOnClickListener(null);
        }
        ValueAnimator animatorMask = ValueAnimator.ofFloat(1f, 0f);

        // The fade-out listener is attached only when the mask is visible. The mask animator still
        // plays without it, so the set keeps the same length.
        if (maskView != null && maskView.getAlpha() != 0f) {
            animatorMask.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    maskView.setAlpha((Float) valueAnimator.getAnimatedValue());
                }
            });
        }


        int searchHeight = titleBar.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator animator = ValueAnimator.ofInt(-searchHeight, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int targetVal = (int) valueAnimator.getAnimatedValue();
                updateMargin(searchContent, targetVal);

            }
        });
        animatorSet.playTogether(animator, animatorMask, ObjectAnimator.ofFloat(titleBar, View.ALPHA, 0f, 1f));
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The mask is hidden when the animation ends, not as it starts.
        if (maskView != null) {
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setVisibility(View.GONE);
                }
            });
        }
        animatorSet.start();
    }

    private static void updateMargin(View view, int targetVal) {
        if (view == null) return;
        // The view's layout params must be MarginLayoutParams; setting them again each frame
        // applies the new margin.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = targetVal;
        view.setLayoutParams(params);
    }

}
