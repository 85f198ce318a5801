package com.melrerex.model;

import java.io.Serializable;

/**
 * A picture's thumbnail: the picture's URL with the image store's resize suffix for a size.
 */
public class ThumbnailInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String thumbnailUrl;
	private int width;
	private int height;

	/** Thumbnail of imageUrl filling width x height ("?imageMogr2/thumbnail/!WxHr"). */
	public static ThumbnailInfo create(String imageUrl, int width, int height) {
		ThumbnailInfo info = new ThumbnailInfo();
		info.width = width;
		info.height = height;
		if (imageUrl != null && imageUrl.length() > 0) {
			info.thumbnailUrl = imageUrl + String.format("?imageMogr2/thumbnail/!%1$sx%2$sr", width, height);
		}
		return info;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
