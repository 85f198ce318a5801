package com.melrerex.topic;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * When the topic's picture has loaded into the avatar of CiyuanTopicInfoActivity, the same picture
 * fills the cover behind it.
 */
class AvatarLoadCallback extends SimpleImageLoadingListener {
	final CiyuanTopicInfoActivity activity;

	AvatarLoadCallback(CiyuanTopicInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && activity.coverImage != null) {
			activity.coverImage.setImageBitmap(loadedImage);
		}
	}
}
