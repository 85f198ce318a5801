package com.melrerex.model;

/**
 * The newest text and the unread count of one kind of notification.
 */
public class ContentAndCount {
	private String content;
	private int count;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/** Adds the other's count to this one and takes its text when it has one (it is newer). */
	public void mergeData(ContentAndCount other) {
		if (other == null) {
			return;
		}
		count += other.count;
		if (other.content != null && other.content.length() > 0) {
			content = other.content;
		}
	}
}
