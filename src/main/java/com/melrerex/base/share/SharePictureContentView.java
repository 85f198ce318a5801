/*
 * Shows one shared picture in the share dialog. The constructor inflates the layout and finds the
 * image view, and setPicuture loads the given URL through ImageCacheManager.
 */
package com.melrerex.base.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.base.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

/**
 * 描述：分享图片的视图类
 * <p>
 */
public class SharePictureContentView extends LinearLayout {

    private ImageView pictureImageView;

    public SharePictureContentView(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_picture_view, null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);


        this.pictureImageView = (ImageView) findViewById(R.id.iv_picture);
    }

    public void setPicuture(String pictureUrl) {
        // topic_no_cover is passed for all three fallback image slots the loader takes.
        ImageCacheManager.getInstance().getImage(pictureUrl, this.pictureImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
    }
}
