package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An official notice: the account that sent it, its text and picture, and the page it links to.
 */
public class LZOfficial implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("from")
	private LZUser from;
	@SerializedName("message")
	private String message;
	@SerializedName("image")
	private String image;
	@SerializedName("url")
	private String url;
	@SerializedName("time")
	private long time;

	public LZUser getFrom() {
		return from;
	}

	public String getMessage() {
		return message;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}

	public long getTime() {
		return time;
	}
}
