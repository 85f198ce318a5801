/*
 * One page of comments and the cursor for the page after it, both read by Gson from "comments" and
 * "next_cursor".
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.bean.LZComment;

import java.io.Serializable;
import java.util.List;

/**
 * A page of comments.
 */
public class LZCommendData implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("comments")
	private List<LZComment> comments;
	/**
	 * The value a request for the following page would carry; this class only holds it and never
	 * interprets it.
	 */
	@SerializedName("next_cursor")
	private String nextCursor;

	public List<LZComment> getComments() {
		return comments;
	}

	public void setComments(List<LZComment> comments) {
		this.comments = comments;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
}
