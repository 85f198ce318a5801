package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A picture of an advert and the link it opens.
 */
public class LZImage implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("url")
	private String url;
	@SerializedName("link")
	private String link;

	public String getUrl() {
		return url;
	}

	public String getLink() {
		return link;
	}
}
