package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The picture the splash screen shows and the page a tap on it opens.
 */
public class SplashInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("target_url")
	private String targetUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}
}
