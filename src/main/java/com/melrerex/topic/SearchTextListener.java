package com.melrerex.topic;

import com.melrerex.base.view.SearchView;

/**
 * The search bar of LoadAndSearchAllFollowedTopicActivity: while searching, the list shows the
 * followed topics whose title holds the entered words; leaving the search brings back all of them.
 * Words entered before all pages have come wait until the user searches again.
 */
class SearchTextListener implements SearchView.OnSearchListener {
	final LoadAndSearchAllFollowedTopicActivity activity;

	SearchTextListener(LoadAndSearchAllFollowedTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void startSearch() {
		activity.listView.setAdapter(activity.filteredTopicAdapter);
	}

	@Override
	public void doSearch(String key) {
		activity.keyword = key == null ? "" : key;
		if (activity.allTopics == null) {
			activity.searchPending = true;
		} else {
			activity.searchPending = false;
			activity.startFilter();
		}
	}

	@Override
	public void stopSearch() {
		activity.keyword = "";
		activity.filteredTopics.clear();
		activity.listView.setAdapter(activity.allTopicAdapter);
	}
}
