package com.melrerex.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An upload token for the picture store, with its bucket and expiry.
 */
public class LZQiniuRespon implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("token")
	private String token;
	@SerializedName("bucket")
	private String bucket;
	@SerializedName("expires_at")
	private long expires_at;

	public String getToken() {
		return token;
	}

	public String getBucket() {
		return bucket;
	}

	public long getExpires_at() {
		return expires_at;
	}
}
