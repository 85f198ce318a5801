package com.melrerex.topic;

import android.graphics.Bitmap;
import android.view.View;

import com.melrerex.util.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The home-screen shortcut of CiyuanTopicEditActivity: made with the topic's cover once it has
 * loaded, or without a picture when it cannot be loaded.
 */
class thumbnailLoadListener extends SimpleImageLoadingListener {
	final CiyuanTopicEditActivity activity;

	thumbnailLoadListener(CiyuanTopicEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		BitmapUtils.createShortcut(loadedImage, activity.topic, activity);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		BitmapUtils.createShortcut(null, activity.topic, activity);
	}
}
