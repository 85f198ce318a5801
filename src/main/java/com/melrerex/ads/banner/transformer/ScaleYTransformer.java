/*
 * Shrinks every page to 90% height except the one near center, which approaches full height.
 */
package com.melrerex.ads.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleYTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            view.setScaleY(0.9f);
        } else if (position <= 1) {

            // At |position| 0.05 the scale is 0.95, and from 0.1 outward it clamps to 0.9.
            view.setScaleY(Math.max(0.9f, 1 - Math.abs(position)));
        } else {
            view.setScaleY(0.9f);
        }
    }
}
