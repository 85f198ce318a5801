/*
 * An image view that can paint one extra drawable over its image, at the center or at one of four
 * corners. As a Glide request listener, it also reports load failures and resizes its layout to
 * fit loaded bitmaps within timeline bounds. onDraw draws the image first, then sizes the extra
 * drawable through computeDrawSize unless a forced size is set, and places it by drawPosition.
 * Callers set the drawable, position, forced size and visibility flag, which are read on every
 * draw; resize decides whether a load changes the layout.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.widget.image.CiYuanImageView;

public class SelectorImageview extends CiYuanImageView implements RequestListener<String, Bitmap> {
    /**
     * Built once when the class loads, from application resources, so ErCiYuanApp.getInstance()
     * must already return an instance by then.
     */
    public static ShapeTextDrawable gifPlaceholder = new ShapeTextDrawable(ErCiYuanApp.getInstance().getResources(), "GIF", ErCiYuanApp.getInstance().getResources().getDrawable(R.drawable.large_picture_translucent_black_round_shape));
    private Context context;
    private Drawable drawExtraResource = null;
    /**
     * Defaults to 1000, the centered position.
     */
    private int drawPosition = 1000;
    /**
     * Zero means no forced size; see setDrawableWidthAndHeight.
     */
    private int forcedHeight = 0;
    private int forcedWidth = 0;
    private boolean resize = true;
    private boolean showDrawable = true;

    @Override
    protected void onDraw(Canvas canvas) {
        float left;
        float top;
        float right;
        float bottom;
        // The image is drawn first so the extra drawable lands on top of it.
        super.onDraw(canvas);
        if (this.drawExtraResource != null && this.showDrawable) {
            Drawable drawable;
            int width;
            int height;
            int[] widthAndHeight;
            drawable = this.drawExtraResource;
            widthAndHeight = computeDrawSize(this.drawPosition, drawable);
            width = widthAndHeight[0];
            height = widthAndHeight[1];
            // Both forced dimensions must be positive to override; a single positive one is
            // ignored.
            if (this.forcedWidth > 0 && this.forcedHeight > 0) {
                width = this.forcedWidth;
                height = this.forcedHeight;
            }
            // 1000 居中，1001 左上，1002 右上，1003 左下，1004 右下
            switch (this.drawPosition) {
                // Example: a 400x300 view with a 100x100 drawable gives bounds from 150,100 to
                // 250,200.
                case 1000:
                    left = (((float) getMeasuredWidth()) / 2.0f) - (((float) width) / 2.0f);
                    top = (((float) getMeasuredHeight()) / 2.0f) - (((float) height) / 2.0f);
                    right = ((float) width) + left;
                    bottom = ((float) height) + top;
                    break;
                case 1001:
                    left = 0.0f;
                    top = 0.0f;
                    right = (float) width;
                    bottom = (float) height;
                    break;
                case 1002:
                    left = ((float) getMeasuredWidth()) - ((float) width);
                    top = 0.0f;
                    right = ((float) width) + left;
                    bottom = (float) height;
                    break;
                case 1003:
                    left = 0.0f;
                    top = ((float) getMeasuredHeight()) - ((float) height);
                    right = (float) width;
                    bottom = (float) getMeasuredHeight();
                    break;
                case 1004:
                    left = ((float) getMeasuredWidth()) - ((float) width);
                    top = ((float) getMeasuredHeight()) - ((float) height);
                    right = (float) getMeasuredWidth();
                    bottom = (float) getMeasuredHeight();
                    break;
                // Any other position gives zero-size bounds at the origin.
                default:
                    left = 0.0f;
                    top = 0.0f;
                    right = 0.0f;
                    bottom = 0.0f;
                    break;
            }
            // Float bounds are truncated toward zero by the int casts.
            drawable.setBounds((int) left, (int) top, (int) right, (int) bottom);
            drawable.draw(canvas);
        }
    }

    /**
     * Returns {width, height}. The default is a square a quarter of the measured width. Corner
     * positions use a ShapeTextDrawable's own size and fall through to the default for any other
     * drawable.
     */
    private int[] computeDrawSize(int drawPosition, Drawable drawable) {
        int[] widthAndHeight = new int[2];
        // Both entries come from the width, so a 400px-wide view gets 100x100 even when its height
        // differs.
        widthAndHeight[0] = getMeasuredWidth() / 4;
        widthAndHeight[1] = getMeasuredWidth() / 4;
        switch (drawPosition) {
            case 1000:
                widthAndHeight[0] = getMeasuredWidth() / 4;
                widthAndHeight[1] = widthAndHeight[0];
                break;
            case 1001:
            case 1002:
            case 1003:
            case 1004:
                if (drawable != null && (drawable instanceof ShapeTextDrawable)) {
                    // Replaces the whole array with the pair UIHelper returns.
                    widthAndHeight = UIHelper.getDrawableWidthAndHeight(this.context, (ShapeTextDrawable) drawable);
                    break;
                }
            default:
                widthAndHeight[0] = getMeasuredWidth() / 4;
                widthAndHeight[1] = widthAndHeight[0];
                break;
        }
        return widthAndHeight;
    }

    public SelectorImageview(Context context) {
        this(context, null);
    }

    public SelectorImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Kept so computeDrawSize can pass it to UIHelper.
        this.context = context;
    }

    /** Size of the extra drawable, used instead of the computed one when both are positive. */
    public void setDrawableWidthAndHeight(int width, int height) {
        this.forcedWidth = width;
        this.forcedHeight = height;
    }

    public void setDrawPosition(int drawPosition) {
        this.drawPosition = drawPosition;
    }

    public Drawable getDrawExtraResource() {
        return this.drawExtraResource;
    }

    public void setDrawExtraResource(@android.support.annotation.Nullable Drawable drawExtraResource) {
        this.drawExtraResource = drawExtraResource;
    }

    /**
     * When false, onDraw skips the extra drawable but keeps it set.
     */
    public void setShowDrawable(boolean showDrawable) {
        this.showDrawable = showDrawable;
    }

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // Returning false lets Glide continue its own failure handling.
        ToolUtil.reportPictureError(e, model);
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Scales the bitmap size to fit the timeline maximums and writes it into the current
        // layout params, so the view must already have layout params when a load finishes.
        if (this.resize && bitmap != null) {
            int[] sizes = ToolUtil.scaleInSize(bitmap.getWidth(), bitmap.getHeight(), UIHelper.getTimelineResizeMaxWidth(), UIHelper.getTimelineResizeMaxHeight());
            getLayoutParams().width = sizes[0];
            getLayoutParams().height = sizes[1];
        }
        // False lets Glide still deliver the bitmap to its target.
        return false;
    }

    public void setResize(boolean resize) {
        this.resize = resize;
    }
}
