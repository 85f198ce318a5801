/*
 * Holds one page of topics with the cursor for the next page; setTopics replaces the list rather
 * than appending, and the list is null until it is parsed or set.
 */
package com.melrerex.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of topics.
 */
public class LZTopicData implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("topics")
	private List<LZTopic> topics;
	@SerializedName("next_cursor")
	private String nextCursor;

	public List<LZTopic> getTopics() {
		return topics;
	}

	public void setTopics(List<LZTopic> topics) {
		this.topics = topics;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}
}
