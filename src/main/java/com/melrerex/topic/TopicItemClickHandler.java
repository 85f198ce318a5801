/*
 * Turns a tap on a listed topic into a launch of that topic's detail screen, keyed by its id.
 */
package com.melrerex.topic;

import com.melrerex.base.activity.ActivityLauncher;
import com.melrerex.model.LZTopic;

/**
 * A topic tapped in CiyuanListTopicByAttributeOrCategoryActivity opens its page.
 */
class TopicItemClickHandler implements TopicListviewItemView.OnSelectTopicListener {
	final CiyuanListTopicByAttributeOrCategoryActivity activity;

	TopicItemClickHandler(CiyuanListTopicByAttributeOrCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTopicSelected(LZTopic topic) {
		// Only the id is handed to the launcher, not the topic object; the trailing flag is passed
		// as false.
		ActivityLauncher.startToCiyuanTopicDetailActivity(activity, topic.getId(), false);
	}
}
