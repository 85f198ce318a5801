/*
 * Draws either a bitmap or a line of text onto a copy of a source bitmap, at one of several named
 * positions. Every public entry point goes through the private addWaterMark, which picks
 * addPicMark or addCharMark by type. Both copy the source into a new ARGB_8888 bitmap of the same
 * size, measure the mark, ask getMarkPos for its top-left corner inside a 10-pixel margin, and
 * draw it there. The source is only read, and null comes back for a null or recycled source or
 * when allocation throws OutOfMemoryError.
 */
package com.melrerex.base.utils;


import com.melrerex.util.StringUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.logger.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 在Bitmap上添加水印
 */
public class WaterMarkUtil {

    /**
     * Selectors for the private dispatcher; any other value makes it return null.
     */
    private static final int TYPE_PIC = 1;
    private static final int TYPE_CHAR = 2;

    /**
     * Position codes are only compared in getMarkPos and never used in arithmetic; POS_LEFT and
     * POS_RIGHT place the mark exactly like POS_BOTTOM_LEFT and POS_BOTTOM_RIGHT.
     */
    public static final int POS_LEFT = 11;
    public static final int POS_RIGHT = 30;
    public static final int POS_MIDDLE = 20;
    public static final int POS_MIDDLE_LEFT = 31;
    public static final int POS_MIDDLE_RIGHT = 50;
    public static final int POS_BOTTOM = 55;
    public static final int POS_BOTTOM_LEFT = 66;
    public static final int POS_BOTTOM_RIGHT = 85;
    public static final int POS_TOP = 40;
    public static final int POS_TOP_LEFT = 51;
    public static final int POS_TOP_RIGHT = 70;

    /**
     * Source-only marker for position parameters; as declared it has no members and lists no
     * allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WaterMarkPosition {

    }

    /**
     * 添加图片水印
     *
     * @param src            需要添加水印的Bitmap
     * @param waterMark      作为水印的Bitmap
     * @param alpha          水印的透明度
     * @param waterDirection 水印的位置，取值为POS_LEFT,POS_RIGHT,POS_MIDDLE,POS_BOTTOM_LEFT,POS_BOTTOM_RIGHT之一
     * @return 加水印后的Bitmap
     */
    public static Bitmap addWaterMark(Bitmap src, Bitmap waterMark, int alpha,
                                      @WaterMarkPosition int waterDirection) {
        // Text colour and size do not apply to picture marks, so zeros and an empty message are
        // passed.
        return addWaterMark(src, waterMark, "", alpha, 0, 0, TYPE_PIC, waterDirection);
    }

    /**
     * 把一个文字字符、图标合成在一起
     *
     * @param resId          图片资源id
     * @param msg            文字字符
     * @param alpha          alpha
     * @param textColor      text color
     * @param msg_size       text font size
     * @param waterDirection watermark direction
     * @return bitmap
     */
    public static Bitmap addCharWaterMark(int resId, String msg, int alpha, int textColor, int msg_size, @WaterMarkPosition int waterDirection) {
        // Here the resource image is the background and msg is drawn on top of it; the drawable
        // must be a BitmapDrawable or the cast throws ClassCastException.
        return addWaterMark(((BitmapDrawable) ErCiYuanApp.getInstance().getResources().getDrawable(resId)).getBitmap(), null, msg, alpha, textColor, msg_size, TYPE_CHAR, waterDirection);
    }

    public static Bitmap addImageWaterMark(Bitmap src, int resId, int alpha, @WaterMarkPosition int waterDirection) {
        // Same as the picture overload, but the mark comes from a drawable resource, which must be
        // a BitmapDrawable.
        return addWaterMark(src, ((BitmapDrawable) ErCiYuanApp.getInstance().getResources().getDrawable(resId)).getBitmap(), "", alpha, 0, 0, TYPE_PIC, waterDirection);
    }

    /**
     * 把一个文字字符
     */
    public static Bitmap addWaterMark(Bitmap src, String msg, int alpha, int textColor, int text_size, @WaterMarkPosition int waterDirection) {
        return addWaterMark(src, null, msg, alpha, textColor, text_size, TYPE_CHAR, waterDirection);
    }

    /**
     * Routes to the picture or text painter by type and passes null through from either.
     */
    private static Bitmap addWaterMark(Bitmap src, Bitmap waterMark, String msg, int alpha, int textColor, int text_size, int marK_type, @WaterMarkPosition int waterDirection) {
        switch (marK_type) {
            case TYPE_PIC:
                return addPicMark(src, waterMark, alpha, waterDirection);
            case TYPE_CHAR:
                return addCharMark(src, msg, alpha, textColor, text_size, waterDirection);
            default:
                return null;
        }
    }

    private static Bitmap addCharMark(Bitmap src, String msg, int alpha, int textColor, int text_size, @WaterMarkPosition int waterDirection) {
        Bitmap newB = null;
        if (null == src || src.isRecycled()) {
            return null;
        }
        // Empty text returns null instead of a plain copy of src.
        if (StringUtil.noEmpty(msg)) {
            int w = src.getWidth();
            int h = src.getHeight();
            Typeface typeface = Typeface.create("宋体", Typeface.NORMAL);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(textColor);
            textPaint.setTypeface(typeface);
            textPaint.setTextSize(text_size);
            // Text wraps at the image width; the width passed to getMarkPos is the measured text
            // width.
            StaticLayout sl = new StaticLayout(msg, textPaint,
                    w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            try {
                Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas cv = new Canvas(temp);
                cv.drawBitmap(src, 0, 0, null);
                // The width is the single-line measured width rounded up, while the height comes
                // from the StaticLayout and grows by one line for each wrap at the image width.
                int[] pos_start = getMarkPos(w, h, (int) Math.ceil(textPaint.measureText(msg)), sl.getHeight(), waterDirection);
                // drawText takes a baseline y, and ascent() is negative, so subtracting it lowers
                // the baseline until the text's top sits at pos_start[1].
                cv.drawText(msg, pos_start[0], pos_start[1] - textPaint.ascent(), textPaint);
                cv.save(Canvas.ALL_SAVE_FLAG);
                cv.restore();
                // newB is set only after drawing succeeds, so an error while drawing leaves it
                // null.
                newB = temp;
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError newB stays null, and the caller gets null.
                Log.i("OutOfMemoryError", "out of memory, clearing mem cache");
            }
        }
        return newB;
    }

    private static Bitmap addPicMark(Bitmap src, Bitmap waterMark, int alpha, @WaterMarkPosition int waterDirection) {
        if (null == src || src.isRecycled()) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newB = null;
        try {
            newB = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newB);
            cv.drawBitmap(src, 0, 0, null);
            Paint paint = new Paint();

            // This check runs after the copy is allocated and drawn; a null or recycled mark still
            // returns null, and the copy is discarded.
            if (null == waterMark || waterMark.isRecycled()) {
                return null;
            }
            int w1 = waterMark.getWidth();
            int h1 = waterMark.getHeight();
            // A mark at least half the source width is scaled to a third of that width, keeping
            // its aspect ratio: a 600×300 mark on a 1000-wide image becomes 333×166 (333 / 2.0
            // truncated).
            if (w1 >= w / 2) {
                int markWidth = waterMark.getWidth();
                int markHeight = waterMark.getHeight();
                w1 = w / 3;
                h1 = (int) (w1 / ((markWidth * 1.0F) / (markHeight * 1.0F)));
                // Only the local reference is replaced, so the caller's mark bitmap keeps its
                // size.
                waterMark = Bitmap.createScaledBitmap(waterMark, w1, h1, true);
            }
            // Paint alpha runs from 0 (invisible) to 255 (opaque) and applies to the whole mark.
            paint.setAlpha(alpha);
            int[] pos_start = getMarkPos(w, h, w1, h1, waterDirection);
            cv.drawBitmap(waterMark, pos_start[0], pos_start[1], paint);
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        } catch (OutOfMemoryError e) {
            Logger.getInstance().error("OutOfMemoryError", "out of memory, clearing mem cache");
        }
        return newB;

    }

    /**
     * @param p_w     图片宽
     * @param p_h     图片高
     * @param w       水印文字宽
     * @param h       水印文字高
     * @param markPos 水印位置
     * @return 位置坐标
     */
    private static int[] getMarkPos(int p_w, int p_h, int w, int h,
                                    @WaterMarkPosition int markPos) {
        // Returns the top-left corner {x, y} of a w×h mark inside a p_w×p_h image; results are not
        // clamped, so a mark wider than the image gets a negative x.
        int[] pos = new int[2];
        int marginLeftRight = 10;
        int topBottom = 10;
        // Both the image width and the image height are compared against the mark height h; if
        // either is not larger, the corner stays at (0,0).
        if (p_w <= h || p_h <= h) {
            return pos;
        }
        // Example: a 333×166 mark on a 1000×800 image at POS_BOTTOM_RIGHT gives x = 1000 − 333 −
        // 10 = 657 and y = 800 − 10 − 166 = 624. Centred positions use integer halves, so x = 500
        // − 166 = 334.
        switch (markPos) {
            // 75 is also accepted as bottom middle
            case POS_BOTTOM:
            case 75:
                pos[0] = p_w / 2 - w / 2;
                pos[1] = p_h - topBottom - h;
                break;
            case POS_BOTTOM_LEFT:
                pos[0] = marginLeftRight;
                pos[1] = p_h - topBottom - h;
                break;
            case POS_BOTTOM_RIGHT:
                pos[0] = p_w - w - marginLeftRight;
                pos[1] = p_h - topBottom - h;
                break;
            case POS_LEFT:
                pos[0] = marginLeftRight;
                pos[1] = p_h - h - topBottom;
                break;
            case POS_MIDDLE:
                pos[0] = p_w / 2 - w / 2;
                pos[1] = p_h / 2 - h / 2;
                break;
            case POS_MIDDLE_LEFT:
                pos[0] = marginLeftRight;
                pos[1] = p_h / 2 - h / 2;
                break;
            case POS_MIDDLE_RIGHT:
                pos[0] = p_w - w - marginLeftRight;
                pos[1] = p_h / 2 - h / 2;
                break;
            case POS_RIGHT:
                pos[0] = p_w - w - marginLeftRight;
                pos[1] = p_h - h - topBottom;
                break;
            // 60 is also accepted as top middle
            case POS_TOP:
            case 60:
                pos[0] = p_w / 2 - w / 2;
                pos[1] = topBottom;
                break;
            case POS_TOP_LEFT:
                pos[0] = marginLeftRight;
                pos[1] = topBottom;
                break;
            case POS_TOP_RIGHT:
                pos[0] = p_w - w - marginLeftRight;
                pos[1] = topBottom;
                break;
            // An unknown code also yields (0,0), the top-left corner with no margin.
            default:
                break;
        }
        return pos;
    }
}
