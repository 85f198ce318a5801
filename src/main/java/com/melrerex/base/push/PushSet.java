/*
 * Holds push switches as strings, "all" for on and "no" for off, and exposes them through boolean
 * getters and setters. Every setter converts its value through switchStateForString, and every
 * getter compares its field with "all". The class is Serializable with an explicit
 * serialVersionUID.
 */
package com.melrerex.base.push;

import android.text.TextUtils;

import java.io.Serializable;

public class PushSet implements Serializable{

	private static final long serialVersionUID = -3923246851572265037L;
	/** 
	 *   推送设置
	 *    值为 all 时，接受此推送消息
	 *    值为 no 时，不接受此推送消息
	 */
	private String mention;          //    @通知 推送
	private String comment;         //    留给你的评论
	private String message;         //    官方通知
	private String schedule;
	private String topic_apply;
	private String followee_post;   //关注帖子
	private String like;    //赞推送
	/**
	 * Unlike the other fields, this one starts as "all", so getFolloweeAnchor is true until it is
	 * set otherwise.
	 */
	private String followee_anchor = "all"; //默认为开启
	
	/**
	 * Each getter is true only for exactly "all". A field that was never set is null, and
	 * TextUtils.equals returns false for it, so an unset switch reads as off.
	 */
	public boolean getMention() {
		return TextUtils.equals(mention, "all");
	}
	public void setMention(boolean mention) {
		this.mention = switchStateForString(mention);
	}
	public boolean getComment() {
		return TextUtils.equals(comment, "all");
	}
	public void setComment(boolean comment) {
		this.comment = switchStateForString(comment);
	}
	public boolean getMessage() {
		return TextUtils.equals(message, "all");
	}
	public void setMessage(boolean message) {
		this.message = switchStateForString(message);
	}
	public boolean getSchedule() {
		return TextUtils.equals(schedule, "all");
	}
	public void setSchedule(boolean schedule) {
		this.schedule = switchStateForString(schedule);
	}
	public boolean getTopicApply() {
		return TextUtils.equals(topic_apply, "all");
	}
	public void setTopicApply(boolean topic_apply) {
		this.topic_apply = switchStateForString(topic_apply);
	}
	public boolean getFolloweePost() {
		return TextUtils.equals(followee_post, "all");
	}
	public void setFolloweePost(boolean followee_post) {
		this.followee_post = switchStateForString(followee_post);
	}
	public boolean getLike() {
		return TextUtils.equals(like, "all");
	}
	public void setLike(boolean like) {
		this.like = switchStateForString(like);
	}
	public boolean getFolloweeAnchor() {
		return TextUtils.equals(followee_anchor, "all");
	}
	public void setFolloweeAnchor(boolean followee_anchor) {
		this.followee_anchor = switchStateForString(followee_anchor);
	}
	
	/**
	 * The single mapping used by every setter: true becomes "all" and false becomes "no".
	 */
	public String switchStateForString(boolean state){
		return state ? "all" : "no";
	}
	
}
