package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to a sign-in: the access token, its lifetime in seconds, whether the account is new,
 * and the user.
 */
public class LZLoginUser implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("access_token")
	private String token;
	@SerializedName("expire_in")
	private long expireIn;
	@SerializedName("is_new")
	private boolean isNew;
	@SerializedName("user")
	private LZUser user;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpireIn() {
		return expireIn;
	}

	public boolean isNew() {
		return isNew;
	}

	public LZUser getUser() {
		return user;
	}

	public void setUser(LZUser user) {
		this.user = user;
	}
}
