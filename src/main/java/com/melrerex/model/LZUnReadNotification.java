/*
 * Holds the unread counts as Gson parses them, together with the user who liked last and the
 * newest official notice. Likes and officials arrive as strings, while followees is an int.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZOfficial;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;

/**
 * The unread notification counts, with the last liker and the last official notice.
 */
public class LZUnReadNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the server's text rather than a number, so a caller needs to parse it before any
	 * arithmetic.
	 */
	@SerializedName("likes")
	private String likes;
	@SerializedName("officials")
	private String officials;
	@SerializedName("followees")
	private int followees;
	@SerializedName("last_liker")
	private LZUser lastLiker;
	@SerializedName("last_official")
	private LZOfficial lastOfficial;

	public String getLikes() {
		return likes;
	}

	public void setLikes(String likes) {
		this.likes = likes;
	}

	public String getOfficials() {
		return officials;
	}

	public void setOfficials(String officials) {
		this.officials = officials;
	}

	public LZUser getLastLiker() {
		return lastLiker;
	}

	public LZOfficial getLastOfficial() {
		return lastOfficial;
	}

	public void setFollowees(int followees) {
		this.followees = followees;
	}
}
