package com.melrerex.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The condition an advert request sends with it.
 */
public class AdsCondition implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("condition")
	private String condition;

	public String getCondition() {
		return condition;
	}
}
