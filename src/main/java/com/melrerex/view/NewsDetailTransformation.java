/*
 * Glide center-crop transformation for news detail images, with three cases. Images that
 * UIHelper.isLargePicture judges long are drawn by BitmapUtils into a screen-sized pooled bitmap
 * together with a "长图" badge drawable. Requested outputs larger than the screen are first scaled
 * to fit it and then center-cropped. All other images are center-cropped at the requested size.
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

public class NewsDetailTransformation extends CenterCrop {
	private Context context;
	private ShapeTextDrawable largeBitmapDrawable;
	
	public NewsDetailTransformation(Context context) {
		super(context);
		this.context = context;
		// The badge drawable is built once here and reused by every transform call.
		largeBitmapDrawable = new ShapeTextDrawable(context.getResources(), "长图", context.getResources().getDrawable(R.drawable.large_picture_translucent_black_round_shape));
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		Bitmap largeBitmapResource = null;
		// 是否是长图
		if (UIHelper.isLargePicture(toTransform.getWidth(), toTransform.getHeight())) {
			int width = UIHelper.getScreenWidthPix(context);
			int height = UIHelper.getScreenHeightPix(context);
			// Uses a pooled bitmap of full screen size, taking ARGB_8888 when the source has no
			// config.
			Bitmap largeBitmap = pool.get(width, height, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
			largeBitmapResource = BitmapUtils.createLargePictureBitmap(largeBitmap, toTransform, context, largeBitmapDrawable, width, height);
		}
		else if (outWidth>UIHelper.getScreenWidthPix(context) || outHeight>UIHelper.getScreenHeightPix(context)) {
			// scaleInSize returns the fitted width at index 0 and the fitted height at index 1.
			final int[] exactScaleSize = ToolUtil.scaleInSize(outWidth, outHeight, UIHelper.getScreenWidthPix(context), UIHelper.getScreenHeightPix(context));
			outWidth = exactScaleSize[0];
			outHeight = exactScaleSize[1];
			largeBitmapResource = super.transform(pool, toTransform, outWidth, outHeight);
		}
		else {
			largeBitmapResource = super.transform(pool, toTransform, outWidth, outHeight);
		}
		return largeBitmapResource;
	}

	@Override
	public String getId() {
		// Glide uses this id as the cache key for transformed results, so it must change whenever
		// the output of transform changes.
		return "com.melrerex.view.NewsDetailTransformation6";
	}
}
