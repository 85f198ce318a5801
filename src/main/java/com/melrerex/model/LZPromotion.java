/*
 * A promotion banner read by Gson: the link it opens, its image and size, and the text and images
 * used when it is shared. NewsManager2.loadBanner parses an array of these from the banners path,
 * and nothing here changes a value after parsing.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promotion banner and what sharing it sends.
 */
public class LZPromotion implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The JSON key is banner_id, not id.
	 */
	@SerializedName("banner_id")
	private long bannerId;
	@SerializedName("title")
	private String title;
	@SerializedName("url")
	private String url;
	@SerializedName("image_url")
	private String imageUrl;
	/**
	 * Both are 0 when the JSON omits them, so any aspect ratio computed from them must guard
	 * against a zero height.
	 */
	@SerializedName("image_width")
	private int imageWidth;
	@SerializedName("image_height")
	private int imageHeight;
	/**
	 * Share text, share image and the sina image are separate fields, and any of them may be null
	 * when the JSON leaves it out.
	 */
	@SerializedName("share_text")
	private String shareText;
	@SerializedName("share_image_url")
	private String shareImageUrl;
	@SerializedName("share_sina_image_url")
	private String shareSinaImageUrl;

	public long getBannerId() {
		return bannerId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareImageUrl() {
		return shareImageUrl;
	}

	public String getShareSinaImageUrl() {
		return shareSinaImageUrl;
	}
}
