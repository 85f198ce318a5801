/*
 * Acts as a scratch-off layer. At construction it paints the mask drawable, stretched to the
 * screen size, into an offscreen ARGB bitmap. Each onDraw then punches a transparent circle into
 * that bitmap at the point last given to setXY and copies the bitmap onto the view. The holes go
 * into the offscreen bitmap rather than the view canvas, so they stay from frame to frame and the
 * cleared area grows as the caller moves the point and redraws. Hiding the view with GONE recycles
 * both bitmaps, and after that onDraw paints nothing.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * @Description：橡皮檫view
 */
public class DrawEraser extends View {
    private static final String TAG =  "DrawView";
    /**
     * Circle centre and radius in pixels. They stay zero until setXY is called, and onDraw reads
     * them.
     */
    private int x = 0, y = 0, r = 0;
    private Paint mPaint = null;
    /**
     * Offscreen bitmap the size of the screen; the erased holes build up here.
     */
    Bitmap bitmap = null;
    /**
     * Canvas bound to bitmap, used by onDraw for erasing.
     */
    Canvas mCanvas = null;
    
    Bitmap backgroundBitmap = null;

    public DrawEraser(Context context) {
        super(context);
        init();
    }

    public DrawEraser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            this.setBackgroundColor(0);
            this.setFocusable(true);

            mPaint = new Paint();
            // With DST_IN the destination alpha is multiplied by the source alpha. A source alpha
            // of 0 makes every pixel under the circle fully transparent.
            mPaint.setAlpha(0);
            mPaint.setAntiAlias(true);

            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
            bitmap = Bitmap.createBitmap(UIHelper.getScreenWidthPix(getContext()), UIHelper.getScreenHeightPix(getContext()), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas();
            mCanvas.setBitmap(bitmap);
            RectF rect = new RectF(0, 0, UIHelper.getScreenWidthPix(getContext()), UIHelper.getScreenHeightPix(getContext()));

            // A null source rect draws the whole mask scaled to fill the screen-sized rect.
            mCanvas.drawBitmap(backgroundBitmap, null, rect, null);

            // Keeps the part of the mask not yet erased slightly see-through.
            this.setAlpha(0.85f);
        } catch (OutOfMemoryError e) {
            // Broadcasts "clearFragment" through the app instance. Any field not yet set stays
            // null, and the null checks in onDraw then skip drawing.
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            ErCiYuanApp.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Only stores the values. The erase happens on the next onDraw, so the caller has to trigger a
     * redraw.
     */
    public void setXY(int _x, int _y, int _r) {
        this.x = _x;
        this.y = _y;
        this.r = _r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // False after an out-of-memory failure in init or after GONE has recycled the bitmap.
        if (mCanvas != null && mPaint != null && bitmap != null) {
            mCanvas.drawCircle(x, y, r, mPaint);
            canvas.drawBitmap(bitmap, 0, 0, null);
        }

        super.onDraw(canvas);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            if (backgroundBitmap != null && ! backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
