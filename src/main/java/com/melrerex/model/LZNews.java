/*
 * Gson fills every field from the server JSON, but only databaseId, id, title and text are ORMLite
 * columns of "lznews", so a post read back from the table has no author, topic, counts or
 * pictures. A repost carries the post it reposts in repostedNews, another LZNews parsed the same
 * way. Fields without SerializedName or DatabaseField are set by the app for display, and list
 * adapters read the row kind through getItemType from GetItemTypeable.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melrerex.base.bean.LZComment;
import com.melrerex.base.bean.LZUser;
import com.melrerex.util.TopicColorUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A post (动态) as the server sends it: its author, topic, text and pictures, counts, and the post it
 * reposts. Also a row of the local table "lznews".
 */
@DatabaseTable(tableName = "lznews")
public class LZNews implements GetItemTypeable, Serializable {
	private static final long serialVersionUID = 1L;

	/** The list row kinds a post is shown with; the values are adapter view types. */
	public enum NewsItemType {
		/**
		 * Callers use the type ints, not ordinal(), so reordering the constants keeps each view
		 * type, while changing an int changes it.
		 */
		ORIGINAL(0), FORWARD(1), FOUR_PIC(2), NINE_PIC(3);

		public final int type;

		NewsItemType(int type) {
			this.type = type;
		}
	}

	/**
	 * The local key ORMLite assigns on insert, unrelated to the server id.
	 */
	@DatabaseField(generatedId = true)
	private int databaseId;
	/**
	 * The server id, kept in column "id"; it is not unique, so saving the same post twice gives
	 * two rows.
	 */
	@DatabaseField(columnName = "id")
	@SerializedName("id")
	private long id;
	@DatabaseField
	@SerializedName("title")
	private String title;
	/**
	 * JSON "content" lands in the field text, and the column takes the field's name, text.
	 */
	@DatabaseField
	@SerializedName("content")
	private String text;
	@SerializedName("type")
	private String type;
	/**
	 * getCreatedAt and getTime both return this value.
	 */
	@SerializedName("create_time")
	private long createdAt;
	@SerializedName("author")
	private LZUser user;
	@SerializedName("topic")
	private LZTopic topic;
	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("image_width")
	private int imageWidth;
	@SerializedName("image_height")
	private int imageHeight;
	@SerializedName("annotation")
	private LZAnnotation annotation;
	/**
	 * Non-null marks this post as a repost, which isEqualsInNormal checks.
	 */
	@SerializedName("reposted")
	private LZNews repostedNews;
	/**
	 * setLike, setLikeCount and the liker list are separate, so a like toggle must update all
	 * three.
	 */
	@SerializedName("liked")
	private boolean like;
	@SerializedName("liked_count")
	private int likeCount;
	@SerializedName("commented_count")
	private int commentsCount;
	/**
	 * Null when the JSON omits it; addRecentLiker creates the list, and removeRecentLiker returns
	 * early on null.
	 */
	@SerializedName("latest_likers")
	private List<LZUser> recentLikers;
	@SerializedName("latest_comments")
	private List<LZComment> lastComments;
	@SerializedName("favorited")
	private boolean favorited;
	@SerializedName("followed")
	private boolean followed;
	@SerializedName("is_private")
	private boolean isPrivate;
	@SerializedName("deleted")
	private boolean deleted;
	@SerializedName("blocked")
	private boolean blocked;
	@SerializedName("sticky")
	private boolean sticky;
	@SerializedName("sticky_level")
	private int stickyLevel;
	@SerializedName("certificate")
	private boolean certificate;
	@SerializedName("source")
	private String source;
	@SerializedName("reason")
	private String reason;
	/**
	 * Returned by both getGeo and getPoi.
	 */
	@SerializedName("geo")
	private LZGeo geo;
	@SerializedName("schedule")
	private LZSchedule schedule;
	@SerializedName("voting")
	private LZVoting voting;
	@SerializedName("group_chat")
	private LZGroupChatData groupChatData;
	@SerializedName("video_url")
	private String videoUrl;
	@SerializedName("site_url")
	private String siteUrl;
	@SerializedName("pic_urls")
	private List<String> picUrls;

	// Held by the app only.
	private String timelineFormatCreateTime;
	/** A post's row type in the lists that mix posts with section headers (type 0): 1. */
	private int itemType = 1;
	private String thumbnailImageUrl;
	private String sectionText;
	/** Set by the explore lists (16, 17) on the posts they show; 0 elsewhere. */
	private int exploreTimeLineType;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getTime() {
		return createdAt;
	}

	public LZUser getUser() {
		return user;
	}

	public LZTopic getTopic() {
		return topic;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public LZAnnotation getAnnotation() {
		return annotation;
	}

	public LZNews getRepostedNews() {
		return repostedNews;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public List<LZUser> getRecentLikers() {
		return recentLikers;
	}

	/** Puts the user first among the recent likers. */
	public void addRecentLiker(LZUser user) {
		// Created on demand, so a post parsed without latest_likers can still take a liker.
		if (recentLikers == null) {
			recentLikers = new ArrayList<LZUser>();
		}
		// Index 0 puts the newest liker first; nothing checks for an entry already there, so
		// adding the same user twice lists them twice.
		recentLikers.add(0, user);
	}

	public List<LZComment> getLastComments() {
		return lastComments;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	public boolean isSticky() {
		return sticky;
	}

	public int getStickyLevel() {
		return stickyLevel;
	}

	public boolean isCertificate() {
		return certificate;
	}

	public String getSource() {
		return source;
	}

	public String getReason() {
		return reason;
	}

	public LZGeo getGeo() {
		return geo;
	}

	public LZSchedule getSchedule() {
		return schedule;
	}

	public LZVoting getVoting() {
		return voting;
	}

	public LZGroupChatData getGroupChatData() {
		return groupChatData;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/** The topic's colour as an ARGB int (TopicColorUtil's default outside a topic). */
	public int getTopicColor() {
		// Passes topic on as it is, null included, and leaves the fallback colour to
		// TopicColorUtil.
		return TopicColorUtil.getTopicColor(topic);
	}

	/** The topic's title, or null for a post outside a topic. */
	public String getTopicTitle() {
		return topic == null ? null : topic.getTitle();
	}

	/**
	 * Null until the app formats the time and sets it; no SerializedName or column backs it.
	 */
	public String getTimelineFormatCreateTime() {
		return timelineFormatCreateTime;
	}

	public void setTimelineFormatCreateTime(String timelineFormatCreateTime) {
		this.timelineFormatCreateTime = timelineFormatCreateTime;
	}

	/** Whether this post is the one with that id and is not a repost. */
	public boolean isEqualsInNormal(long newsId) {
		// Example: post 42 with repostedNews null gives true for 42 and false for 43, while a post
		// 42 that reposts another gives false.
		return id == newsId && repostedNews == null;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setUser(LZUser user) {
		this.user = user;
	}

	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}

	public void setRepostedNews(LZNews repostedNews) {
		this.repostedNews = repostedNews;
	}

	public void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	public void setStickyLevel(int stickyLevel) {
		this.stickyLevel = stickyLevel;
	}

	public void setGeo(LZGeo geo) {
		this.geo = geo;
	}

	/** The place the post was sent from (its geo). */
	public LZGeo getPoi() {
		return geo;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public List<String> getPicUrls() {
		return picUrls;
	}

	public void setPicUrls(List<String> picUrls) {
		this.picUrls = picUrls;
	}

	/** The topic's title, or null for a post outside a topic. */
	public String getTopicName() {
		return getTopicTitle();
	}

	public void removeRecentLiker(LZUser user) {
		// Matching is by getId, so a different LZUser object for the same id also matches; a null
		// user or list changes nothing.
		if (recentLikers == null || user == null) {
			return;
		}
		// Goes backwards so that a removal does not shift the indexes still to visit, and removes
		// every entry with the user's id. Example: ids [7, 3, 7] and user 7 check i=2 (removed),
		// i=1 (kept) and i=0 (removed), leaving [3].
		for (int i = recentLikers.size() - 1; i >= 0; i--) {
			if (recentLikers.get(i).getId() == user.getId()) {
				recentLikers.remove(i);
			}
		}
	}

	public String getThumbnailImageUrl() {
		return thumbnailImageUrl;
	}

	public void setThumbnailImageUrl(String thumbnailImageUrl) {
		this.thumbnailImageUrl = thumbnailImageUrl;
	}

	public String getSectionText() {
		return sectionText;
	}

	public void setSectionText(String sectionText) {
		this.sectionText = sectionText;
	}

	public int getExploreTimeLineType() {
		return exploreTimeLineType;
	}

	public void setExploreTimeLineType(int exploreTimeLineType) {
		this.exploreTimeLineType = exploreTimeLineType;
	}

	public boolean isInExploreFragment() {
		// Example: 16 or 17 gives true and the default 0 gives false; any other non-zero value
		// also counts as explore.
		return exploreTimeLineType != 0;
	}

	@Override
	public int getItemType() {
		// Returns 1 unless setItemType changed it; the field initializer runs for parsed posts
		// because Gson builds them through the no-argument constructor.
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
