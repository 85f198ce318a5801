/*
 * Both answers stop the pull spinner. A non-null answer replaces topicData, grows the list and
 * resets the pull modes. An error is only logged.
 */
package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.base.interfaces.BaseResponseCallBack;
import com.melrerex.data.TopicData;
import com.melrerex.logger.Logger;

/**
 * Next page of CiyuanListTopicByAttributeOrCategoryActivity's topics: appends to the list. The cursor of the answer decides whether pull-up stays on.
 */
class TopicNextPageCallback extends BaseResponseCallBack<TopicData> {
	final CiyuanListTopicByAttributeOrCategoryActivity activity;

	TopicNextPageCallback(CiyuanListTopicByAttributeOrCategoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(TopicData topicData) {
		activity.pullToRefreshListView.onRefreshComplete();
		if (topicData != null) {
			activity.topicData = topicData;
			// Unlike the first page, nothing is cleared here, so the new topics follow those
			// already shown.
			activity.topics.addAll(topicData.getTopicList());
			activity.adapter.notifyDataSetChanged();
			// This runs after topicData is replaced, so the mode follows this page's answer.
			activity.updateRefreshMode();
		}
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		activity.pullToRefreshListView.onRefreshComplete();
		Logger.getInstance().error(errorData);
	}
}
