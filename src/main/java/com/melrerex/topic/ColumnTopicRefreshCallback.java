package com.melrerex.topic;

import com.melrerex.data.TopicData;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;

/**
 * First page of a column's topics in ColumnTopicActivity: replaces the list. The cursor of the answer decides whether pull-up stays on.
 */
class ColumnTopicRefreshCallback implements TopicManager.TopicCallback {
	final ColumnTopicActivity activity;

	ColumnTopicRefreshCallback(ColumnTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(TopicData topicData) {
		activity.refreshListView.onRefreshComplete();
		if (topicData != null) {
			activity.topicData = topicData;
			activity.topics = new ArrayList<LZTopic>(topicData.getTopicList());
			activity.adapter.notifyDataSetChanged();
			activity.updatePullMode();
		}
	}

	@Override
	public void onError(String resultMsg, int errorCode) {
		activity.refreshListView.onRefreshComplete();
	}
}
