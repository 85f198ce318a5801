/*
 * Groups the activities of one user at one time under an int type, with constants 0 to 7 naming
 * activity kinds such as likes, posts, reposts and follows.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

import java.util.ArrayList;
import java.util.List;

public class LZGroupActivity {

	public static final int LIKE_POST_TYPE = 0;

	public static final int LIKE_COMMENT_TYPE = 1;

	public static final int POST_TYPE = 2;

	public static final int REPOST_TYPE = 3;

	public static final int FOLLOW_TOPIC_TYPE = 4;

	public static final int FOLLOW_USER_TYPE = 5;

	public static final int IMAGE_COMMENT_TYPE = 6;

	public static final int CREATE_TOPIC_TYPE = 7;

	private long	time;

	private int type;

	private LZUser	user;

	private List<LZActivity> activities;
	
	/**
	 * Starting with an empty list lets addActivity append at once; setActivities swaps in the
	 * caller's list, which addActivity then appends to directly.
	 */
	public LZGroupActivity() {
		activities = new ArrayList<LZActivity>();
	}
	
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
	
	public void addActivity(LZActivity activity){
		this.activities.add(activity);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
}
