/*
 * Gson fills these nested lists by matching each field name to its JSON key, so renaming a field
 * breaks the mapping; the beans offer getters only.
 */
package com.melrerex.erciyuan.News.bean;

import java.util.List;

/**
 * The topic groups of /topic/groups/list: {"list": [{"group_name": .., "topics": [{"id", "title",
 * "index_image", "followers_count"}]}]}, read with Gson's field names.
 */
public class ClassificationBean {

	/**
	 * Stays null when the response has no list key, so callers check it before iterating.
	 */
	private List<ListBean> list;

	public List<ListBean> getList() {
		return list;
	}

	public static class ListBean {

		private String group_name;
		private List<TopicsBean> topics;

		public String getGroup_name() {
			return group_name;
		}

		public List<TopicsBean> getTopics() {
			return topics;
		}

		public static class TopicsBean {

			private int id;
			private String title;
			private String index_image;
			private int followers_count;

			public int getId() {
				return id;
			}

			public String getTitle() {
				return title;
			}

			public String getIndex_image() {
				return index_image;
			}

			public int getFollowers_count() {
				return followers_count;
			}
		}
	}
}
