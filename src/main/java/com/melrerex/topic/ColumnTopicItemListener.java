/*
 * Opens the detail page of a topic tapped in ColumnTopicActivity.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;

/**
 * A topic tapped in ColumnTopicActivity opens its page.
 */
class ColumnTopicItemListener implements TopicListviewItemView.OnSelectTopicListener {
	final ColumnTopicActivity activity;

	ColumnTopicItemListener(ColumnTopicActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTopicSelected(LZTopic topic) {
		// Only the topic's id is passed, so topic must not be null.
		ActivityLauncher.startToCiyuanTopicDetailActivity(activity, topic.getId(), false);
	}
}
