/*
 * Page transformer for a ViewPager in which the centered page is full size and its neighbours
 * shrink to 90% and slide toward the center, so the current page looks like it covers them. Each
 * call first shifts the position by the ratio of left padding to content width, so the page
 * aligned with the padding counts as position 0. It then maps that position to a scale and a
 * horizontal translation. The padding ratio and page width are both computed on the first call
 * that sees them as zero, and then cached in fields.
 */
package com.melrerex.ads.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class CoverModeTransformer implements ViewPager.PageTransformer {

    private int offset;

    private float maxTranslation = 0.0f;
    private float pageWidth = 0.0f;
    private float paddingRatio = 0.0f;
    private float maxScale = 1.0f;
    private float minScale = 0.9f;

    private ViewPager viewPager;

    public CoverModeTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View view, float position) {
        // Example: padding 40 left and 40 right on a measured width of 480 gives a ratio of 40 /
        // 400 = 0.1.
        if (paddingRatio == 0f) {
            float paddingL = viewPager.getPaddingLeft();
            float paddingR = viewPager.getPaddingRight();
            paddingRatio = paddingL / (viewPager.getMeasuredWidth() - paddingL - paddingR);
        }
        position -= paddingRatio;

        if (pageWidth == 0) {
            pageWidth = view.getWidth();
            // Each side page shrinks by (1 - 0.9) / 2 of its width per edge, so it is pulled in by
            // that gap: 400px wide gives 400 * 0.1 / 2 = 20px.
            maxTranslation = pageWidth * (2 - maxScale - minScale) / 2;
        }

        if (position <= -1f) {
            view.setTranslationX(maxTranslation + offset);
            view.setScaleY(minScale);
            view.setScaleX(minScale);
        } else if (position <= 1) { // [-1,1]
            // The scale is linear in distance from the center: position 0 gives 0.1 (scale 1.0),
            // and 0.5 gives 0.05 (scale 0.95).
            float scaleFactor = (maxScale - minScale) * Math.abs(1 - Math.abs(position));
            float translation = -maxTranslation * position;
            if (position <= -0.5f) {
                // The offset term grows from 0 at |position| 0.5 to the full offset at |position|
                // 1, and matches the offset used past -1.
                view.setTranslationX(translation + offset * Math.abs(Math.abs(position) - 0.5f) / 0.5f);
            } else if (position <= 0) {
                view.setTranslationX(translation);
            } else if (position >= 0.5f) {
                view.setTranslationX(translation - offset * Math.abs(Math.abs(position) - 0.5f) / 0.5f);
            } else {
                view.setTranslationX(translation);
            }
            view.setScaleX(minScale + scaleFactor);
            view.setScaleY(minScale + scaleFactor);
        } else {
            view.setScaleX(minScale);
            view.setScaleY(minScale);
            view.setTranslationX(-maxTranslation - offset);
        }
    }
}
