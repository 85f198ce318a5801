/*
 * A game category that Gson fills from the JSON id, name and icon; there are no setters, so the
 * values stay as parsed.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A game category.
 */
public class GameCategoryInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so an absent id reads as 0.
	 */
	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("icon")
	private String icon;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}
}
