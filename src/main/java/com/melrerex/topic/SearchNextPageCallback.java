package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.data.TopicData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;
import com.melrerex.model.LZTopic;

import java.util.ArrayList;

/**
 * A further page of the followed topics in LoadAndSearchAllFollowedTopicActivity: appended to the list. The next page is asked for until the last one has come; a failed page ends the loading with
 * what has come so far.
 */
class SearchNextPageCallback implements TopicManager.GetTopicListCallback {
	final LoadAndSearchAllFollowedTopicActivity activity;

	SearchNextPageCallback(LoadAndSearchAllFollowedTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(TopicData topicData) {
		if (topicData == null) {
			activity.onLoadFinished();
			return;
		}
		activity.topicData = topicData;
		if (topicData.getTopicList() != null) {
			activity.allTopics.addAll(topicData.getTopicList());
		}
		activity.onPageLoaded();
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		Logger.getInstance().error(errorData);
		if (activity.allTopics == null) {
			activity.allTopics = new ArrayList<LZTopic>();
		}
		activity.onLoadFinished();
	}
}
