package com.melrerex.erciyuan.News.bean;

import java.io.Serializable;

/**
 * A post's changed state (like, comment, author follow), sent to the lists that show the post
 * (EventBus, broadcasts, intent extra "newsState"). newsId -1 with a user id: only the author's
 * follow state changed. A count of -1: the list derives it from its own count and the flags.
 */
public class NewsState implements Serializable {

	private static final long serialVersionUID = 1L;

	private long newsId;
	private long userid = -1;
	private int likeCount = -1;
	private int commentCount = -1;
	private boolean hasLiked;
	private boolean hasComment;
	private boolean followed;

	public NewsState(long newsId) {
		this.newsId = newsId;
	}

	public long getNewsId() {
		return newsId;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public boolean isHasLiked() {
		return hasLiked;
	}

	public void setHasLiked(boolean hasLiked) {
		this.hasLiked = hasLiked;
	}

	public boolean isHasComment() {
		return hasComment;
	}

	public void setHasComment(boolean hasComment) {
		this.hasComment = hasComment;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}
}
