/*
 * Keeps the text, photos and times of a post or comment in progress so it can be written out with
 * Java serialization and sent again later. It carries no Gson keys, so it is not mapped to any
 * server JSON by name.
 */
package com.melrerex.model;

import java.io.Serializable;
import java.util.List;

/**
 * A post or comment being written, kept so it can be sent again.
 */
public class LZUploadInfomationObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String content;
	private List<String> multiPhotosPath;
	private long sendNewsTime;
	private String commentText;
	private long commentTime;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getMultiPhotosPath() {
		return multiPhotosPath;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up
	 * here.
	 */
	public void setMultiPhotosPath(List<String> multiPhotosPath) {
		this.multiPhotosPath = multiPhotosPath;
	}

	public long getSendNewsTime() {
		return sendNewsTime;
	}

	public void setSendNewsTime(long sendNewsTime) {
		this.sendNewsTime = sendNewsTime;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}

	public long getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(long commentTime) {
		this.commentTime = commentTime;
	}
}
