/*
 * Groups a name, a list of topics and a category object behind plain getters and setters. The
 * topics list starts as null, and nothing keeps the name and the category in step.
 */
package com.melrerex.base.bean;

import com.melrerex.model.LZTopicCategory;

import com.melrerex.model.LZTopic;

import java.util.List;

public class LZCategoryWithTopics {

	private String name;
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
