/*
 * An ImageView that draws one of two bitmaps depending on its own selected flag, used for a like
 * and unlike state. Bitmaps are decoded lazily in onDraw from resource ids, and the selected
 * bitmap can be filled with a tint color. setSelectedAndRefresh changes the state and redraws at
 * once. setSelectedWithAnima changes the state and plays a 450 ms scale pulse, during which the
 * callback is told clicks are disabled until the pulse ends. Nothing custom is drawn until both
 * resource ids are set.
 */
package com.melrerex.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.melrerex.erciyuan.R;

/**
 * 点赞和未点赞的管理
 */
public class SelectedOrUnSelectedImageview extends ImageView {

	private Bitmap normalBitmap;// 正常未点赞
	private Bitmap selectedBitmap;// 点赞后

	private Paint mBitmapPaint;

	private int selectedPictureResId;
	private int normalPictureResId;

	private ScaleAnimation mScaleAnimation;

	// 是否被点击中，要图片变换
	private boolean isSelected = false;

	private ClickableControllerCallBack clickableControllerCallBack;

	// 设置小灯泡带的颜色
	private int selectColor = getResources().getColor(R.color.ciyuan_blue);
	// 是否有背景色，默认有
	private boolean hasSelectColor = true;

	public SelectedOrUnSelectedImageview(Context context) {
		this(context, null);
	}

	public SelectedOrUnSelectedImageview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SelectedOrUnSelectedImageview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
		buildAnima();
	}

	private void buildAnima() {
		// Scales from 1.0 toward 1.5 about the view's center. With SpringInterPolator the scale
		// peaks at 1.5 halfway through and returns to 1.0 at the end.
		mScaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		mScaleAnimation.setDuration(450);
		mScaleAnimation.setInterpolator(new SpringInterPolator());
		// The view is not left at a scaled size once the pulse ends.
		mScaleAnimation.setFillAfter(false);
		mScaleAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (clickableControllerCallBack != null) {
					clickableControllerCallBack.canLikeClick(false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Redraws the final frame at normal size with the already-updated state, then
				// re-enables clicks through the callback.
				invalidate();
				if (clickableControllerCallBack != null) {
					clickableControllerCallBack.canLikeClick(true);
				}
			}
		});
	}

	/**
	 * 初始化画笔
	 */
	private void initPaint() {
		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setDither(true);
		mBitmapPaint.setFilterBitmap(true);

		// Renders into a software layer, the surface the SRC_IN tint in onDraw composites into.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	private Rect dst;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until both ids are set, only the regular ImageView content drawn by super.onDraw
		// appears.
		if (selectedPictureResId == 0 || normalPictureResId == 0) {
			return;
		}
		// Bitmaps are decoded once and reused. Changing a resource id later re-decodes, as does
		// a recycled bitmap.
		if (normalBitmap == null || normalBitmap.isRecycled()) {
			normalBitmap = BitmapFactory.decodeResource(getResources(), normalPictureResId);
		}
		if (selectedBitmap == null || selectedBitmap.isRecycled()) {
			selectedBitmap = BitmapFactory.decodeResource(getResources(), selectedPictureResId);
		}

		// Built on the first draw from the size measured then and reused afterwards.
		if (dst == null) {
			dst = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		if (isSelected) {
			canvas.drawBitmap(selectedBitmap, null, dst, mBitmapPaint);
			if (hasSelectColor) {
				// SRC_IN keeps the color only where the selected bitmap has pixels, so the icon's
				// shape is filled with selectColor.
				canvas.drawColor(selectColor, PorterDuff.Mode.SRC_IN);
			}
		} else {
			// Drawn without the anti-aliased, filtered paint used for the selected bitmap.
			canvas.drawBitmap(normalBitmap, null, dst, null);
		}
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * 设置小灯泡是否被选中,同时界面更新
	 * 
	 * @param isSelect
	 */
	public void setSelectedAndRefresh(boolean isSelect) {
		this.isSelected = isSelect;
		invalidate();
	}

	/**
	 * 选中时是否用选中色填充图片，默认true
	 * 
	 * @param hasSelectColor
	 */
	public void setHasSelectColor(boolean hasSelectColor) {
		this.hasSelectColor = hasSelectColor;
	}

	/**
	 * 设置小灯泡是否被选中,有动画效果
	 * 
	 * @param isSelect
	 */
	public void setSelectedWithAnima(boolean isSelect) {
		this.isSelected = isSelect;
		// Cancels a running pulse so that a repeated call restarts it from the beginning.
		this.clearAnimation();
		startAnimation(mScaleAnimation);
	}

	public int getNormalPictureResId() {
		return normalPictureResId;
	}

	/**
	 * 设置未选中时的图片资源
	 * 
	 * @param normalPictureResId
	 */
	public void setNormalPictureResId(int normalPictureResId) {
		this.normalPictureResId = normalPictureResId;
		// Does not invalidate, so the new image appears on the next redraw.
		this.normalBitmap = null;
	}

	public int getSelectedPictureResId() {
		return selectedPictureResId;
	}

	/**
	 * 设置选中时的图片资源
	 * 
	 * @param selectedPictureResId
	 */
	public void setSelectedPictureResId(int selectedPictureResId) {
		this.selectedPictureResId = selectedPictureResId;
		this.selectedBitmap = null;
	}

	public int getSelectColor() {
		return selectColor;
	}

	/**
	 * 默认就是ciyuan_blue
	 * 
	 * @param selectColor
	 */
	public void setSelectColor(int selectColor) {
		// Takes effect on the next draw; there is no invalidate here.
		this.selectColor = selectColor;
	}

	/**
	 * 弹簧式跳动的效果
	 */
	static class SpringInterPolator extends LinearInterpolator {

		@Override
		public float getInterpolation(float input) {
			// Rises from 0 to 1 at input 0.5 and falls back to 0 at input 1; input 0.25 gives
			// about 0.707, a scale of about 1.35.
			return (float) Math.sin(Math.PI * input);
		}
	}

	/**
	 * Called with false when the pulse starts and with true when it ends.
	 */
	public static interface ClickableControllerCallBack {
		/**
		 * 点赞的点击时间的回调
		 * 
		 * @param canClick
		 */
		public void canLikeClick(boolean canClick);
	}

	public ClickableControllerCallBack getClickableControllerCallBack() {
		return clickableControllerCallBack;
	}

	public void setClickableControllerCallBack(ClickableControllerCallBack clickableControllerCallBack) {
		this.clickableControllerCallBack = clickableControllerCallBack;
	}
}
