package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The hours in which no push is shown (from, to as "HH:mm").
 */
public class NoDisturbForPush implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("from")
	private String from;
	@SerializedName("to")
	private String to;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
