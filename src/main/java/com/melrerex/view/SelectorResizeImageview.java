/*
 * Extends SelectorImageview so that setting a bitmap also resizes the view's layout. A fixed
 * target size, once both parts are positive, always wins. Otherwise, when resizing is enabled, the
 * bitmap's pixel size is used, fitted within the max size through ToolUtil.scaleInSize when both
 * max values are positive. Nothing is resized while the view has no layout params.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;

public class SelectorResizeImageview extends SelectorImageview {

	private boolean resizeEnabled = false;
	private int resizeMaxWidth = 0;
	private int resizeMaxHeight = 0;

	private int resizeTargetWidth = 0;
	private int resizeTargetHeight = 0;

	public SelectorResizeImageview(Context context) {
		this(context, null);
	}

	public SelectorResizeImageview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectorResizeImageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		// The target size applies even when resizeEnabled is false and even when the bitmap is
		// null.
		if (resizeTargetWidth > 0 && resizeTargetHeight > 0 && getLayoutParams() != null) {
			UIHelper.setViewWidthAndHeight(this, resizeTargetWidth, resizeTargetHeight);
		} else if (resizeEnabled && getLayoutParams() != null && bm != null && !bm.isRecycled()) {
			float bmWidth = (float) bm.getWidth();
			float bmHeight = (float) bm.getHeight();

			int w = (int) bmWidth;
			int h = (int) (bmHeight);

			// The max size is applied only when both limits are positive; otherwise a 400x300
			// bitmap makes the view 400x300.
			if (resizeMaxWidth > 0 && resizeMaxHeight > 0) {
				int[] wh = ToolUtil.scaleInSize(bmWidth, bmHeight, resizeMaxWidth, resizeMaxHeight);

				w = wh[0];
				h = wh[1];
			}

			UIHelper.setViewWidthAndHeight(this, w, h);
		}
	}

	/**
	 * Takes effect on the next setImageBitmap call, not on the bitmap already shown.
	 */
	public void setResizeLimits(boolean enabled, int maxW, int maxH) {
		resizeEnabled = enabled;

		resizeMaxWidth = maxW;
		resizeMaxHeight = maxH;
	}

	public int getResizeMaxWidth() {
		return resizeMaxWidth;
	}

	public void setResizeMaxWidth(int maxWidth) {
		this.resizeMaxWidth = maxWidth;
	}

	public int getResizeMaxHeight() {
		return resizeMaxHeight;
	}

	public void setResizeMaxHeight(int maxHeight) {
		this.resizeMaxHeight = maxHeight;
	}

	public int getResizeTargetWidth() {
		return resizeTargetWidth;
	}

	/**
	 * Setting either value to 0 or less turns off the fixed-size path.
	 */
	public void setResizeTargetWidthAndHeight(int resizeW, int resizeH) {
		this.resizeTargetWidth = resizeW;
		this.resizeTargetHeight = resizeH;
	}

	public int getResizeTargetHeight() {
		return resizeTargetHeight;
	}

}
