/*
 * Describes a group chat that ORMLite stores in the group_chat_data table and Gson fills from
 * JSON, with most scalar fields using the same name for column and JSON key. The related news item
 * is a foreign column that loads and saves along with the group, while topic and members come only
 * from JSON or setters. The getters smooth over gaps: getCoverUrl returns "" for a missing cover,
 * and getTopicColor falls back to TopicColorUtil when there is no news item.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

import com.google.gson.annotations.SerializedName;
import com.melrerex.util.TopicColorUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "group_chat_data")
public class LZGroupChatData implements Serializable, GetItemTypeable {

	private static final long serialVersionUID = -1029422593092714463L;
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";
	public static final String COLUMN_NAME_NO_DISTURB = "no_disturb";
	public static final String COLUMN_NAME_COVER_URL = "cover_url";
	public static final String COLUMN_NAME_NEWS_ID = "news_id";
	public static final String COLUMN_NAME_MEMBER_COUNT = "member_count";

	/**
	 * Held only in memory for GetItemTypeable, with no column, and starting at 0.
	 */
	private int itemType;

	/**
	 * allowGeneratedIdInsert lets a row keep an id that is already set, such as one parsed from
	 * JSON, while an id of 0 still receives a generated value.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, allowGeneratedIdInsert = true, columnName = COLUMN_NAME_ID)
	@SerializedName(COLUMN_NAME_ID)
	private long id;

	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NAME)
	@SerializedName(COLUMN_NAME_NAME)
	private String name;

	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_DESCRIPTION)
	@SerializedName(COLUMN_NAME_DESCRIPTION)
	private String description;

	/**
	 * Stored in column cover_url but read from the JSON key "icon".
	 */
	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_COVER_URL)
	@SerializedName("icon")
	private String coverUrl;

	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_CREATE_TIME)
	@SerializedName(COLUMN_NAME_CREATE_TIME)
	private long createTime;

	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_NO_DISTURB)
	@SerializedName(COLUMN_NAME_NO_DISTURB)
	private boolean noDisturb;

	@DatabaseField(canBeNull = true, columnName = COLUMN_NAME_MEMBER_COUNT)
	@SerializedName(COLUMN_NAME_MEMBER_COUNT)
	private long memberCount;

	/**
	 * Saved as the news item's id in news_id. foreignAutoCreate inserts an LZNews not yet stored
	 * when the group is created, and foreignAutoRefresh loads its fields when the group is read;
	 * JSON supplies it under "post".
	 */
	@DatabaseField(columnName = COLUMN_NAME_NEWS_ID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	@SerializedName("post")
	private LZNews news;

	@SerializedName("topic")
	private LZTopic topic;

	/**
	 * Starts as an empty list, so getMembers returns non-null unless a setter stores null.
	 */
	@SerializedName("members")
	private List<LZUser> members = new ArrayList<LZUser>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<LZUser> getMembers() {
		return members;
	}

	public void setMembers(List<LZUser> members) {
		this.members = members;
	}

	public long getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}

	public LZNews getNews() {
		return news;
	}

	public void setNews(LZNews news) {
		this.news = news;
	}

	public boolean isNoDisturb() {
		return noDisturb;
	}

	public void setNoDisturb(boolean noDisturb) {
		this.noDisturb = noDisturb;
	}

	public String getCoverUrl() {
		// A missing cover gives "" rather than null, so callers can use the result without a null
		// check.
		if (coverUrl != null) {
			return coverUrl;
		} else {
			return "";
		}
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public int getTopicColor() {
		if (news == null) {
			return TopicColorUtil.getTopicColor(null);
		} else {
			return news.getTopicColor();
		}
	}

	@Override
	public int getItemType() {
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public LZTopic getTopic() {
		return topic;
	}

	public void setTopic(LZTopic topic) {
		this.topic = topic;
	}

}
