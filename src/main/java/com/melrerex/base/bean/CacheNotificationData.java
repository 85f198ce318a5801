/*
 * Groups four ContentAndCount entries: at-me, comment, topic affair and topic announcement. It can
 * merge another cached batch into this one. The getters never return null: for a missing entry
 * they hand back a fresh empty ContentAndCount that is not stored, so changes made to it are lost.
 * addContent first fills every null slot on both objects through makeSureNoEmptyObject and then
 * calls mergeData for each slot in turn. getAllUnreadCount adds up the counts of three of the
 * entries.
 */
package com.melrerex.base.bean;

import com.melrerex.model.ContentAndCount;

public class CacheNotificationData {

	private ContentAndCount atMeContentAndCount;
	private ContentAndCount commentContentAndCount;
	private ContentAndCount topicAffairContentAndCount;
	private ContentAndCount topicAnnouncementContentAndCount;

	public CacheNotificationData() {

	}

	public CacheNotificationData(ContentAndCount atMeContentAndCount, ContentAndCount commentContentAndCount,
			ContentAndCount topicAffairContentAndCount, ContentAndCount topicAnnouncementContentAndCount) {
		super();
		this.atMeContentAndCount = atMeContentAndCount;
		this.commentContentAndCount = commentContentAndCount;
		this.topicAffairContentAndCount = topicAffairContentAndCount;
		this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
	}

	/**
	 * When the field is null, each call returns a new empty ContentAndCount without assigning it.
	 * The other three getters follow the same rule.
	 */
	public ContentAndCount getAtMeContentAndCount() {
		if (atMeContentAndCount == null) {
			return new ContentAndCount();
		}
		return atMeContentAndCount;
	}

	public void setAtMeContentAndCount(ContentAndCount atMeContentAndCount) {
		this.atMeContentAndCount = atMeContentAndCount;
	}

	public ContentAndCount getCommentContentAndCount() {
		if (commentContentAndCount == null) {
			return new ContentAndCount();
		}
		return commentContentAndCount;
	}

	public void setCommentContentAndCount(ContentAndCount commentContentAndCount) {
		this.commentContentAndCount = commentContentAndCount;
	}

	public ContentAndCount getTopicAffairContentAndCount() {
		if (topicAffairContentAndCount == null) {
			return new ContentAndCount();
		}
		return topicAffairContentAndCount;
	}

	public void setTopicAffairContentAndCount(ContentAndCount topicAffairContentAndCount) {
		this.topicAffairContentAndCount = topicAffairContentAndCount;
	}

	public ContentAndCount getTopicAnnouncementContentAndCount() {
		if (topicAnnouncementContentAndCount == null) {
			return new ContentAndCount();
		}
		return topicAnnouncementContentAndCount;
	}

	public void setTopicAnnouncementContentAndCount(ContentAndCount topicAnnouncementContentAndCount) {
		this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
	}

	/**
	 * Replaces each null slot with a new ContentAndCount so that later code can dereference the
	 * fields directly. Slots that are already set are kept as they are.
	 */
	public void makeSureNoEmptyObject() {
		if (atMeContentAndCount == null) {
			atMeContentAndCount = new ContentAndCount();
		}
		if (commentContentAndCount == null) {
			commentContentAndCount = new ContentAndCount();
		}
		if (topicAffairContentAndCount == null) {
			topicAffairContentAndCount = new ContentAndCount();
		}
		if (topicAnnouncementContentAndCount == null) {
			topicAnnouncementContentAndCount = new ContentAndCount();
		}
	}

	public void addContent(CacheNotificationData cacheNotificationData) {
		if (cacheNotificationData == null) {
			return;
		}
		// Both sides are filled before merging, so the argument is changed as well: its null slots
		// become empty objects that stay stored in it.
		makeSureNoEmptyObject();
		cacheNotificationData.makeSureNoEmptyObject();
		atMeContentAndCount.mergeData(cacheNotificationData.getAtMeContentAndCount());
		commentContentAndCount.mergeData(cacheNotificationData.getCommentContentAndCount());
		topicAffairContentAndCount.mergeData(cacheNotificationData.getTopicAffairContentAndCount());
		topicAnnouncementContentAndCount.mergeData(cacheNotificationData.getTopicAnnouncementContentAndCount());
	}

	/**
	 * Null slots count as zero. Only the at-me, comment and topic-affair counts are added; the
	 * announcement entry is not part of the sum. Example: counts 2, 3 and 1 give 6.
	 */
	public int getAllUnreadCount() {
		int unreadCount = 0;
		if (this.atMeContentAndCount != null) {
			unreadCount += this.atMeContentAndCount.getCount();
		}
		if (this.commentContentAndCount != null) {
			unreadCount += this.commentContentAndCount.getCount();
		}
		if (this.topicAffairContentAndCount != null) {
			unreadCount += this.topicAffairContentAndCount.getCount();
		}
		return unreadCount;
	}

}
