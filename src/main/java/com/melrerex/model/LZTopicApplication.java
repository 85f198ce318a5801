/*
 * Holds one join request as Gson parses it: the request id, the user who applied and the text they
 * wrote; with no setters, the values stay as parsed.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;

/**
 * A user's request to join a topic, with the reason given.
 */
public class LZTopicApplication implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private long id;
	@SerializedName("user")
	private LZUser user;
	@SerializedName("description")
	private String description;

	public long getId() {
		return id;
	}

	public LZUser getUser() {
		return user;
	}

	public String getDescription() {
		return description;
	}
}
