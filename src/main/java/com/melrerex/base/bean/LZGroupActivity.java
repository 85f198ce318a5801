/*
 * Groups several LZActivity entries under one user, time and type code. The type is a plain int
 * that is meant to be one of the constants below, though setType accepts any value. The activity
 * list starts empty, so entries can be appended as soon as the object is built.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZActivity;

import java.util.ArrayList;
import java.util.List;

public class LZGroupActivity {

	// member
	public static final int LIKE_POST_TYPE = 0; // 赞了内涵图
	public static final int LIKE_COMMENT_TYPE = 1; // 赞了评论
	public static final int POST_TYPE = 2; // 发表内涵图
	public static final int REPOST_TYPE = 3; // 转发内涵图

	// topic
	public static final int FOLLOW_TOPIC_TYPE = 4; // 关注话题
	public static final int FOLLOW_USER_TYPE = 5; // 关注用户
	public static final int IMAGE_COMMENT_TYPE = 6; // 回应给我的
	public static final int CREATE_TOPIC_TYPE = 7; // 创建一个话题

	private long time;

	private int type;

	private LZUser user;
	/**
	 * addActivity appends to whichever list is current, including one passed in through
	 * setActivities.
	 */
	private List<LZActivity> activities = new ArrayList<LZActivity>();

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

	public List<LZActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<LZActivity> activities) {
		this.activities = activities;
	}

	public void addActivity(LZActivity activity) {
		activities.add(activity);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
