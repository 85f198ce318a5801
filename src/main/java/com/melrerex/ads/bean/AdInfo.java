package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An advert slot's entry: its picture, the link it opens and its position in the list.
 */
public class AdInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("image")
	private String image;
	@SerializedName("link")
	private String link;
	@SerializedName("position")
	private int position;

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public int getPosition() {
		return position;
	}
}
