/*
 * Image view for a news-detail picture that keeps its own URL, loads that picture on demand
 * through the image cache and resizes itself to the decoded bitmap. The constructor requests a
 * null URL with the same drawable for all three states. The Glide callbacks record whether a real
 * bitmap has arrived, so later load requests skip pictures already shown.
 */
package com.melrerex.erciyuan.News.view;


import com.melrerex.view.SelectorImageview;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.target.Target;
import com.melrerex.api.image.ImageCacheManager;
import com.melrerex.base.tool.ToolUtil;
import com.melrerex.util.UIHelper;
import com.melrerex.erciyuan.R;

public class HasUrlAndResizeAfterLoadCompleteImageView extends SelectorImageview {
	private String url = "";
	private boolean isLoadSuccess = false;

	public HasUrlAndResizeAfterLoadCompleteImageView(Context context,
			String url, boolean isGif) {
		super(context);
		this.url = url;
		ToolUtil.showGifDrawableIfGif(isGif, this);

		ImageCacheManager.getInstance().getOriginalImageForNewsDetail(null,
				this, R.drawable.hui, R.drawable.hui, R.drawable.hui);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Only a true argument does anything, and only while no bitmap has arrived, so repeated calls
	 * after a success start no new request.
	 */
	public void loadOrReleasePicture(boolean load) {
		if (load) {
			if (!isLoadSuccess)
				ImageCacheManager.getInstance().getOriginalImageForNewsDetail(
						getUrl(), this, R.drawable.hui, R.drawable.hui,
						R.drawable.hui);
		}
	}

	@Override
	public boolean onException(Exception e, String model,
			Target<Bitmap> target,
			boolean isFirstResource) {
		// Clearing the flag lets the next loadOrReleasePicture(true) call try again.
		isLoadSuccess = false;
		return false;
	}

	@Override
	public boolean onResourceReady(Bitmap imageSource, String model,
			Target<Bitmap> target,
			boolean isFromMemoryCache, boolean isFirstResource) {
		if (imageSource != null) {
			isLoadSuccess = true;
			int width = imageSource.getWidth();
			int height = imageSource.getHeight();
			// Width is capped at the screen width less 9dp on each side, e.g. 1080px at density 3
			// gives 1080 - 2 * 27 = 1026px; height is capped at the screen height. The view must
			// already have layout params, since the size is written into them.
			int paddings = UIHelper.dipToPx(9);
			int widthMax = UIHelper.getScreenWidthPix(getContext()) - 2
					* paddings;
			int heightMax = UIHelper.getScreenHeightPix(getContext());
			int size[] = ToolUtil.scaleInSize(width, height, widthMax,
					heightMax);
			getLayoutParams().width = size[0];
			getLayoutParams().height = size[1];
		}
		// Returning false leaves Glide to set the bitmap on the target itself.
		return false;
	}
}
