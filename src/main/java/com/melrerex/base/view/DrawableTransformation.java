/*
 * Implements a Glide CenterCrop transformation that caps the output size before cropping. Pictures
 * that UIHelper classifies as large go into a pooled bitmap no bigger than the timeline resize
 * limits, and BitmapUtils fills it from the source together with the "长图" label drawable. Other
 * pictures get a target size that fits the screen and are then center-cropped by the parent. getId
 * supplies the cache key for results of this transformation.
 */
package com.melrerex.base.view;


import com.melrerex.view.ShapeTextDrawable;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.base.utils.BitmapUtils;
import com.melrerex.base.utils.UIHelper;
import com.melrerex.erciyuan.R;

/**
 * @Description：图像转换
 */
public class DrawableTransformation extends CenterCrop {
    private Context context;
    private ShapeTextDrawable largeBitmapDrawable;

    public DrawableTransformation(Context context) {
        super(context);

        this.context = context;
        // The label drawable is built once per instance and reused for every large picture.
        largeBitmapDrawable = new ShapeTextDrawable(context.getResources(), "长图", context.getResources().getDrawable(R.drawable.large_picture_translucent_black_round_shape));

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (UIHelper.isLargePicture(toTransform.getWidth(), toTransform.getHeight())) {
            // If either dimension exceeds its limit, both are replaced by the limits. The aspect
            // ratio then follows the limits rather than the request.
            if (outWidth > UIHelper.getTimelineResizeMaxWidth() || outHeight > UIHelper.getTimelineResizeMaxHeight()) {
                outWidth = UIHelper.getTimelineResizeMaxWidth();
                outHeight = UIHelper.getTimelineResizeMaxHeight();
            }

            // Falls back to ARGB_8888 when the source bitmap reports no config.
            Bitmap result = pool.get(outWidth, outHeight, toTransform.getConfig() == null ? Bitmap.Config.ARGB_8888 : toTransform.getConfig());
            result = BitmapUtils.createLargePictureBitmap(result, toTransform, context, largeBitmapDrawable, outWidth, outHeight);

            return result;
        } else {
            if (outWidth > UIHelper.getScreenWidthPix(context) || outHeight > UIHelper.getScreenHeightPix(context)) {
                // result[0] becomes the width and result[1] the height, bounded by the screen size
                // in pixels.
                int[] result = ToolUtil.scaleInSize(outWidth, outHeight, UIHelper.getScreenWidthPix(context), UIHelper.getScreenHeightPix(context));
                outWidth = result[0];
                outHeight = result[1];
            }
            return super.transform(pool, toTransform, outWidth, outHeight);
        }
    }

    @Override
    public String getId() {
        // Concatenation yields "com.melrerex.view.DrawableTransformation11". Changing this string
        // changes the cache key, so results cached under the old key are not reused.
        return "com.melrerex.view.DrawableTransformation" + 11;
    }
}
