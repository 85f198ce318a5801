/*
 * Serializable record that Gson fills from the JSON keys id and author, read only through getters.
 */
package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The author shown on an advert.
 */
public class LZAdsAuthor implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("author")
	private String author;

	public long getId() {
		return id;
	}

	public String getAuthor() {
		return author;
	}
}
