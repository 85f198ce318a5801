/*
 * An image view whose measured height can follow its width through an aspect ratio. The ratio
 * comes from the autoImageAspectRatio XML attribute or is set in code. While the ratio is not
 * positive, measuring is left entirely to the superclass.
 */
package com.melrerex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.melrerex.erciyuan.R;
import com.melrerex.logger.Logger;
import com.melrerex.widget.image.CiYuanImageView;

public class AutoImageView extends CiYuanImageView {
    /**
     * -1 marks that no ratio is set.
     */
    float aspectRatio = -1.0f;

    public AutoImageView(Context context) {
        this(context, null);
    }

    public AutoImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoImageView);
        if (typedArray.hasValue(R.styleable.AutoImageView_autoImageAspectRatio)) {
            this.aspectRatio = typedArray.getFloat(R.styleable.AutoImageView_autoImageAspectRatio, -1.0f);
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the spec sizes rather than the superclass result. Example: width 300 with ratio 1.5
        // gives height 200; with width 0, the height spec's size is kept.
        if (this.aspectRatio > 0.0f) {
            int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int parentHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (parentWidth > 0) {
                parentHeight = (int) (((float) parentWidth) / this.aspectRatio);
            }
            setMeasuredDimension(parentWidth, parentHeight);
        }
    }

    /**
     * A non-positive value is only logged and leaves the ratio unchanged; layout is requested only
     * when the value actually changes.
     */
    public void setAspecRatio(float aspectRatio) {
        if (aspectRatio <= 0.0f) {
            Logger.getInstance().debug("AutoImageView", "\u6bd4\u4f8b\u4e0d\u53ef\u4ee5\u662f\u5c0f\u4e8e\u6216\u7b49\u4e8e0\u7684\u54e6");
        } else if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspecRatio() {
        return this.aspectRatio;
    }
}
