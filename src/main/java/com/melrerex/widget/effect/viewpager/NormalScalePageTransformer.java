/*
 * Fades each visible page by its distance from the centre and rotates it about the Y axis by 45
 * degrees per unit of position. Position 0.5 gives alpha 0.5 and 22.5 degrees, and -0.5 gives
 * alpha 0.5 and -22.5 degrees.
 */
package com.melrerex.widget.effect.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * @FileName: NormalScalePageTransformer
 */
@SuppressLint("NewApi")
public class NormalScalePageTransformer implements ViewPager.PageTransformer
{
	@Override
	public void transformPage(View page, float position)
	{
		// Pages beyond one page width are reset to full opacity and no rotation, so they reappear
		// untransformed.
		if(position < -1)
		{  // [-Infinity,-1) 此页位于屏幕左侧之外
			page.setAlpha(1);
			page.setRotationY(0);
			return;
		}
		
		if (position <= 1) 
		{   // [-1,1]
			if(position < 0)
			{
				page.setAlpha(1 - Math.abs(position));
				page.setRotationY(position*45);
			}
			else
			{
				page.setAlpha(1 - Math.abs(position));
				page.setRotationY(position*45);
			}
		} 
		else 
		{  // (1,+Infinity]  此页位于屏幕右侧之外
			page.setAlpha(1);
			page.setRotationY(0);
		}
	}
}
