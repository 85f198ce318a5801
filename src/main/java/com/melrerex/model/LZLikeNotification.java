/*
 * Records one like notification: its time, the user who liked, and the post and comment involved.
 * Each is a separate field with plain accessors, serialisable as a whole.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZPost;

import com.melrerex.base.bean.LZComment;

import com.melrerex.base.bean.LZUser;

import java.io.Serializable;

public class LZLikeNotification implements Serializable {

	private static final long serialVersionUID = 1096379957214454690L;

	private long time;

	private LZUser liker;

	/**
	 * post and comment are independent fields, and nothing here requires either one to be set.
	 */
	private LZPost post;

	private LZComment comment;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public LZUser getLiker() {
		return liker;
	}

	public void setLiker(LZUser liker) {
		this.liker = liker;
	}

	public LZPost getPost() {
		return post;
	}

	public void setPost(LZPost post) {
		this.post = post;
	}

	public LZComment getComment() {
		return comment;
	}

	public void setComment(LZComment comment) {
		this.comment = comment;
	}
}
