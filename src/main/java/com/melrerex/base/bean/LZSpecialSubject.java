/*
 * Serializable subject with id, name, banner URL, description and lists of posts, topics and
 * users. Its neighbouring subjects come from the JSON keys previous and next. Size getters count
 * null lists as empty. getOtherSpecialSubjects gathers the two neighbours into one list, built
 * once and cached.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZNews;

import com.melrerex.model.LZTopic;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LZSpecialSubject implements Serializable {

	private static final long serialVersionUID = 3443533429027912927L;
	private long id;
	private String name;
	@SerializedName("banner_url")
	private String bannerUrl;
	private String description;
	/**
	 * All three lists start empty, so a fresh instance never returns null from their getters or
	 * size methods.
	 */
	private List<LZNews> posts = new ArrayList<LZNews>();
	private List<LZTopic> topics = new ArrayList<LZTopic>();
	private List<LZUser> users = new ArrayList<LZUser>();
	@SerializedName("previous")
	private LZSpecialSubject previousSpecialSubject;
	@SerializedName("next")
	private LZSpecialSubject nextLzSpecialSubject;
	/**
	 * Filled only by getOtherSpecialSubjects on its first call; the setters below never clear it.
	 */
	private List<LZSpecialSubject> otherLzSpecialSubjects;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<LZNews> getPosts() {
		return posts;
	}

	public void setPosts(List<LZNews> posts) {
		this.posts = posts;
	}

	public List<LZTopic> getTopics() {
		return topics;
	}

	public void setTopics(List<LZTopic> topics) {
		this.topics = topics;
	}

	public List<LZUser> getUsers() {
		return users;
	}

	public void setUsers(List<LZUser> users) {
		this.users = users;
	}

	/**
	 * A null list counts as 0, so callers can size views without a null check.
	 */
	public int getPostListSize() {
		if (posts == null) {
			return 0;
		} else {
			return posts.size();
		}
	}

	public int getTopicListSize() {
		if (topics == null) {
			return 0;
		} else {
			return topics.size();
		}
	}

	public int getUserListSize() {
		if (users == null) {
			return 0;
		} else {
			return users.size();
		}
	}

	/**
	 * Counts neighbours from the two fields directly, giving 0 to 2. Example: previous set and
	 * next null gives 1. It does not read the cached list.
	 */
	public int getOtherSpecialSubjectSize() {
		int size = 0;
		if (previousSpecialSubject != null) {
			size++;
		}
		if (nextLzSpecialSubject != null) {
			size++;
		}
		return size;
	}

	/**
	 * The first call builds the list with previous before next, skipping nulls. Later calls return
	 * that same list, so neighbours set after the first call do not appear in it.
	 */
	public List<LZSpecialSubject> getOtherSpecialSubjects() {
		if (otherLzSpecialSubjects != null) {
			return otherLzSpecialSubjects;
		}
		otherLzSpecialSubjects = new ArrayList<LZSpecialSubject>();
		if (previousSpecialSubject != null) {
			otherLzSpecialSubjects.add(previousSpecialSubject);
		}
		if (nextLzSpecialSubject != null) {
			otherLzSpecialSubjects.add(nextLzSpecialSubject);
		}
		return otherLzSpecialSubjects;
	}

	public LZSpecialSubject getPreviousSpecialSubject() {
		return previousSpecialSubject;
	}

	public void setPreviousSpecialSubject(LZSpecialSubject previousSpecialSubject) {
		this.previousSpecialSubject = previousSpecialSubject;
	}

	public LZSpecialSubject getNextLzSpecialSubject() {
		return nextLzSpecialSubject;
	}

	public void setNextLzSpecialSubject(LZSpecialSubject nextLzSpecialSubject) {
		this.nextLzSpecialSubject = nextLzSpecialSubject;
	}

}
