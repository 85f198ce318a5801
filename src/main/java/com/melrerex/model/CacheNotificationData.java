/*
 * Groups four notification categories, each a ContentAndCount: at-me mentions, comments, topic
 * affairs and topic announcements. The getters never return null. The merge and count methods read
 * the fields directly, so they must handle nulls themselves. addContent first fills empty slots on
 * both objects and then merges each category into this one. getAllUnreadCount totals the counts.
 */
package com.melrerex.model;

public class CacheNotificationData {
	private ContentAndCount atMeContentAndCount;
	private ContentAndCount commentContentAndCount;
	private ContentAndCount topicAffairContentAndCount;
	private ContentAndCount topicAnnouncementContentAndCount;

	/**
	 * Leaves all four categories null until they are set or filled by makeSureNoEmptyObject.
	 */
	public CacheNotificationData() {

	}

	/**
	 * Stores the given objects as passed, nulls included.
	 */
	public CacheNotificationData(ContentAndCount atMeContentAndCount, ContentAndCount commentContentAndCount, ContentAndCount topicAffairContentAndCount, ContentAndCount topicAnnouncementContentAndCount) {
		this.atMeContentAndCount = atMeContentAndCount;
		this.commentContentAndCount = commentContentAndCount;
		this.topicAffairContentAndCount = topicAffairContentAndCount;
		this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
	}

	public ContentAndCount getAtMeContentAndCount() {
		// A missing category returns a new empty ContentAndCount that is not stored, so changes
		// made to it are lost. The other three getters work the same way.
		return this.atMeContentAndCount == null ? new ContentAndCount() : this.atMeContentAndCount;
	}

	public void setAtMeContentAndCount(ContentAndCount atMeContentAndCount) {
		this.atMeContentAndCount = atMeContentAndCount;
	}

	public ContentAndCount getCommentContentAndCount() {
		return this.commentContentAndCount == null ? new ContentAndCount() : this.commentContentAndCount;
	}

	public void setCommentContentAndCount(ContentAndCount commentContentAndCount) {
		this.commentContentAndCount = commentContentAndCount;
	}

	public ContentAndCount getTopicAffairContentAndCount() {
		return this.topicAffairContentAndCount == null ? new ContentAndCount() : this.topicAffairContentAndCount;
	}

	public void setTopicAffairContentAndCount(ContentAndCount topicAffairContentAndCount) {
		this.topicAffairContentAndCount = topicAffairContentAndCount;
	}

	public ContentAndCount getTopicAnnouncementContentAndCount() {
		return this.topicAnnouncementContentAndCount == null ? new ContentAndCount() : this.topicAnnouncementContentAndCount;
	}

	public void setTopicAnnouncementContentAndCount(ContentAndCount topicAnnouncementContentAndCount) {
		this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
	}

	/**
	 * Replaces each null category with a stored empty ContentAndCount, so later calls on the
	 * fields cannot hit null.
	 */
	public void makeSureNoEmptyObject() {
		if (this.atMeContentAndCount == null) {
			this.atMeContentAndCount = new ContentAndCount();
		}
		if (this.commentContentAndCount == null) {
			this.commentContentAndCount = new ContentAndCount();
		}
		if (this.topicAffairContentAndCount == null) {
			this.topicAffairContentAndCount = new ContentAndCount();
		}
		if (this.topicAnnouncementContentAndCount == null) {
			this.topicAnnouncementContentAndCount = new ContentAndCount();
		}
	}

	/**
	 * A null argument leaves this object unchanged.
	 */
	public void addContent(CacheNotificationData cacheNotificationData) {
		if (cacheNotificationData != null) {
			// Both sides are filled first, so mergeData always runs on a stored object and gets a
			// non-null argument. As a side effect, the argument is also changed.
			this.makeSureNoEmptyObject();
			cacheNotificationData.makeSureNoEmptyObject();
			// Each category merges only into its matching category on this object.
			this.atMeContentAndCount.mergeData(cacheNotificationData.getAtMeContentAndCount());
			this.commentContentAndCount.mergeData(cacheNotificationData.getCommentContentAndCount());
			this.topicAffairContentAndCount.mergeData(cacheNotificationData.getTopicAffairContentAndCount());
			this.topicAnnouncementContentAndCount.mergeData(cacheNotificationData.getTopicAnnouncementContentAndCount());
		}
	}

	/**
	 * Null categories add nothing. Topic announcements are not counted, so counts of 2, 3 and 1
	 * plus any announcements return 6.
	 */
	public int getAllUnreadCount() {
		int count = 0;
		if (atMeContentAndCount != null)
			count += atMeContentAndCount.getCount();
		if (commentContentAndCount != null)
			count += commentContentAndCount.getCount();
		if (topicAffairContentAndCount != null)
			count += topicAffairContentAndCount.getCount();
		return count;
	}
}
