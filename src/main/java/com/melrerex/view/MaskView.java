/*
 * An ImageView that draws its image and then paints a 100x100 px cut-out demo at its top-left
 * corner: a blue square, then a yellow circle composited with SRC_OUT. Both bitmaps are created
 * afresh on each onDraw.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 用来处理特殊的Mask效果ImageView（例如在小圆点和大矩形叠加的位置实现镂空效果等）.
 */
public class MaskView extends ImageView {

  private Paint paint;

  public MaskView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public MaskView(Context context) {
    super(context);
    init();
  }

  private void init() {

    /**
     * 创建画笔
     */
    paint = new Paint();
    /**
     * 设置画笔颜料 的颜色
     */
    paint.setColor(Color.YELLOW);
    /**
     * 笔触的 拐角
     */
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    // These color and stroke settings do not affect drawBitmap, which takes its colors from the
    // bitmap; only the xfermode set in onDraw matters.
    paint.setStrokeWidth(3);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Bitmap rectBitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
    Canvas rectCanvas = new Canvas(rectBitmap);
    Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    rectPaint.setColor(0xff66aaff);
    rectCanvas.drawRect(33,33,95,95,rectPaint);

    Bitmap circleBitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
    Canvas circleCanvas = new Canvas(circleBitmap);
    Paint cirlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    cirlePaint.setColor(0xffffcc44);
    circleCanvas.drawOval(new RectF(0,0,75,75),cirlePaint);

    canvas.drawBitmap(rectBitmap, 0, 0, paint);
    // SRC_OUT keeps source pixels only where the destination is transparent, so where the circle
    // overlaps the square (roughly 33..75 on both axes) the result is cut away instead of painted.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
    canvas.drawBitmap(circleBitmap, 0, 0, paint);
    // Reset because the paint is reused: otherwise the next frame's square would also be drawn
    // with SRC_OUT.
    paint.setXfermode(null);
  }

}
