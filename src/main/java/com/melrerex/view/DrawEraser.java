/*
 * Draws a screen-sized mask bitmap over its area and cuts circular transparent holes into it at
 * the point set through setXY. The mask is decoded and scaled once in init(). Each onDraw punches
 * the current circle into that same bitmap and then draws it, so holes accumulate. Setting
 * visibility to GONE recycles both bitmaps, and later draws skip because the bitmap fields are
 * null.
 */
package com.melrerex.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melrerex.erciyuan.ErCiYuanApp;
import com.melrerex.erciyuan.R;
import com.melrerex.util.UIHelper;

public class DrawEraser extends View {
	private static final String TAG = "DrawView";

	/**
	 * The circle's centre and radius in mask-bitmap pixels. With the default radius of 0, onDraw
	 * cuts no visible hole.
	 */
	private int x = 0;
	private int y = 0;
	private int r = 0;
	private Paint mPaint = null;

	Bitmap bitmap = null;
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
			setBackgroundColor(Color.TRANSPARENT);
			setFocusable(true);
			mPaint = new Paint(); // 初始化画笔
			// A source alpha of 0 under DST_IN multiplies the destination alpha by 0, so each
			// circle drawn with this paint becomes fully transparent.
			mPaint.setAlpha(0);
			// 锯齿不显示
			mPaint.setAntiAlias(true);
			// 取交集
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			// The mask resource is stretched into a bitmap the size of the screen, not the size of
			// this view, so the coordinates given to setXY are in screen-sized bitmap pixels.
			backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
			// 设置遮罩图片的大小跟屏幕一样
			bitmap = Bitmap.createBitmap(UIHelper.getScreenWidthPix(getContext()),
					UIHelper.getScreenHeightPix(getContext()), Bitmap.Config.ARGB_8888);

			mCanvas = new Canvas();
			mCanvas.setBitmap(bitmap);
			RectF rect = new RectF(0, 0, UIHelper.getScreenWidthPix(getContext()),
					UIHelper.getScreenHeightPix(getContext()));
			mCanvas.drawBitmap(backgroundBitmap, null, rect, null);
			// Makes the whole view 85% opaque, so even the uncut mask lets some of the content
			// below show through.
			this.setAlpha(0.85f);
		} catch (OutOfMemoryError e) {
			Intent intent = new Intent();
			intent.setAction("clearFragment");
			ErCiYuanApp.getInstance().sendBroadcast(intent);
		}
	}

	/**
	 * Only stores the values. Nothing is cut until the next onDraw, so callers need to trigger a
	 * redraw themselves.
	 */
	public void setXY(int x, int y, int r) {
		this.x = x;
		this.y = y;
		this.r = r;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCanvas != null && mPaint != null && bitmap != null) {
			// The circle is drawn into the persistent mask bitmap, not onto the frame, so earlier
			// holes remain after x, y and r change.
			mCanvas.drawCircle(x, y, r, mPaint);
			canvas.drawBitmap(bitmap, 0, 0, null);
		}
		super.onDraw(canvas);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// After recycling, the fields are null and nothing re-creates them, so making the view
		// VISIBLE again draws no mask.
		if (visibility == View.GONE) {// 设置为不可见时清理掉占用的内存
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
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
