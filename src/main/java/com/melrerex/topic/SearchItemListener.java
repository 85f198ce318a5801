/*
 * Turns a tap on one followed topic into a launch of that topic's detail screen, keyed by its id.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;

/**
 * A followed topic tapped in LoadAndSearchAllFollowedTopicActivity opens its page.
 */
class SearchItemListener implements TopicListviewItemView.OnSelectTopicListener {
	final LoadAndSearchAllFollowedTopicActivity activity;

	SearchItemListener(LoadAndSearchAllFollowedTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTopicSelected(LZTopic topic) {
		// Only the topic's id goes to the launcher, not the topic object; the trailing flag is
		// passed as false.
		ActivityLauncher.startToCiyuanTopicDetailActivity(activity, topic.getId(), false);
	}
}
