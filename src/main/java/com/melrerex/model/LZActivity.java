/*
 * One activity-feed event: the acting user, a time and an action string. It also holds fields for
 * related objects: a followed user, a post, a comment, a reposted post and a topic. Any of these
 * stays null when the JSON lacks it.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZPost;

import com.melrerex.base.bean.LZComment;

import com.melrerex.base.bean.LZUser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LZActivity implements Serializable {

	/**
	 * The fixed serialVersionUID lets saved objects load again as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -5584001653321914912L;

	@SerializedName("time")
	private long time;

	/**
	 * This field has no SerializedName, and neither do the other object fields. Gson therefore
	 * needs JSON keys named exactly user, followee, post, comment, reposted and topic.
	 */
	private LZUser user;

	private LZUser followee;

	@SerializedName("action")
	private String action;

	private LZPost post;

	private LZComment comment;

	/**
	 * Holds a second LZPost, kept apart from post.
	 */
	private LZPost reposted;

	private LZTopic topic;

	/**
	 * Returns time as a raw long. Its unit is not fixed here.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public LZUser getUser() {
		return user;
	}

	public void setUser(LZUser user) {
		this.user = user;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public LZUser getFollowee() {
		return followee;
	}

	public void setFollowee(LZUser followee) {
		this.followee = followee;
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

	public LZPost getReposted() {
		return reposted;
	}

	public void setReposted(LZPost reposted) {
		this.reposted = reposted;
	}

	public LZTopic getTopic() {
		return topic;
	}

	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}

}
