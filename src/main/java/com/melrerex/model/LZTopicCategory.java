/*
 * Holds one category as Gson parses it or as the app fills it in; the picture id is always held as
 * text, whichever setter supplies it.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A topic category: its name, description and picture id (a decimal index into Define's category
 * tables).
 */
public class LZTopicCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("name")
	private String name;
	@SerializedName("description")
	private String description;
	@SerializedName("picture_id")
	private String pictureId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureId() {
		return pictureId;
	}

	public void setPictureId(String pictureId) {
		this.pictureId = pictureId;
	}

	/**
	 * Stores the number as decimal text, so 7 becomes "7" and getPictureId returns the same form
	 * as the String setter.
	 */
	public void setPictureId(int pictureId) {
		this.pictureId = String.valueOf(pictureId);
	}
}
