package com.obnevel.video.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/** Slides of the gift banner: starts the slide and hands it back for listeners. */
public class ViewAnimator {

    public static Animator translateX(View view, float from, float to, long durationMillis, TimeInterpolator interpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setDuration(durationMillis);
        animator.setInterpolator(interpolator);
        animator.start();
        return animator;
    }
}
