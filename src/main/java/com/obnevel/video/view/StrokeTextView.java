/*
 * Draws outlined text by rendering it twice per frame: first in outerColor with a 5-pixel
 * fill-and-stroke for the outline, then in innerColor with zero stroke on top. Colour changes
 * write TextView's private mCurTextColor by reflection as well as the paint colour, so TextView's
 * own drawing, which takes its colour from that field, uses the chosen colour.
 */
package com.obnevel.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obnevel.video.R;

import java.lang.reflect.Field;

public class StrokeTextView extends TextView {

    /**
     * The same paint TextView draws with, so style and width set here affect every super.onDraw
     * call.
     */
    TextPaint textPaint = getPaint();
    int innerColor;
    int outerColor;
    /**
     * whether or not it start stroke：是否描边
     */
    private boolean strokeEnabled = true;

    /**
     * These constructors take the colours directly and read no styled attributes.
     */
    public StrokeTextView(Context context, int mOuterColor, int mInnerColor) {
        super(context);
        innerColor = mInnerColor;
        outerColor = mOuterColor;
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.StrokeTextView);
        innerColor = array.getColor(R.styleable.StrokeTextView_innnerColor,
                16777215);
        outerColor = array.getColor(R.styleable.StrokeTextView_outerColor,
                16777215);
        array.recycle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle, int mOuterColor, int mInnerColor) {
        super(context, attrs, defStyle);
        innerColor = mInnerColor;
        outerColor = mOuterColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            //画外层文字
            setTextColorUseReflection(outerColor);
            //设置画笔宽度
            textPaint.setStrokeWidth(5);
            //设置风格描边并且填充
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            super.onDraw(canvas);

            //画内层文字
            setTextColorUseReflection(innerColor);
            // The inner pass covers the glyph bodies, so only the outer part of the 5-pixel
            // outline keeps outerColor.
            textPaint.setStrokeWidth(0);
            //设置风格描边并且填充
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        //        结束画文字
        super.onDraw(canvas);

    }

    /**
     * use reflection to change TextView's mCurTextColor field
     *
     * @param color
     */
    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            // If reflection fails, only a stack trace is printed; the paint colour below is still
            // set.
            textColorField.setAccessible(false);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textPaint.setColor(color);
    }
}
