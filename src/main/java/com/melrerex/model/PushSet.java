/*
 * Carries the push settings in both directions as strings. The boolean setters collapse a switch
 * to "all" or "no" through switchStateForString, while the String setters pass any value through,
 * including "followee". Some flags have only a boolean setter, so they can never be set to
 * "followee" here.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Push settings as the server sends and takes them. Each flag is "all" (push it), "no" (don't) or
 * "followee" (only from people I follow); the no-disturb window is absent when it is off.
 */
public class PushSet implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("mention")
	private String mention;
	@SerializedName("comment")
	private String comment;
	@SerializedName("image_comment")
	private String imageComment;
	@SerializedName("follow")
	private String follow;
	@SerializedName("like")
	private String like;
	@SerializedName("message")
	private String message;
	@SerializedName("schedule")
	private String schedule;
	@SerializedName("topic_apply")
	private String topicApply;
	@SerializedName("followee_post")
	private String followeePost;
	@SerializedName("no_disturb")
	private NoDisturbForPush noDisturbForPush;

	/**
	 * true gives "all" and false gives "no"; it never gives "followee".
	 */
	private static String switchStateForString(boolean state) {
		return state ? "all" : "no";
	}

	public String getMention() {
		return mention;
	}

	public void setMention(String mention) {
		this.mention = mention;
	}

	/**
	 * setMention(false) stores "no"; to store "followee", use the String overload.
	 */
	public void setMention(boolean mention) {
		this.mention = switchStateForString(mention);
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setComment(boolean comment) {
		this.comment = switchStateForString(comment);
	}

	public String getImageComment() {
		return imageComment;
	}

	public void setImageComment(String imageComment) {
		this.imageComment = imageComment;
	}

	public String getFollow() {
		return follow;
	}

	public void setFollow(String follow) {
		this.follow = follow;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setLike(boolean like) {
		this.like = switchStateForString(like);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setMessage(boolean message) {
		this.message = switchStateForString(message);
	}

	/**
	 * Only a boolean form exists, so schedule is always "all", "no" or null.
	 */
	public void setSchedule(boolean schedule) {
		this.schedule = switchStateForString(schedule);
	}

	public void setTopicApply(boolean topicApply) {
		this.topicApply = switchStateForString(topicApply);
	}

	public String getFolloweePost() {
		return followeePost;
	}

	/**
	 * followeePost can be read back, but it can only be written as "all" or "no".
	 */
	public void setFolloweePost(boolean followeePost) {
		this.followeePost = switchStateForString(followeePost);
	}

	public NoDisturbForPush getNoDisturbForPush() {
		return noDisturbForPush;
	}

	public void setNoDisturbForPush(NoDisturbForPush noDisturbForPush) {
		this.noDisturbForPush = noDisturbForPush;
	}
}
