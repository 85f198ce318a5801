package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A promotion banner: its picture and the page it opens.
 */
public class AdPromotion implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("url")
	private String url;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}
}
