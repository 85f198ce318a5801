package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A plain answer that only says whether the request succeeded.
 */
public class LZResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("result")
	private boolean succeed;

	public boolean isSucceed() {
		return succeed;
	}
}
