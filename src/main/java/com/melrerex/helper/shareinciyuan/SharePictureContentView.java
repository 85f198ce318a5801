/*
 * Shows a preview of a shared picture: the constructor inflates a layout holding one image view,
 * and setPicuture loads a URL into it through ImageCacheManager, with the no-cover image as
 * placeholder.
 */
package com.melrerex.helper.shareinciyuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.erciyuan.R;

public class SharePictureContentView extends LinearLayout {

	private ImageView pictureImageView;

	public SharePictureContentView(Context context) {
		super(context);
		View itemView = LayoutInflater.from(context).inflate(R.layout.share_in_ciyuan_picture_view, null);
		addView(itemView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		pictureImageView = (ImageView) findViewById(R.id.iv_picture);
	}

	public void setPicuture(String pictureUrl) {
		// The same placeholder is shown while loading, on failure and for an empty URL.
		ImageCacheManager.getInstance().displayImage(pictureUrl, pictureImageView, R.drawable.topic_no_cover, R.drawable.topic_no_cover, R.drawable.topic_no_cover);
	}
}
