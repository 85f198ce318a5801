package com.melrerex.data;

import com.google.gson.annotations.SerializedName;
import com.melrerex.model.LZTopic;
import com.melrerex.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of topics and the cursor of the next page, filled by Gson from the next_cursor and
 * topics keys.
 */
public class TopicData implements GetNextCursorable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DEFAULT_PAGE_COUNT = 20;

	@SerializedName("next_cursor")
	private String nextCursor;
	private int count;
	@SerializedName("topics")
	private List<LZTopic> topicList = new ArrayList<LZTopic>();

	public TopicData() {
	}

	public TopicData(String nextCursor, List<LZTopic> topicList) {
		this.nextCursor = nextCursor;
		this.topicList = topicList;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

	@Override
	public String getCursor() {
		return nextCursor;
	}

	public int getCount() {
		return count;
	}

	public List<LZTopic> getTopicList() {
		return topicList;
	}

	public void setTopicList(List<LZTopic> topicList) {
		this.topicList = topicList;
	}

	/** Appends a further page to the list. */
	public void addTopicList(List<LZTopic> more) {
		if (more == null) {
			return;
		}
		if (topicList == null) {
			topicList = new ArrayList<LZTopic>();
		}
		topicList.addAll(more);
	}
}
