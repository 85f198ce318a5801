/*
 * Describes one topic in two forms: Gson reads it from the server's JSON by the SerializedName
 * keys, and ORMLite stores it as a row of "lztopic" by the DatabaseField columns. Only fields with
 * DatabaseField reach the table, so the JSON-only fields come back as 0, false or null when a
 * topic is read from the database. The same class also serves as a row of a topic list through
 * GetItemTypeable: the second constructor builds section or create rows that carry no topic data,
 * and itemType tells an adapter which kind a row is.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.melrerex.base.bean.LZUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic (次元) as the server sends it; also a row of the local table "lztopic".
 */
@DatabaseTable(tableName = "lztopic")
public class LZTopic implements GetItemTypeable, Serializable {
	/**
	 * Fixes the Java serialization version so saved or passed topics stay readable while the field
	 * set is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/** The lists of topics a screen can show. */
	public enum TopicType {
		/**
		 * Each list carries a fixed int code: HOTTEST is 0 and FOLLOW is 1.
		 */
		HOTTEST(0), FOLLOW(1);

		public final int type;

		TopicType(int type) {
			this.type = type;
		}
	}

	/**
	 * ORMLite assigns this local key on insert; it is separate from the server's id below, so two
	 * rows can hold the same server id.
	 */
	@DatabaseField(generatedId = true)
	private int databaseId;
	@DatabaseField(columnName = "id")
	@SerializedName("id")
	private long id;
	@DatabaseField
	@SerializedName("title")
	private String title;
	@DatabaseField
	@SerializedName("description")
	private String description;
	@DatabaseField
	@SerializedName("index_url")
	private String indexUrl;
	@DatabaseField
	@SerializedName("cover_url")
	private String coverUrl;
	@DatabaseField(columnName = "topic_color")
	@SerializedName("color")
	private String color;
	/**
	 * Only the manager's key is stored, in column manager_id; foreignAutoRefresh makes ORMLite
	 * load the full LZUser whenever a topic row is queried.
	 */
	@DatabaseField(columnName = "manager_id", foreign = true, foreignAutoRefresh = true)
	@SerializedName("manager")
	private LZUser manager;
	@DatabaseField
	@SerializedName("followed")
	private boolean followed;
	@DatabaseField
	@SerializedName("followers_count")
	private int followersCount;
	@DatabaseField
	@SerializedName("posts_count")
	private int postsCount;
	/**
	 * Not a table column, so a topic loaded from the database reports 0 here even if the server
	 * sent a count.
	 */
	@SerializedName("friend_follow_count")
	private int friendFollowCount;
	@DatabaseField(columnName = "topic_unread_post_count")
	@SerializedName("unread_post_count")
	private int topicUnReadPostCount;
	@DatabaseField(columnName = "attribute")
	@SerializedName("attribute")
	private String attribute;
	/**
	 * Stored as Java-serialized bytes, which needs a Serializable concrete type; that is why the
	 * field is an ArrayList while the getter hands it out as a List.
	 */
	@DatabaseField(columnName = "categories", dataType = DataType.SERIALIZABLE)
	@SerializedName("categories")
	private ArrayList<String> categories;
	@DatabaseField(columnName = "tags", dataType = DataType.SERIALIZABLE)
	@SerializedName("tags")
	private ArrayList<String> tags;
	@DatabaseField(columnName = "op_mark")
	@SerializedName("op_mark")
	private String opMark;
	@DatabaseField(columnName = "is_private")
	@SerializedName("is_private")
	private boolean isPrivate;
	@DatabaseField(columnName = "apply_to_follow")
	@SerializedName("apply_to_follow")
	private boolean applyToFollow;
	@DatabaseField(columnName = "create_time")
	@SerializedName("create_time")
	private long createTime;
	@DatabaseField(columnName = "certified")
	@SerializedName("certified")
	private boolean certified;
	/**
	 * This field and every later one up to myFavorite are JSON-only; on a topic read from the
	 * table they stay null or false.
	 */
	@SerializedName("newest_followers")
	private List<LZUser> newestFollowers;
	@SerializedName("reason")
	private String reason;
	@SerializedName("summary")
	private String summary;
	@SerializedName("preview_image")
	private String previewImage;
	@SerializedName("hyperlink_title")
	private String hyperlinkTitle;
	@SerializedName("hyperlink_url")
	private String hyperlinkUrl;
	@SerializedName("is_stick")
	private boolean isStick;
	@SerializedName("my_favorite")
	private boolean myFavorite;

	// Held by the app only.
	private transient ThumbnailInfo indexThumbnailInfo;
	/**
	 * No DatabaseField annotation, so this path is lost when the topic is reloaded from the table.
	 */
	private String waitForUploadIndexPath;
	private String sectionText;
	private boolean selected;
	// a topic row (1) unless made a section (0) or the create row (2), as LZNews's rows
	private int itemType = 1;

	/**
	 * ORMLite needs a no-argument constructor to build rows it reads back.
	 */
	public LZTopic() {
	}

	/** A section row of a topic list: its item type and the section's text. */
	public LZTopic(int itemType, String sectionText) {
		// Leaves id, title and the other topic fields at their defaults; only itemType and
		// sectionText are set.
		this.itemType = itemType;
		this.sectionText = sectionText;
	}

	public int getDatabaseId() {
		return databaseId;
	}

	public void setDatabaseId(int databaseId) {
		this.databaseId = databaseId;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public LZUser getManager() {
		return manager;
	}

	public void setManager(LZUser manager) {
		this.manager = manager;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public int getPostsCount() {
		return postsCount;
	}

	public void setPostsCount(int postsCount) {
		this.postsCount = postsCount;
	}

	public int getFriendFollowCount() {
		return friendFollowCount;
	}

	public int getTopicUnReadPostCount() {
		return topicUnReadPostCount;
	}

	public void setTopicUnReadPostCount(int topicUnReadPostCount) {
		this.topicUnReadPostCount = topicUnReadPostCount;
	}

	public String getAttribute() {
		return attribute;
	}

	public List<String> getCategories() {
		return categories;
	}

	public List<String> getTags() {
		return tags;
	}

	public String getOpMark() {
		return opMark;
	}

	public boolean isPrivate() {
		return isPrivate;
	}

	public boolean isApplyToFollow() {
		return applyToFollow;
	}

	public void setApplyToFollow(boolean applyToFollow) {
		this.applyToFollow = applyToFollow;
	}

	public long getCreateTime() {
		return createTime;
	}

	public boolean isCertified() {
		return certified;
	}

	/**
	 * Reads the same certified field as isCertified, so both always agree.
	 */
	public boolean isCertificate() {
		return certified;
	}

	public List<LZUser> getNewestFollowers() {
		return newestFollowers;
	}

	public String getReason() {
		return reason;
	}

	public String getSummary() {
		return summary;
	}

	public String getPreviewImage() {
		return previewImage;
	}

	public String getHyperlinkTitle() {
		return hyperlinkTitle;
	}

	public String getHyperlinkUrl() {
		return hyperlinkUrl;
	}

	public boolean isStick() {
		return isStick;
	}

	public void setIsStick(boolean isStick) {
		this.isStick = isStick;
	}

	public boolean isMyFavorite() {
		return myFavorite;
	}

	public void setMyFavorite(boolean myFavorite) {
		this.myFavorite = myFavorite;
	}

	public ThumbnailInfo getIndexThumbnailInfo() {
		return indexThumbnailInfo;
	}

	public void setIndexThumbnailInfo(ThumbnailInfo indexThumbnailInfo) {
		this.indexThumbnailInfo = indexThumbnailInfo;
	}

	public String getWaitForUploadIndexPath() {
		return waitForUploadIndexPath;
	}

	public void setWaitForUploadIndexPath(String waitForUploadIndexPath) {
		this.waitForUploadIndexPath = waitForUploadIndexPath;
	}

	public String getSectionText() {
		return sectionText;
	}

	public void setSectionText(String sectionText) {
		this.sectionText = sectionText;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int getItemType() {
		// Starts at 1 unless the section constructor or setItemType changed it.
		return itemType;
	}

	@Override
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
