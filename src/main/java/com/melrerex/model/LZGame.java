/*
 * A game entry read by Gson, plus a showDivider flag that the app sets itself for display.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A game the game centre lists.
 */
public class LZGame implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private String id;
	@SerializedName("app_name")
	private String appName;
	@SerializedName("description")
	private String description;
	@SerializedName("icon")
	private String icon;
	/**
	 * The field and its getter keep the JSON's underscore name rather than camel case.
	 */
	@SerializedName("android_link")
	private String android_link;
	/**
	 * Has no SerializedName, yet Gson still maps fields by their Java name, so a "showDivider" key
	 * in the JSON would set it.
	 */
	private boolean showDivider;

	public String getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String getAndroid_link() {
		return android_link;
	}

	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}
}
