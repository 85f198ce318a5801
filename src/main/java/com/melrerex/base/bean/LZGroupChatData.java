/*
 * Maps a group chat both to the ORMLite table "group_chat_data" and to Gson JSON keys. The name,
 * description, member count, no-disturb flag, icon URL, creation time and linked post are stored.
 * The member list, topic and item type come only from JSON or setters and are not persisted.
 * getCoverUrl and getTopicColor give display-ready values: a non-null URL, and a colour taken from
 * the linked news or from TopicColorUtil when there is none.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZNews;

import com.melrerex.model.GetItemTypeable;

import com.melrerex.model.LZTopic;

import com.google.gson.annotations.SerializedName;
import com.melrerex.base.utils.TopicColorUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "group_chat_data")
public class LZGroupChatData implements GetItemTypeable, Serializable {

	private static final long serialVersionUID = -1029422593092714463L;

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_MEMBER_COUNT = "member_count";
	public static final String COLUMN_NAME_NEWS_ID = "news_id";
	public static final String COLUMN_NAME_NO_DISTURB = "no_disturb";
	public static final String COLUMN_NAME_COVER_URL = "cover_url";
	public static final String COLUMN_NAME_CREATE_TIME = "create_time";

	/**
	 * With allowGeneratedIdInsert, a non-zero id taken from JSON is kept on insert, while an id of
	 * 0 lets the store generate one.
	 */
	@SerializedName("id")
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true, allowGeneratedIdInsert = true, canBeNull = false)
	private long id;

	@SerializedName("name")
	@DatabaseField(columnName = COLUMN_NAME_NAME, canBeNull = true)
	private String name;

	@SerializedName("description")
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION, canBeNull = true)
	private String description;

	/**
	 * Not a database field, so members exist only on objects decoded from JSON or filled by
	 * setMembers; on rows read back from the store the list is empty.
	 */
	@SerializedName("members")
	private List<LZUser> members = new ArrayList<LZUser>();

	/**
	 * Read from "member_count" and stored as its own column; it is not derived from members.
	 */
	@SerializedName("member_count")
	@DatabaseField(columnName = COLUMN_NAME_MEMBER_COUNT, canBeNull = true)
	private long memberCount;

	/**
	 * The column holds the news row's id. foreignAutoCreate inserts a news object that is not yet
	 * stored when this row is saved, and foreignAutoRefresh loads its fields when this row is
	 * read.
	 */
	@SerializedName("post")
	@DatabaseField(columnName = COLUMN_NAME_NEWS_ID, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private LZNews news;

	@SerializedName("no_disturb")
	@DatabaseField(columnName = COLUMN_NAME_NO_DISTURB, canBeNull = true)
	private boolean noDisturb;

	/**
	 * The JSON key "icon" fills this field, which is stored in the cover_url column.
	 */
	@SerializedName("icon")
	@DatabaseField(columnName = COLUMN_NAME_COVER_URL, canBeNull = true)
	private String coverUrl;

	@SerializedName("create_time")
	@DatabaseField(columnName = COLUMN_NAME_CREATE_TIME, canBeNull = true)
	private long createTime;

	@SerializedName("topic")
	private LZTopic topic;

	private int itemType;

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

	/**
	 * Never returns null: a missing URL comes back as an empty string.
	 */
	public String getCoverUrl() {

		return coverUrl != null ? coverUrl : "";
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	/**
	 * With no linked news it asks TopicColorUtil for the colour of a null topic; otherwise it
	 * delegates to the news object.
	 */
	public int getTopicColor() {

		if (news == null) {
			return TopicColorUtil.getTopicColor(null);
		}

		return news.getTopicColor();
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
