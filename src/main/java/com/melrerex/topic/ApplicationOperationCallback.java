package com.melrerex.topic;

import com.melrerex.base.data.ErrorData;
import com.melrerex.logger.Logger;
import com.melrerex.manager.TopicManager;

/**
 * Result of accepting or rejecting one join request: either way the row's callback hears of it, so
 * the list closes its dialog and reloads the server's state.
 */
class ApplicationOperationCallback implements TopicManager.TopicMemberCallback {
	final TopicApplicationItemView itemView;

	ApplicationOperationCallback(TopicApplicationItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onResponse(boolean result) {
		if (itemView.confirmCallback != null) {
			itemView.confirmCallback.onActionResult(itemView.topic, itemView.topicApplication);
		}
	}

	@Override
	public void onErrorResponse(ErrorData error) {
		Logger.getInstance().error(error);
		if (itemView.confirmCallback != null) {
			itemView.confirmCallback.onActionResult(itemView.topic, itemView.topicApplication);
		}
	}
}
