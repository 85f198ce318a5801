/*
 * Pairs a category and its name with the topics under it. The fields have no SerializedName, so
 * any JSON keys must match the field names.
 */
package com.melrerex.model;

import java.util.List;

/**
 * 分类及其下的话题
 */
public class LZCategoryWithTopics {

	private String name;

	/**
	 * Null until it is set. No empty-list default is given.
	 */
	private List<LZTopic> topics;

	private LZTopicCategory category;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<LZTopic> getTopics() {
		return topics;
	}

	public void setTopics(List<LZTopic> topics) {
		this.topics = topics;
	}

	public LZTopicCategory getCategory() {
		return category;
	}

	public void setCategory(LZTopicCategory category) {
		this.category = category;
	}
}
