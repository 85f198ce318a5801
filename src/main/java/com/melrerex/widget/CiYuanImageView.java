/*
 * Draws a state-driven overlay on top of the image. initAttributes picks the overlay drawable from
 * styled attributes. drawableStateChanged keeps the overlay's state in step with the view,
 * onSizeChanged sizes it to the view, and onDraw paints it after the image. When the attribute is
 * a colour, or the view is built in code with newing true, the overlay becomes a state list that
 * shows that colour only while focused or pressed.
 */
package com.melrerex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;

public class CiYuanImageView extends ImageView
{

    /**
     * Overlay area; it stays empty (0,0,0,0) until onSizeChanged fills it, so nothing shows before
     * the first layout.
     */
    private Rect bounds;
    private Drawable background;

    public CiYuanImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        bounds = new Rect();
        initAttributes(context, attrs, true);
    }

    public CiYuanImageView(Context context)
    {
        this(context, null);
    }

    public CiYuanImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CiYuanImageView(Context context, boolean newing)
    {
        this(context, null);
        initAttributes(context, null, newing);
    }

    private void initAttributes(Context context, AttributeSet attrs, boolean newing)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CiYuanImageView);

        background = a.getDrawable(0);
        // A colour attribute, or a view built in code that asks for the default, is replaced by a
        // state list, so the colour shows only on focus or press.
        if (background instanceof ColorDrawable || (attrs == null && newing))
        {
            // default is a translucent dark grey.
            int color = a.getColor(0, 0x882B2B2B);
            StateListDrawable outerRect = new StateListDrawable();
            ColorDrawable c = new ColorDrawable(color);
            ColorDrawable clear = new ColorDrawable(Color.TRANSPARENT);

            // A state list uses the first entry that matches, so a pressed, enabled view gets the
            // colour because this entry comes before the enabled one.
            outerRect.addState(new int[] { android.R.attr.state_focused }, c);
            outerRect.addState(new int[] { android.R.attr.state_pressed }, c);
            outerRect.addState(new int[] { android.R.attr.state_enabled }, clear);

            // default, transparent.
            outerRect.addState(new int[] {}, clear);
            background = outerRect;
        }

        if (background != null)
        {
            // Lets the drawable ask this view to redraw when its appearance changes.
            background.setCallback(this);
        }

        a.recycle();
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        if (background != null && background.isStateful())
        {
            // Without this the state list would never leave its initial state and never show the
            // colour.
            background.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Drawn after the image, so the overlay covers it.
        super.onDraw(canvas);
        if (background != null)
        {
            background.setBounds(bounds);
            background.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (background != null)
        {
            // Bounds are only updated while an overlay exists.
            bounds.set(0, 0, w, h);
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

}
