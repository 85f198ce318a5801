/*
 * Holds a Weibo friend as Gson reads it from the JSON keys named on each field; the setters also
 * let code build or fill one by hand.
 */
package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Weibo friend of the user.
 */
public class LZWeibo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id arrives as the string under idstr and is kept as a String, not parsed to a number.
	 */
	@SerializedName("idstr")
	private String idstr;
	@SerializedName("name")
	private String name;
	/**
	 * Maps the avatar_large key, the large avatar's URL.
	 */
	@SerializedName("avatar_large")
	private String avatarImageUrl;
	@SerializedName("gender")
	private String gender;

	public String getIdstr() {
		return idstr;
	}

	public void setIdstr(String idstr) {
		this.idstr = idstr;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatarImageUrl() {
		return avatarImageUrl;
	}

	public void setAvatarImageUrl(String avatarImageUrl) {
		this.avatarImageUrl = avatarImageUrl;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
