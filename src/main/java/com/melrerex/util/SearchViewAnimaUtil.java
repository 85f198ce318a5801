/*
 * Slides a content view up over a title bar and back. Closing moves the content's top margin from
 * 0 to minus the title bar's height, fades the title bar out and fades an optional mask in.
 * Expanding reverses all three. Both run three animators together for 500 ms with deceleration,
 * and updateMargin applies each margin step. The title bar's alpha serves as the state: close runs
 * only while it is above zero and expand only once it is zero, so a repeated call in the same
 * state does nothing.
 */
package com.melrerex.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.melrerex.view.TitleBarView;

public class SearchViewAnimaUtil {
    /**
     * Throwing here makes even reflective construction fail; every member is static.
     */
    private SearchViewAnimaUtil() throws InstantiationException {
        throw new InstantiationException("工具类不用new出来哦");
    }

    public static void startCloseAnima(final View searchContent, final TitleBarView titleBar, final View maskView) {
        startCloseAnimaWithMargin(searchContent, titleBar, maskView, 0);
    }

    /**
     * A non-zero marginTop becomes the mask's top margin before it is shown, and 0 leaves the
     * mask's layout as it is. The mask's layout params must be MarginLayoutParams or the cast
     * throws.
     */
    public static void startCloseAnimaWithMargin(final View searchContent, final TitleBarView titleBar, final View maskView,
                                                 int marginTop) {
        if (searchContent == null || titleBar == null || titleBar.getAlpha() <= 0.0f)
            return;

        // Created even without a mask. With no update listener it runs idle, so the set always
        // holds three animators.
        ValueAnimator maskAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        if (maskView != null) {
            if (marginTop != 0) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) maskView.getLayoutParams();
                layoutParams.topMargin = marginTop;
                maskView.setLayoutParams(layoutParams);
            }
            maskView.setAlpha(0.0f);
            maskView.setVisibility(View.VISIBLE);
            // 拦截遮罩上的点击
            maskView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            maskAlphaAnimator.addUpdateListener(new AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    maskView.setAlpha(animatedValue);
                }
            });
        }
        // The height is read when the animation starts. A title bar that hasn't been laid out yet
        // reports 0, and the content then does not move.
        int titleBarHeight = titleBar.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();

        // Example: a 120 px title bar moves the content's top margin from 0 to -120.
        final ValueAnimator searchContentAnimator = ValueAnimator.ofInt(0, -(titleBarHeight));
        searchContentAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                updateMargin(searchContent, value);
            }
        });
        // Ending at alpha 0 is what lets startExpanAnimaWith run next and makes a second close
        // return early.
        ObjectAnimator titleBarAlphaAnimator = ObjectAnimator.ofFloat(titleBar, View.ALPHA, 1.0f, 0.0f);
        animatorSet.playTogether(searchContentAnimator, maskAlphaAnimator, titleBarAlphaAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Runs only when the title bar is fully transparent, so a call during a running close fade
     * returns early.
     */
    public static void startExpanAnimaWith(final View searchContent, final TitleBarView titleBar, final View maskView) {
        if (searchContent == null || titleBar == null || titleBar.getAlpha() > 0.0f)
            return;
        if (maskView != null)
            maskView.setOnClickListener(null);
        ValueAnimator maskAlphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        // A mask already at alpha 0 gets no alpha animation but is still set GONE at the end.
        if (maskView != null && maskView.getAlpha() != 0.0f) {

            maskAlphaAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (Float) animation.getAnimatedValue();
                    maskView.setAlpha(animatedValue);
                }
            });
        }
        int titleBarHeight = titleBar.getHeight();
        AnimatorSet animatorSet = new AnimatorSet();

        // Example: for a 120 px title bar the margin goes from -120 back to 0. The start value
        // comes from the current height, not from the margin the content actually has.
        final ValueAnimator searchContentAnimator = ValueAnimator.ofInt(-(titleBarHeight), 0);
        searchContentAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                updateMargin(searchContent, value);
            }
        });
        ObjectAnimator titleBarAlphaAnimator = ObjectAnimator.ofFloat(titleBar, View.ALPHA, 0.0f, 1.0f);
        animatorSet.playTogether(searchContentAnimator, maskAlphaAnimator, titleBarAlphaAnimator);
        animatorSet.setDuration(500);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // The mask is hidden when the animation ends, not as it starts. Its tap blocker
        // was already removed above.
        if (maskView != null)
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    maskView.setVisibility(View.GONE);
                }
            });
        animatorSet.start();
    }

    /**
     * Reapplies the view's own params so the new margin takes effect in layout; the params must be
     * MarginLayoutParams.
     */
    private static void updateMargin(View view, int value) {
        if (view == null)
            return;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.topMargin = value;
        view.setLayoutParams(layoutParams);
    }
}
