/*
 * Depth transition for a ViewPager. The left page slides normally at full size and opacity. The
 * right page stays in place while it fades and shrinks. Pages fully off screen get zero alpha.
 */
package com.melrerex.widget.effect.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * @FileName: DepthPageTransformer
 */
@SuppressLint("NewApi")
public class DepthPageTransformer implements ViewPager.PageTransformer
{
	@Override
	public void transformPage(View page, float position)
	{
		int pageWidth = page.getWidth();
		
		if(position < -1)
		{  // [-Infinity,-1) 此页位于屏幕左侧之外
			page.setAlpha(0);
		}
		else if(position <= 0)
		{     // [-1,0]
			page.setAlpha(1);
	        page.setTranslationX(0);
	        page.setScaleX(1);
	        page.setScaleY(1);
		}
		else if(position <= 1)
		{     // [0,1]
			page.setAlpha(1 - position);
            // Offsetting by minus position times width cancels the pager's own slide, so at
            // position 0.5 the page stays in place with alpha 0.5 and scale 0.75.
            page.setTranslationX(pageWidth * -position);
            float scaleFactor = 0.5f+0.5f*(1-Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
		}
		else
		{  // (1,+Infinity]  此页位于屏幕右侧之外
			page.setAlpha(0);
		}
	}
}
