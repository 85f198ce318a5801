/*
 * Extends the image view to paint one optional extra drawable, such as the shared GIF badge, over
 * the loaded picture, either centered or in a corner. It is also a Glide listener for bitmap
 * loads. onDraw takes the position, drawable, fixed size and show flag given through the setters,
 * and asks getDrawableWidthAndHeight for a default size. It then places the drawable's bounds from
 * the measured view size. The Glide callbacks log or report load failures and, unless resizing is
 * off, rewrite the layout size to fit the timeline limits.
 */
package com.melrerex.erciyuan.News.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.exceptionHandler.Logger;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.widget.image.CiYuanImageView;
import com.melrerex.view.ShapeTextDrawable;
import com.melrerex.erciyuan.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SelectorImageview extends CiYuanImageView implements RequestListener<String, Bitmap> {

    /**
     * One instance is built from the application resources when the class loads, showing the text
     * GIF on a translucent rounded background. Every view that shows it shares it, so onDraw sets
     * its bounds right before each draw.
     */
    public static ShapeTextDrawable GIF_SHAPE_TEXT_DRAWABLE = new ShapeTextDrawable(
            ErCiYuanApp.getInstance().getResources(),
            "GIF",
            ErCiYuanApp.getInstance().getResources().getDrawable(R.drawable.large_picture_translucent_black_round_shape));


    /**
     * These placement codes are read by the switch statements in onDraw and
     * getDrawableWidthAndHeight. The IntDef below limits setDrawPosition to these five only at
     * lint time, since SOURCE retention keeps nothing at runtime.
     */
    public static final int DRAW_RESOURCE_CENTER = 1000;
    public static final int DRAW_RESOURCE_LEFT_TOP = 1001;
    public static final int DRAW_RESOURCE_RIGHT_TOP = 1002;
    public static final int DRAW_RESOURCE_LEFT_BOTTOM = 1003;
    public static final int DRAW_RESOURCE_RIGHT_BOTTOM = 1004;

    @IntDef({DRAW_RESOURCE_CENTER, DRAW_RESOURCE_LEFT_TOP,
            DRAW_RESOURCE_RIGHT_TOP, DRAW_RESOURCE_LEFT_BOTTOM, DRAW_RESOURCE_RIGHT_BOTTOM})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawPosition {
    }

    /**
     * Fixed badge size in pixels, used only when both values are above zero; otherwise the size
     * comes from getDrawableWidthAndHeight.
     */
    private int drawableWidth;
    private int drawableHeight;
    @DrawPosition
    private int drawPosition = DRAW_RESOURCE_CENTER;
    /**
     * Drawable painted over the image; null means nothing extra is painted.
     */
    private Drawable drawExtraResource = null;

    /**
     * Kept only to pass to UIHelper when sizing a ShapeTextDrawable.
     */
    private Context context;


    public SelectorImageview(Context context) {
        this(context, null);
    }

    public SelectorImageview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorImageview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
    }

    /**
     * Setting either value to zero or less brings back the computed default size.
     */
    public void setDrawableWidthAndHeight(int width, int height) {
        this.drawableWidth = width;
        this.drawableHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The picture is drawn first so the extra drawable lands on top of it.
        super.onDraw(canvas);
        if (drawExtraResource != null && isShowDrawable) {
            Drawable image = drawExtraResource;

            int draw_width_height[] = getDrawableWidthAndHeight(drawPosition, drawExtraResource);
            int draw_width = draw_width_height[0];
            int draw_height = draw_width_height[1];
            // Both values must be positive; a single positive value is ignored.
            if (drawableWidth > 0 && drawableHeight > 0) {
                draw_width = drawableWidth;
                draw_height = drawableHeight;
            }

            float draw_left = 0;
            float draw_top = 0;
            float draw_right = 0;
            float draw_bottom = 0;

            // Example: a 400x300 view at CENTER with no fixed size gives a 100x100 box from
            // 150,100 to 250,200. At RIGHT_BOTTOM with a fixed 60x30 it spans 340,270 to 400,300.
            // Float edges are truncated to int below.
            switch (drawPosition) {
                case DRAW_RESOURCE_CENTER:
                    draw_left = (getMeasuredWidth() / 2.0f) - (draw_width / 2.0f);
                    draw_top = (getMeasuredHeight() / 2.0f) - (draw_height / 2.0f);
                    draw_right = draw_left + draw_width;
                    draw_bottom = draw_top + draw_height;
                    break;
                case DRAW_RESOURCE_LEFT_TOP:
                    draw_left = 0;
                    draw_top = 0;
                    draw_right = draw_width;
                    draw_bottom = draw_height;
                    break;
                case DRAW_RESOURCE_RIGHT_TOP:
                    draw_left = getMeasuredWidth() - draw_width;
                    draw_top = 0;
                    draw_right = draw_left + draw_width;
                    draw_bottom = draw_height;
                    break;
                case DRAW_RESOURCE_LEFT_BOTTOM:
                    draw_left = 0;
                    draw_top = getMeasuredHeight() - draw_height;
                    draw_right = draw_width;
                    draw_bottom = getMeasuredHeight();
                    break;
                case DRAW_RESOURCE_RIGHT_BOTTOM:
                    draw_left = getMeasuredWidth() - draw_width;
                    draw_top = getMeasuredHeight() - draw_height;
                    draw_right = getMeasuredWidth();
                    draw_bottom = getMeasuredHeight();
                    break;
            }
            image.setBounds((int) draw_left, (int) draw_top, (int) draw_right, (int) draw_bottom);
            image.draw(canvas);
        }
    }

    /**
     * 扩展图片的大小
     */
    private int[] getDrawableWidthAndHeight(int position, Drawable drawable) {
        int width = 0;
        int height = 0;
        // CENTER always gets a square a quarter of the measured width, even for a
        // ShapeTextDrawable. Corners use the drawable's own size from UIHelper when it is a
        // ShapeTextDrawable, and the quarter-width square otherwise. Before measurement the width
        // is zero, so the result is 0x0.
        switch (position) {
            case DRAW_RESOURCE_CENTER:
                width = getMeasuredWidth() / 4;
                height = width;
                break;
            case DRAW_RESOURCE_LEFT_TOP:
            case DRAW_RESOURCE_RIGHT_TOP:
            case DRAW_RESOURCE_LEFT_BOTTOM:
            case DRAW_RESOURCE_RIGHT_BOTTOM:
                if (drawable != null && drawable instanceof ShapeTextDrawable) {
                    int[] shapeWidthHeight = UIHelper.getDrawableWidthAndHeight(
                            context, (ShapeTextDrawable) drawable);
                    width = shapeWidthHeight[0];
                    height = shapeWidthHeight[1];
                } else {
                    width = getMeasuredWidth() / 4;
                    height = width;
                }
                break;
            default:
                width = getMeasuredWidth() / 4;
                height = width;
                break;
        }

        return new int[]{width, height};
    }

    /**
     * Takes effect on the next onDraw, as with the other setters here; nothing in them calls
     * invalidate.
     */
    public void setDrawPosition(@DrawPosition int drawPosition) {
        this.drawPosition = drawPosition;
    }

    public Drawable getDrawExtraResource() {
        return drawExtraResource;
    }

    public void setDrawExtraResource(@Nullable Drawable drawExtraResource) {
        this.drawExtraResource = drawExtraResource;
    }

    public boolean isShowDrawable() {
        return isShowDrawable;
    }

    /**
     * False hides the extra drawable without clearing it, so it reappears when set back to true.
     */
    public void setShowDrawable(boolean showDrawable) {
        isShowDrawable = showDrawable;
    }

    /**
     * Starts true, so a set extra drawable shows by default.
     */
    private boolean isShowDrawable = true;
    /*
     * 是否在onResourceReady方法重新设计大小
     */
    private boolean isResize = true;

    public boolean isResize() {
        return isResize;
    }

    /**
     * When off, onResourceReady returns at once and leaves the layout params as they are.
     */
    public void setResize(boolean isResize) {
        this.isResize = isResize;
    }

    /**
     * Glide加载图片的回调
     */

    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // Only a missing exception or this exact message is logged locally. Every other load
        // failure goes to reportPictureError.
        if (e == null || (!TextUtils.isEmpty(e.getMessage()) && "Failed to load model: ''".equals(e.getMessage()))) {
            Logger.getInstance().error("Failed to load model: ''");
        } else {
            ToolUtil.reportPictureError(e, model);
        }
        // Returning false lets Glide carry on with its own failure handling for the target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Both exits return false, so Glide still sets the bitmap on the target; this callback
        // only adjusts the size.
        if (!isResize) {
            return false;
        }

        if (resource != null) {
            // Scales the bitmap's size to fit within the timeline maximum width and height from
            // UIHelper, then writes the result into the existing layout params in place.
            int[] widthHeight = ToolUtil.scaleInSize(resource.getWidth(), resource.getHeight(),
                    UIHelper.getTimelineResizeMaxWidth(),
                    UIHelper.getTimelineResizeMaxHeight());
            int viewWidth = widthHeight[0];
            int viewHeight = widthHeight[1];
            SelectorImageview.this.getLayoutParams().width = viewWidth;
            SelectorImageview.this.getLayoutParams().height = viewHeight;
        }
        return false;
    }

    // 默认不做任何处理
    public void onSetImageBitmap(Bitmap bitmap) {

    }
}
