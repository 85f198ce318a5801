/*
 * Extends Glide's CenterCrop to limit output sizes by picture kind. Sources that
 * UIHelper.isLargePicture accepts are drawn by BitmapUtils.createLargePictureBitmap onto a pooled
 * bitmap no larger than the timeline limits, together with a "长图" label drawable. Other sources
 * have their target scaled to fit the screen and are then center-cropped by the superclass.
 */
package com.melrerex.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.erciyuan.R;
import com.melrerex.util.BitmapUtils;
import com.melrerex.util.UIHelper;

public class DrawableTransformation extends CenterCrop {

	private Context context;
	/**
	 * Built once per transformation and reused for every large-picture bitmap this instance
	 * produces.
	 */
	private ShapeTextDrawable largeBitmapDrawable;

	public DrawableTransformation(Context context) {
		super(context);
		this.context = context;
		largeBitmapDrawable = new ShapeTextDrawable(context.getResources(), "长图", context.getResources().getDrawable(
				R.drawable.large_picture_translucent_black_round_shape));
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
		Bitmap destBitmap;
		if (UIHelper.isLargePicture(source.getWidth(), source.getHeight())) {
			// If either dimension exceeds its limit, both are replaced by the limits, so the
			// requested aspect ratio is not kept in this branch.
			if (outWidth > UIHelper.getTimelineResizeMaxWidth() || outHeight > UIHelper.getTimelineResizeMaxHeight()) {
				outWidth = UIHelper.getTimelineResizeMaxWidth();
				outHeight = UIHelper.getTimelineResizeMaxHeight();
			}
			// getConfig can return null for some bitmaps, so ARGB_8888 is used in that case to
			// request the pooled bitmap.
			Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
			Bitmap roundedBitmap = pool.get(outWidth, outHeight, config);
			destBitmap = BitmapUtils.createLargePictureBitmap(roundedBitmap, source,context, largeBitmapDrawable, outWidth, outHeight);
		} else {
			// The target is rescaled by ToolUtil.scaleInSize only when it exceeds the screen in
			// width or height. Targets within the screen pass to CenterCrop unchanged.
			if (outWidth > UIHelper.getScreenWidthPix(context) || outHeight > UIHelper.getScreenHeightPix(context)) {
				int[] result = ToolUtil.scaleInSize(outWidth, outHeight, UIHelper.getScreenWidthPix(context),
						UIHelper.getScreenHeightPix(context));
				outWidth = result[0];
				outHeight = result[1];
			}
			destBitmap = super.transform(pool, source, outWidth, outHeight);
		}
		return destBitmap;
	}

	/**
	 * Glide uses this fixed string to tell this transformation apart in its cache keys, so
	 * changing it separates new cached results from old ones.
	 */
	@Override
	public String getId() {
		// 返回一个唯一的字符串作为id，以便区别于其它转换(transformations)
		return "com.melrerex.view.DrawableTransformation11";
	}
}
