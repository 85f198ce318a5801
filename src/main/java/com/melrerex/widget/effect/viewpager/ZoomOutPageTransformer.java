package com.melrerex.widget.effect.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * @FileName: ZoomOutPageTransformer
 */
@SuppressLint("NewApi")
public class ZoomOutPageTransformer implements ViewPager.PageTransformer
{
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) 
    {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

    	if (position < -1)
    	{
            // [-Infinity,-1) 此页位于屏幕左侧之外
    		page.setAlpha(0);
        } 
    	else if(position <= 1)
    	{ 
            //[-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if(position < 0)
            {
            	//position区间为[-1,0)的时候
                page.setTranslationX(horzMargin - vertMargin / 2);
            }
            else
            {
            	//position区间为[0,1]的时候
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } 
    	else 
    	{ 
            // (1,+Infinity]  此页位于屏幕右侧之外
    		page.setAlpha(0);
        }
    }
}
