/*
 * Draws a filled circle in the selected color, used behind the check image of a chosen vote
 * option. Its size is fixed at a 25 dp square, and a color of 0 falls back to the voting_green
 * resource.
 */
package com.melrerex.erciyuan.Post.vote.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

public class VotingBgDrawable extends Drawable {

    private Context context;
    private Rect viewRect = new Rect();
    private Paint bgPaint;
    private Paint imagePaint;

    private int color;

    public VotingBgDrawable(Context context) {
        // The 25 dp square sets both the bounds and the circle size.
        viewRect.set(0, 0, UIHelper.dipToPx(25), UIHelper.dipToPx(25));
        this.context = context;
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public int getSelectedColor() {
        return color;
    }

    public void setSelectedColor(int selectedColor) {
        color = selectedColor;
        bgPaint.setColor(selectedColor == 0 ? context.getResources().getColor(R.color.voting_green) : selectedColor);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are reset to the fixed square on every draw, so bounds set by a view don't change
        // the circle.
        setBounds(viewRect);
        // Center and radius are half the width. If 25 dp is 50 pixels, the circle sits at (25, 25)
        // with radius 25.
        canvas.drawCircle(viewRect.width() >> 1, viewRect.height() >> 1, viewRect.width() >> 1, bgPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * After this call the drawable must not be drawn or recolored, because the rect and the paints
     * are null.
     */
    public void destroy() {
        viewRect.setEmpty();
        viewRect = null;
        bgPaint = null;
        imagePaint = null;
        context = null;
    }
}
