/*
 * Both answers stop the pull spinner. A non-null answer is stored as topicData and swaps the
 * list's content, then the activity resets its pull modes. An error is only logged.
 */
package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.data.TopicData;
import com.melrerex.logger.Logger;

/**
 * First page of CiyuanListTopicByAttributeOrCategoryActivity's topics: replaces the list. The cursor of the answer decides whether pull-up stays on.
 */
class TopicFirstPageCallback extends BaseResponseCallBack<TopicData> {
	final CiyuanListTopicByAttributeOrCategoryActivity activity;

	TopicFirstPageCallback(CiyuanListTopicByAttributeOrCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(TopicData topicData) {
		// The spinner stops before the null check, so even a null answer ends the pull.
		activity.pullToRefreshListView.onRefreshComplete();
		if (topicData != null) {
			activity.topicData = topicData;
			// Clear and addAll keep the same list object, so anything that holds a reference to it
			// sees the new page.
			activity.topics.clear();
			activity.topics.addAll(topicData.getTopicList());
			activity.adapter.notifyDataSetChanged();
			activity.updateRefreshMode();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.pullToRefreshListView.onRefreshComplete();
		Logger.getInstance().error(errorData);
	}
}
