/*
 * Draws an overlay drawable, read from the ciyuanImageBackground attribute, on top of the normal
 * ImageView content. A plain colour, or no attributes while background handling is on, becomes a
 * state selector that shows the colour only while focused or pressed. onSizeChanged sizes the
 * shared bounds rect to the view, and drawableStateChanged pushes the view's state into the
 * selector and redraws. onDraw paints the overlay after the image, so it sits above it.
 */
package com.melrerex.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;

/**
 * @FileName: CiYuanImageView
 */
public class CiYuanImageView extends ImageView
{
	private Drawable	background;
	private Rect		bounds;
	
	public CiYuanImageView(final Context context)
	{
		this(context, null);
	}
	
	public CiYuanImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public CiYuanImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		bounds = new Rect();
		
		// 初始化属性
		initAttributes(context, attrs, true);
	}
	
	public CiYuanImageView(final Context context, final boolean handleBackground)
	{
		// The chained constructor has already run initAttributes with handling on. This second
		// call replaces that background, so the flag given here decides the result.
		this(context, null);
		
		// 初始化属性
		initAttributes(context, null, handleBackground);
	}
	
	private void initAttributes(final Context context, AttributeSet attrs, boolean handleBackground)
	{
		// 初始化各种属性,注意这个方法有一个回收资源的操作
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.CiYuanImageView);
		
		// 获取第一个属性
		background = tArray.getDrawable(R.styleable.CiYuanImageView_ciyuanImageBackground);
		
		// 背景为纯色或未指定属性时，改用按下/聚焦时显示该颜色的选择器
		if(background instanceof ColorDrawable || (attrs == null && handleBackground))
		{
			final int backgroundFilledColor = tArray.getColor(R.styleable.CiYuanImageView_ciyuanImageBackground, 0x882B2B2B);
			
			final StateListDrawable fillerSelectorDrawable = new StateListDrawable();
			
			final ColorDrawable filledColor = new ColorDrawable(backgroundFilledColor);
			final ColorDrawable transparentColor = new ColorDrawable(0);
			
			// StateListDrawable uses the first entry that matches, so focused and pressed must
			// come before enabled. An enabled, pressed view matches the pressed entry and shows
			// the colour, and the empty set catches every other state.
			fillerSelectorDrawable.addState(new int[] { android.R.attr.state_focused }, filledColor);
			fillerSelectorDrawable.addState(new int[] { android.R.attr.state_pressed }, filledColor);
			fillerSelectorDrawable.addState(new int[] { android.R.attr.state_enabled }, transparentColor);
			fillerSelectorDrawable.addState(new int[] {}, transparentColor);
			
			background = fillerSelectorDrawable;
		}
		if(background != null)
		{
			// Registers this view as the drawable's callback so the drawable can ask it to redraw.
			background.setCallback(this);
		}
		
		// Recycle only after every read from the array is done.
		tArray.recycle();
	}
	
	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		
		if(background != null)
		{
			if(background.isStateful())
			{
				background.setState(getDrawableState());
			}
		}
		
		invalidate();
	}
	@Override
	protected void onDraw(final Canvas canvas)
	{
		super.onDraw(canvas);
		
		if(background != null)
		{
			// bounds stays empty until onSizeChanged fills it, so nothing visible is drawn before
			// the first layout.
			background.setBounds(bounds);
			background.draw(canvas);
		}
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(background != null)
			bounds.set(0, 0, w, h);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
	
}
