/*
 * Serializable record of a recommended app. Gson fills its fields from the JSON keys id, name,
 * icon and url, and only getters are exposed.
 */
package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An app the notification screen recommends.
 */
public class LZAdApp implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("name")
	private String name;
	@SerializedName("icon")
	private String icon;
	@SerializedName("url")
	private String url;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
