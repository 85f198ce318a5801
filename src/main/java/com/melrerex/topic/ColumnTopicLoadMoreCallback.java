package com.melrerex.topic;

import com.melrerex.data.TopicData;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;

/**
 * Next page of a column's topics in ColumnTopicActivity: appended to the list. The cursor of the answer decides whether pull-up stays on.
 */
class ColumnTopicLoadMoreCallback implements TopicManager.TopicCallback {
	final ColumnTopicActivity activity;

	ColumnTopicLoadMoreCallback(ColumnTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(TopicData topicData) {
		activity.refreshListView.onRefreshComplete();
		if (topicData != null) {
			activity.topicData = topicData;
			if (activity.topics == null) {
				activity.topics = new ArrayList<LZTopic>();
			}
			activity.topics.addAll(topicData.getTopicList());
			activity.adapter.notifyDataSetChanged();
			activity.updatePullMode();
		}
	}

	@Override
	public void onError(String resultMsg, int errorCode) {
		activity.refreshListView.onRefreshComplete();
	}
}
