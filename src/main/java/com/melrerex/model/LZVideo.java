/*
 * Holds a video's title, link and thumbnail as Gson parses them; no setters are provided.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A video that can be attached to a post.
 */
public class LZVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("title")
	private String title;
	@SerializedName("link")
	private String link;
	@SerializedName("thumbnail")
	private String thumbnail;

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
