/*
 * Draws its image cut to a circle with a stroked ring on top, by filling a circle with a
 * BitmapShader paint instead of letting ImageView draw the drawable. Every image setter turns its
 * input into a Bitmap. updateShader then rebuilds the paints, radii and bounds from the view size
 * and border width, and updateShaderMatrix scales and centres the bitmap to cover the inner
 * circle. The superclass constructor may call the setters before this class's attributes are read,
 * so updateShader waits, through initialized and pendingUpdate, until the constructor ends. Only
 * CENTER_CROP is accepted as a scale type.
 */
package com.obnevel.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obnevel.video.R;

/**
 * 圆形头像
 */
public class CircleImageView extends ImageView {
    /**
     * The one scale type allowed: getScaleType always reports it and setScaleType throws for
     * anything else.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();

    /**
     * The default -1 is also used by the attribute lookup, so an unset attribute keeps this value.
     */
    private int borderColor = -1;
    /**
     * Border stroke width in pixels; it is also the inset between the view edge and the image
     * circle.
     */
    private int borderWidth = 4;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * initialized becomes true only at the end of the constructor. Until then updateShader just
     * sets pendingUpdate, and the constructor replays it. Neither field has an initializer, so a
     * value written while the superclass constructor runs is not reset afterwards.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    /**
     * 动画圆形图
     */
    private float imageRadius;
    /***
     * 头像白色圆形
     */
    private float borderRadius;
    /**
     * Bitmap form of the current image, fed to the shader; while it is null, updateShader does
     * nothing.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Goes to super directly because this class's setScaleType only validates and never
        // forwards to ImageView.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        //获取自定义属性的值
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        // getDimensionPixelSize converts the dimension to whole pixels; the fallback of 4 is
        // already in pixels.
        this.borderWidth = array.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 4);
        this.borderColor = array.getColor(R.styleable.CircleImageView_border_color, -1);
        array.recycle();
        this.initialized = true;
        // Runs an update that was deferred during super(); the view size is still 0 here, so
        // onSizeChanged recomputes the radii later.
        if (this.pendingUpdate) {
            this.updateShader();
            this.pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP is a no-op, because the constructor already set it on ImageView.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[]{scaleType}));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the drawable is only shown through imagePaint's shader.
        // The image circle is drawn first and the ring is stroked over its edge. The centre uses
        // integer division, so a width of 101 gives 50.
        if (getDrawable() != null) {

            //画动画圆形图
            canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.imageRadius, this.imagePaint);
            //画头像白色圆形
            canvas.drawCircle((float) (this.getWidth() / 2), (float) (this.getHeight() / 2), this.borderRadius, this.borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii and the image bounds depend on the view size, so they are rebuilt on every
        // resize.
        this.updateShader();
    }

    /***
     * 得到边框颜色
     * @return
     */
    public int getBorderColor() {
        return this.borderColor;
    }

    /***
     * 设置边框颜色
     * @param borderColor
     */
    public void setBorderColor(int borderColor) {
        if (borderColor != this.borderColor) {
            this.borderColor = borderColor;
            //设置颜色
            this.borderPaint.setColor(this.borderColor);
            // A colour change only needs a redraw; a width change goes through updateShader
            // because it moves the radii and the matrix offset.
            this.invalidate();
        }
    }

    /***
     * 得到边框宽度
     * @return
     */
    public int getBorderWidth() {
        return this.borderWidth;
    }

    /***
     * 设置边框宽度
     * @param borderWidth
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.borderWidth) {
            this.borderWidth = borderWidth;
            this.updateShader();
        }
    }

    /***
     * 设置图片
     * @param bm
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.bitmap = bm;
        this.updateShader();
    }

    /***
     * 设置图片
     * @param drawable
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A drawable that cannot be converted leaves bitmap null, and updateShader then skips the
        // rebuild.
        this.bitmap = this.drawableToBitmap(drawable);
        this.updateShader();
    }

    /***
     * 设置图片
     * @param resId
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads getDrawable after super has turned the resource id into a drawable.
        this.bitmap = this.drawableToBitmap(this.getDrawable());
        this.updateShader();
    }

    /***
     * Drawable的绘制
     * @param drawable
     * @return
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable gives back its own bitmap. Any other drawable is rendered into a new
        // bitmap at its intrinsic size, except ColorDrawable, which gets a single pixel.
        Bitmap result = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                result = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    Bitmap created;
                    if (drawable instanceof ColorDrawable) {
                        // One pixel is enough: scaled by the matrix and clamped, it fills the
                        // whole circle with the colour.
                        created = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                    } else {
                        created = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }

                    Canvas canvas = new Canvas(created);
                    // Fits the drawable to the whole target bitmap before drawing it.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                    result = created;
                } catch (OutOfMemoryError | IllegalArgumentException e) {
                    // On out-of-memory, or a drawable with no intrinsic size (a shape or gradient
                    // gives -1), this returns null, and updateShader then leaves the previous
                    // paints unchanged.
                    ;
                }
            }
        }

        return result;
    }


    /***
     * 给画笔定义了大小 ,边缘颜色,边框粗细
     * 设置了图片剧烈占的宽度和高度等
     */
    private void updateShader() {
        if (!this.initialized) {
            this.pendingUpdate = true;
        } else if (this.bitmap != null) {
            // CLAMP repeats edge pixels past the bitmap, but the matrix scales the bitmap to cover
            // imageBounds anyway.
            shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            //          图片抗锯齿
            this.imagePaint.setAntiAlias(true);
            //          设置画笔的bitmap着色器效果
            this.imagePaint.setShader(this.shader);
            //          设置画笔风格为描边模式
            this.borderPaint.setStyle(Paint.Style.STROKE);
            //          轮廓抗锯齿
            this.borderPaint.setAntiAlias(true);
            //          设置画笔颜色
            this.borderPaint.setColor(this.borderColor);
            //          设置画笔粗细
            this.borderPaint.setStrokeWidth((float) this.borderWidth);
            //          获取位图的高度和宽度
            this.bitmapHeight = this.bitmap.getHeight();
            this.bitmapWidth = this.bitmap.getWidth();
            this.viewBounds.set(0.0F, 0.0F, (float) this.getWidth(), (float) this.getHeight());
            //          头像白色圆形
            this.borderRadius = Math.min((this.viewBounds.height() - (float) this.borderWidth) / 2.0F, (this.viewBounds.width() - (float) this.borderWidth) / 2.0F);
            //          为动画图设置了位置  (borderWidth,borderWidth,viewBounds.width() - borderWidth, viewBounds.height() - borderWidth)
            this.imageBounds.set((float) this.borderWidth, (float) this.borderWidth, this.viewBounds.width() - (float) this.borderWidth, this.viewBounds.height() - (float) this.borderWidth);
            this.imageRadius = Math.min(this.imageBounds.height() / 2.0F, this.imageBounds.width() / 2.0F);
            this.updateShaderMatrix();
            this.invalidate();
        }
    }

    /***
     * 这个方法主要计算图片影射
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;
        // Resets to identity so scale and translate do not pile up across calls.
        this.shaderMatrix.set((Matrix) null);
        // Compares aspect ratios by cross-multiplying. A bitmap that is relatively wider is scaled
        // to the height and cropped at the sides. Example: 200x100 into 92x92 gives 18400 > 9200,
        // so scale 0.46, width 92 and dx = (92-92)/2 = 0.
        if ((float) this.bitmapWidth * this.imageBounds.height() > this.imageBounds.width() * (float) this.bitmapHeight) {
            scale = this.imageBounds.height() / (float) this.bitmapHeight;
            dx = (this.imageBounds.width() - (float) this.bitmapWidth * scale) * 0.5F;
        } else {
            scale = this.imageBounds.width() / (float) this.bitmapWidth;
            dy = (this.imageBounds.height() - (float) this.bitmapHeight * scale) * 0.5F;
        }

        this.shaderMatrix.setScale(scale, scale);
        // Offsets are cast to whole pixels after adding 0.5, then shifted by borderWidth so the
        // image starts at the imageBounds corner instead of the view origin; dx 0 with width 4
        // gives 4.
        this.shaderMatrix.postTranslate((float) ((int) (dx + 0.5F) + this.borderWidth), (float) ((int) (dy + 0.5F) + this.borderWidth));
        // imagePaint already holds this shader, so the new matrix shows on the next draw, which
        // the invalidate in updateShader requests.
        this.shader.setLocalMatrix(this.shaderMatrix);
    }
}
